/*
 * Exercises the history screen on a reset app. setUp accepts the disclaimer, stores three
 * headaches for user 1 and opens history through the side menu. The headaches fall on day 10 and
 * twice on day 12, in whatever month their start date already holds. The tests read the screen
 * either as a list or as a calendar grid, which rb_calendar switches to. They tap entries and
 * check which headache id the shared HeadacheController holds once the edit screen opens. Every
 * check compares against the ids array, filled in insert order.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.agree;
import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.launch;
import static com.belrenia.headache.AppTester.shown;
import static com.belrenia.headache.AppTester.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.headache.adapter.CalendarAdapter;
import com.belrenia.headache.adapter.HeadacheDelAdapter;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private MainActivity main;
    /**
     * Local ids in the order of the rows of dayHourIntensity: index 0 is day 10 at hour 9, index 1
     * day 12 at 8, index 2 day 12 at 20.
     */
    private final int[] ids = new int[3];

    @Before
    public void setUp() {
        AppTester.resetApp();
        main = launch();
        agree();
        // Each row is day of month, hour of day, intensity; only these two calendar fields change,
        // so the rest of the start date stays as a new Headache has it.
        int[][] dayHourIntensity = {{10, 9, 0}, {12, 8, 9}, {12, 20, 4}};
        for (int i = 0; i < 3; i++) {
            Headache headache = new Headache();
            headache.getStartDate().set(Calendar.DAY_OF_MONTH, dayHourIntensity[i][0]);
            headache.getStartDate().set(Calendar.HOUR_OF_DAY, dayHourIntensity[i][1]);
            headache.setIntensity(dayHourIntensity[i][2]);
            // insertHeadache returns a long id, narrowed to int so it can be compared with
            // getId().
            ids[i] = (int) HeadacheFacade.insertHeadache(1, headache, main);
        }
        // History is reached only through the side menu, so the menu must be opened before its
        // entry is clicked.
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_history);
        shown(main, HistoryFragment.class);
    }

    private ListView list() {
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // The wait keeps getAdapter from being read while still null right after the screen shows.
        AppTester.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private GridView calendar() {
        click(main, R.id.rb_calendar);
        return (GridView) main.findViewById(R.id.gridview);
    }

    private static int dayPosition(GridView grid, int day) {
        // Finds a day's cell by searching the adapter's day strings, so day 10 maps to the index
        // of "10"; a day missing from the grid gives -1.
        return Arrays.asList(((CalendarAdapter) grid.getAdapter()).days).indexOf(String.valueOf(day));
    }

    private void back() {
        click(main, R.id.iv_menu_left);
        shown(main, HistoryFragment.class);
    }

    @Test
    public void listShowsEachEntryAndOpensIt() {
        ListView list = list();
        assertEquals(3, list.getAdapter().getCount());
        TextView subtitle = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_subtitle);
        // Row 0 is the newest entry, day 12 at 20 with intensity 4, and the expected text is "5.",
        // so the shown number is the stored intensity plus one.
        assertEquals("5. " + main.getString(R.string.moderate), subtitle.getText().toString());

        // Row 2 is the oldest entry, day 10 at 9, so the edit screen must load ids[0].
        tapItem(list, 2);
        shown(main, NewHeadacheFragment.class);
        assertEquals(ids[0], HeadacheController.getInstance().headache.getId());
    }

    @Test
    public void calendarHighlightsDaysAndOpensOneOrAsksWhich() {
        GridView grid = calendar();
        // A cell gets a tag only when a headache falls on it; day 11 has none.
        assertNull(grid.getAdapter().getView(dayPosition(grid, 11), null, grid).getTag());
        assertNotNull(grid.getAdapter().getView(dayPosition(grid, 10), null, grid).getTag());

        // Day 10 holds a single headache, so the tap opens it directly with no chooser.
        tapItem(grid, dayPosition(grid, 10));
        shown(main, NewHeadacheFragment.class);
        assertEquals(ids[0], HeadacheController.getInstance().headache.getId());
        back();

        // After coming back, the calendar is selected and the grid fetched again instead of
        // reusing the old reference.
        grid = calendar();
        tapItem(grid, dayPosition(grid, 12));
        AlertDialog which = AppTester.alert();
        // Day 12 holds two headaches, so the tap asks which one through a dialog that lists both.
        assertEquals(2, which.getListView().getAdapter().getCount());
        // Item 1 is expected to open ids[1], the entry at hour 8.
        shadowOf(which).clickOnItem(1);
        shown(main, NewHeadacheFragment.class);
        assertEquals(ids[1], HeadacheController.getInstance().headache.getId());
    }

    @Test
    public void anotherMonthsEmptyDayOpensNothing() {
        GridView grid = calendar();
        // Cell position of day 10 in the month shown first; after the month changes, the same cell
        // shows a day with no headache.
        int position = dayPosition(grid, 10);
        click(main, R.id.ib_cal_next);
        tapItem(grid, position);
        // The tap must leave history on screen, with no edit screen or dialog.
        assertTrue(AppTester.current(main) instanceof HistoryFragment);
    }

    @Test
    public void calendarMonthsGoBackAndNextAcrossTheYearEnd() {
        calendar();
        Calendar month = Calendar.getInstance();
        TextView title = (TextView) main.findViewById(R.id.title);
        // Steps forward until December; if the current month is already December the loop runs
        // zero times.
        while (month.get(Calendar.MONTH) != Calendar.DECEMBER) {
            click(main, R.id.ib_cal_next);
            month.add(Calendar.MONTH, 1);
        }
        assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title.getText().toString());
        click(main, R.id.ib_cal_next);
        month.add(Calendar.MONTH, 1);
        // Calendar.add rolls the year over, so the title must read January of the following year.
        assertEquals("January " + month.get(Calendar.YEAR), title.getText().toString());
        click(main, R.id.ib_cal_previous);
        click(main, R.id.ib_cal_previous);
        // Two steps back from January land on November of the year before it.
        month.add(Calendar.MONTH, -2);
        assertEquals("November " + month.get(Calendar.YEAR), title.getText().toString());
    }

    @Test
    public void editModeDeletesARow() {
        list();
        // The save button toggles edit mode, where the list switches to HeadacheDelAdapter rows
        // with a delete button.
        click(main, R.id.iv_save);
        ListView list = list();
        assertTrue(list.getAdapter() instanceof HeadacheDelAdapter);
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_del).performClick();

        assertEquals(2, list.getAdapter().getCount());
        // Deletion is soft: the row leaves listHeadache but is still stored, flagged deleted, as
        // listDeletedHeadache shows.
        assertEquals(2, HeadacheFacade.listHeadache(1, main).size());
        assertEquals(1, HeadacheFacade.listDeletedHeadache(1, main).size());
        click(main, R.id.iv_save);
        // Leaving edit mode swaps the adapter back, so the test waits for the swap instead of
        // reading the count at once.
        AppTester.waitFor(() -> !(list.getAdapter() instanceof HeadacheDelAdapter));
        assertEquals(2, list.getAdapter().getCount());
    }
}
