/*
 * Tests the menstruation calendar of a signed-in user. open() reaches it through the menu and
 * waits for the grid adapter, and day() maps a day number to its cell. A tap on a day stores a
 * record at once, unsynced, and a second tap on a marked day soft-deletes it. Other tests check
 * that a cell after a month change marks that month's day and that blank leading cells do nothing.
 * Month stepping is checked across the year end and from a month's last day.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.shown;
import static com.belrenia.headache.AppTester.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.belrenia.headache.adapter.MenstruationAdapter;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MenstruationFacade;
import com.belrenia.headache.model.Menstruation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenstruationTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTester.resetApp();
        main = AppTester.loggedIn(false);
    }

    private GridView open() {
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_menstruation);
        shown(main, MenstruationFragment.class);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        AppTester.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static int day(GridView grid, int day) {
        // Same lookup as in the history calendar: -1 if the number is absent, and 0 when day 1
        // sits in the first cell with no blanks before it.
        return Arrays.asList(((MenstruationAdapter) grid.getAdapter()).days).indexOf(String.valueOf(day));
    }

    @Test
    public void tappingDaysMarksAndClearsThemAtOnce() throws Exception {
        int userId = UserController.getInstance().user.getId();
        GridView grid = open();

        // A tap writes to the database immediately; there is no save step.
        tapItem(grid, day(grid, 5));
        List<Menstruation> stored = MenstruationFacade.listMenstruation(userId, main);
        assertEquals(1, stored.size());
        assertEquals(5, stored.get(0).getDate().get(Calendar.DAY_OF_MONTH));
        // A new record stays unsynced until it is pushed to the server.
        assertFalse(stored.get(0).isSync());

        grid = open();
        // Reopening rebuilds the grid from stored records, and the tag marks only the stored day.
        assertNotNull("marked again when reopened", grid.getAdapter().getView(day(grid, 5), null, grid).getTag());
        assertNull(grid.getAdapter().getView(day(grid, 6), null, grid).getTag());

        tapItem(grid, day(grid, 5));
        List<Menstruation> deleted = MenstruationFacade.listDeletedMenstruation(userId, main);
        assertEquals(1, deleted.size());
        // The cleared row is kept with its deleted flag set rather than removed.
        assertTrue(deleted.get(0).isDeleted());
    }

    @Test
    public void anotherMonthsCellMarksItsOwnDay() throws Exception {
        GridView grid = open();
        int position = day(grid, 10);
        tapItem(grid, position);
        click(main, R.id.ib_cal_next);
        // Read after the month changes, so day is the label the same cell shows in the next month.
        String day = ((MenstruationAdapter) grid.getAdapter()).days[position];
        tapItem(grid, position);

        List<Menstruation> stored = MenstruationFacade.listMenstruation(UserController.getInstance().user.getId(), main);
        assertEquals(2, stored.size());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Matching is by month and day label only, so a December to January wrap still matches
        // without comparing years.
        assertTrue(stored.stream().anyMatch(m -> m.getDate().get(Calendar.MONTH) == next.get(Calendar.MONTH)
                && String.valueOf(m.getDate().get(Calendar.DAY_OF_MONTH)).equals(day)));
    }

    @Test
    public void aBlankCellIsInert() throws Exception {
        GridView grid = open();
        // Steps forward until day 1 is not in the first cell, so cell 0 is a blank before the
        // month starts.
        while (day(grid, 1) == 0) {
            click(main, R.id.ib_cal_next);
        }
        tapItem(grid, 0);
        shown(main, MenstruationFragment.class);
        int userId = UserController.getInstance().user.getId();
        // A blank cell must neither store nor delete anything.
        assertTrue(MenstruationFacade.listMenstruation(userId, main).isEmpty());
        assertTrue(MenstruationFacade.listDeletedMenstruation(userId, main).isEmpty());
    }

    @Test
    public void monthsGoBackAndNextAcrossTheYearEnd() {
        open();
        Calendar month = Calendar.getInstance();
        TextView title = (TextView) main.findViewById(R.id.title);
        while (month.get(Calendar.MONTH) != Calendar.DECEMBER) {
            click(main, R.id.ib_cal_next);
            month.add(Calendar.MONTH, 1);
        }
        click(main, R.id.ib_cal_next);
        // month stopped at December and was not advanced for the last click, so January belongs to
        // its year plus one.
        assertEquals("January " + (month.get(Calendar.YEAR) + 1), title.getText().toString());
        click(main, R.id.ib_cal_previous);
        click(main, R.id.ib_cal_previous);
        // Two steps back from that January land on November of month's year.
        assertEquals("November " + month.get(Calendar.YEAR), title.getText().toString());
    }

    @Test
    public void monthsStepByOneFromAMonthsLastDay() throws Exception {
        open();
        TextView title = (TextView) main.findViewById(R.id.title);
        // Reads the fragment's private mMonth and changes that same Calendar object, so the test
        // relies on the fragment stepping the instance it holds.
        Field shownMonth = MenstruationFragment.class.getDeclaredField("mMonth");
        shownMonth.setAccessible(true);
        Calendar month = (Calendar) shownMonth.get(AppTester.current(main));
        // As if the screen had been opened on January 31, then on March 31.
        month.set(2027, Calendar.JANUARY, 31);
        click(main, R.id.ib_cal_next);
        // Keeping day 31 would overflow into March; the February title requires the step to clamp
        // to the month's last day, as Calendar.add(MONTH, 1) does.
        assertEquals("February 2027", title.getText().toString());
        month.set(2027, Calendar.MARCH, 31);
        click(main, R.id.ib_cal_previous);
        // From March 31, one month back must also clamp, to February 28 of 2027.
        assertEquals("February 2027", title.getText().toString());
    }
}
