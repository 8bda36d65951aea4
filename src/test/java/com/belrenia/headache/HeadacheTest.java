/*
 * End-to-end Robolectric tests that record a headache through the new-headache screen and its
 * sub-screens: first offline without an account, then logged in against the backend that AppTester
 * starts. The helpers row, checkFirst and fillTimesSeverityAndNotes drive the list, date, time,
 * notes and severity inputs, each returning to NewHeadacheFragment before the next step. Results
 * are checked in the local store through HeadacheFacade and, when logged in, in the backend's JSON
 * read over HTTP. The second test then reopens the saved entry from the history list, edits its
 * notes and saves it again.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.agree;
import static com.belrenia.headache.AppTester.alertMessage;
import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.launch;
import static com.belrenia.headache.AppTester.pickDate;
import static com.belrenia.headache.AppTester.pickTime;
import static com.belrenia.headache.AppTester.shown;
import static com.belrenia.headache.AppTester.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;
import com.belrenia.util.http.HttpRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadacheTest {

    @Before
    public void setUp() throws Exception {
        AppTester.resetApp();
        AppTester.startBackend();
    }

    private static View row(MainActivity main, int index) {
        LinearLayout content = (LinearLayout) main.findViewById(R.id.ll_content);
        // A negative index counts from the end: -1 is the last child, -2 the one before it.
        return content.getChildAt(index < 0 ? content.getChildCount() + index : index);
    }

    /** Opens one of the lists of the new-headache screen and checks its first item. */
    private static void checkFirst(MainActivity main, int list) {
        click(main, list);
        shown(main, ListDefault.class);
        row(main, 0).findViewById(R.id.cb_checkbox).performClick();
        // Clicking the checkbox must mark the whole row selected.
        assertTrue(row(main, 0).isSelected());
        // iv_menu_left acts as back, returning to the new-headache screen with the choice kept.
        click(main, R.id.iv_menu_left);
        shown(main, NewHeadacheFragment.class);
    }

    private static void fillTimesSeverityAndNotes(MainActivity main) {
        click(main, R.id.rl_start_time);
        // Calendar.MARCH is 2, yet the screen shows 05/03/2026: day first, with a one-based month.
        pickDate(2026, Calendar.MARCH, 5);
        pickTime(8, 30);
        assertEquals("05/03/2026 08:30", ((TextView) main.findViewById(R.id.tv_start_time)).getText().toString());
        click(main, R.id.rl_end_time);
        pickDate(2026, Calendar.MARCH, 5);
        pickTime(14, 0);

        click(main, R.id.ll_notes);
        shown(main, NotesFragment.class);
        ((EditText) main.findViewById(R.id.et_notes)).setText("  after lunch ");
        click(main, R.id.iv_save);
        shown(main, NewHeadacheFragment.class);

        ((SeekBar) main.findViewById(R.id.seek)).setProgress(6);
        assertEquals("7. " + main.getString(R.string.severe), ((TextView) main.findViewById(R.id.balloon)).getText().toString());
        click(main, R.id.cb_seeked_medical);
    }

    @Test
    public void offlineEntryIsStoredWithItsListsAndHistoryOpens() {
        MainActivity main = launch();
        // With no login, the disclaimer is agreed to, and opening a headache then warns that the
        // user is not logged in.
        agree();
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_headache);
        shown(main, NewHeadacheFragment.class);
        assertEquals(main.getString(R.string.not_logged), alertMessage().toString());
        AppTester.press(AppTester.alert(), DialogInterface.BUTTON_POSITIVE);

        click(main, R.id.rl_quality_pain);
        shown(main, ListDefault.class);
        row(main, 0).findViewById(R.id.cb_checkbox).performClick();
        EditText input = (EditText) row(main, -1).findViewById(R.id.et_input);
        input.setText("Cluster");
        // Typing a label and pressing GO adds a row just before the input row, hence index -2, and
        // that row is then checked.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("Cluster", ((TextView) row(main, -2).findViewById(R.id.tv_label)).getText().toString());
        row(main, -2).findViewById(R.id.cb_checkbox).performClick();
        click(main, R.id.iv_menu_left);
        shown(main, NewHeadacheFragment.class);
        // checkFirst picks the first entry of each of these lists, read back below as Forehead,
        // Nausea, Stress and None.
        for (int list : new int[] {R.id.rl_location_pain, R.id.rl_symptoms, R.id.rl_triggers, R.id.rl_disability}) {
            checkFirst(main, list);
        }
        fillTimesSeverityAndNotes(main);

        click(main, R.id.iv_save);
        shown(main, HistoryFragment.class);

        // The offline entry is read under user id 1 and has remote id 0, since nothing was sent.
        List<Headache> stored = HeadacheFacade.listHeadache(1, main);
        assertEquals(1, stored.size());
        Headache headache = stored.get(0);
        assertEquals("Throbbing, Cluster", headache.parseQuality());
        assertEquals("Forehead", headache.parseLocation());
        assertEquals("Nausea", headache.parseSymptoms());
        assertEquals("Stress", headache.parseTriggers());
        assertEquals("None", headache.parseDisability());
        assertEquals(6, headache.getIntensity());
        assertTrue(headache.isSeekedMedical());
        assertEquals("after lunch", headache.getNotes());
        assertEquals(14, headache.getEndDate().get(Calendar.HOUR_OF_DAY));
        assertEquals(0, headache.getRemoteId());

        // Clearing the dialog records makes getLatestDialog reflect only what opens after this
        // point, so a second visit must not warn again.
        ShadowDialog.reset();
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_headache);
        shown(main, NewHeadacheFragment.class);
        assertFalse("the warning shows once", ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void loggedInEntryWithMedicationsIsSentAndEditedInPlace() throws Exception {
        String email = AppTester.newEmail();
        // A new account with one medication, made directly on the backend before the app launches.
        String token = AppTester.createAccount(email, "secret", "Eva", false);
        AppTester.createMedication(token, "Sumax", "50 mg");
        MainActivity main = launch();
        agree();
        AppTester.login(main, email, "secret");

        click(main, R.id.rl_medications);
        shown(main, ChooseMedicationsFragment.class);
        View med = row(main, 0);
        // Checking the row, two adds and one removal leave the quantity at 2.
        med.findViewById(R.id.cb_checkbox).performClick();
        med.findViewById(R.id.bt_add_med).performClick();
        med.findViewById(R.id.bt_add_med).performClick();
        med.findViewById(R.id.bt_rem_med).performClick();
        assertEquals("2", ((TextView) med.findViewById(R.id.tv_qt)).getText().toString());
        // A trip to the suggestions screen and back must keep the selection and its quantity.
        click(main, R.id.ll_other);
        shown(main, MedicationsSuggested.class);
        click(main, R.id.iv_menu_left);
        shown(main, ChooseMedicationsFragment.class);
        click(main, R.id.iv_menu_left);
        shown(main, NewHeadacheFragment.class);
        checkFirst(main, R.id.rl_quality_pain);
        fillTimesSeverityAndNotes(main);
        click(main, R.id.iv_save);
        shown(main, HistoryFragment.class);

        int userId = UserController.getInstance().user.getId();
        Headache saved = HeadacheFacade.listHeadache(userId, main).get(0);
        // A positive remote id and the sync flag show the entry reached the backend on save.
        assertTrue(saved.getRemoteId() > 0);
        assertTrue(saved.isSync());
        assertEquals(2, saved.getMedications().get(0).getQt());
        String server = HttpRequestUtil.getRequest("https://api.painlog.example/api/get_dores/?token_key=" + token);
        // The backend copy holds the quantity 2 and the displayed severity 7.
        assertTrue(server, server.contains("\"n_usado\":2") && server.contains("\"intensidade\":7"));

        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // The history list loads after it shows, so wait until it holds the single entry before
        // tapping.
        AppTester.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // tapItem sends real touch events, so the list's own item-click handling reopens the
        // entry.
        tapItem(list, 0);
        shown(main, NewHeadacheFragment.class);
        // The form reopens with the saved start time, severity and medication quantity.
        assertEquals("05/03/2026 08:30", ((TextView) main.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals(6, ((SeekBar) main.findViewById(R.id.seek)).getProgress());
        click(main, R.id.rl_medications);
        shown(main, ChooseMedicationsFragment.class);
        assertEquals("2", ((TextView) row(main, 0).findViewById(R.id.tv_qt)).getText().toString());
        click(main, R.id.iv_menu_left);
        click(main, R.id.ll_notes);
        shown(main, NotesFragment.class);
        // The notes still hold the trimmed text; only the notes change in this edit.
        assertEquals("after lunch", ((EditText) main.findViewById(R.id.et_notes)).getText().toString());
        ((EditText) main.findViewById(R.id.et_notes)).setText("edited");
        click(main, R.id.iv_save);
        shown(main, NewHeadacheFragment.class);
        // Saving the reopened entry must update the same local row and the same remote record
        // rather than add new ones.
        click(main, R.id.iv_save);
        shown(main, HistoryFragment.class);

        List<Headache> stored = HeadacheFacade.listHeadache(userId, main);
        assertEquals(1, stored.size());
        assertEquals(saved.getId(), stored.get(0).getId());
        assertEquals("edited", stored.get(0).getNotes());
        // Only the first quality was checked in this test, so Throbbing alone is stored.
        assertEquals("Throbbing", stored.get(0).parseQuality());
        assertTrue(HttpRequestUtil.getRequest("https://api.painlog.example/api/get_dores/?token_key=" + token)
                .contains("\"informacoes\":\"edited\""));
    }
}
