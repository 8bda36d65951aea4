/*
 * Checks the medication screen of a signed-in user. setUp resets the app, logs in, and opens the
 * medication list from the menu, which holds one medication to begin with. One test adds a
 * suggested medication and then a newly typed one; the other edits the existing one. Each result
 * is compared across three places: the list's row count, the local database via MedicationFacade,
 * and the server's medication listing fetched with the user's token.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.shown;
import static com.belrenia.headache.AppTester.tapItem;
import static com.belrenia.headache.AppTester.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;
import com.belrenia.util.http.HttpRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTester.resetApp();
        main = AppTester.loggedIn(true);
        click(main, R.id.tv_medications);
        shown(main, MedicationFragment.class);
    }

    private ListView list(int count) {
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // Waits for both the adapter and the expected row count, because the list reloads after a
        // save.
        AppTester.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private List<Medication> stored() {
        return MedicationFacade.listMedication(UserController.getInstance().user.getId(), main);
    }

    /**
     * Raw body of the server's medication listing for the current user's token, searched as text
     * by the tests.
     */
    private String onServer() throws Exception {
        return HttpRequestUtil.getRequest("https://api.example/api/get_medicamentos/?token_key="
                + UserController.getInstance().user.getToken());
    }

    @Test
    public void suggestionOrNewMedicationIsSavedOnServerAndLocally() throws Exception {
        ListView mine = list(1);
        assertEquals("Sumax", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_title)).getText());

        click(main, R.id.bt_create_med);
        shown(main, MedicationsSuggested.class);
        ListView suggested = (ListView) main.findViewById(R.id.lv_list);
        // Suggestions arrive after the screen shows; at least one is needed before row 0 can be
        // tapped.
        AppTester.waitFor(() -> suggested.getAdapter() != null && suggested.getAdapter().getCount() >= 1);
        tapItem(suggested, 0);
        shown(main, CreateMedicationFragment.class);
        // Choosing a suggestion must pre-fill the trade name.
        assertTrue(((TextView) main.findViewById(R.id.et_trade_name)).getText().length() > 0);
        click(main, R.id.iv_save);
        shown(main, MedicationFragment.class);
        list(2);

        click(main, R.id.bt_create_med);
        shown(main, MedicationsSuggested.class);
        click(main, R.id.bt_new_med);
        shown(main, CreateMedicationFragment.class);
        type(main, R.id.et_trade_name, "Propranolol");
        type(main, R.id.et_generic_name, "Propranolol");
        type(main, R.id.et_dose, "40 mg");
        click(main, R.id.ll_type);
        // Item 1 of the type dialog is the prophylactic type, whose label must then appear on the
        // form.
        shadowOf(AppTester.alert()).clickOnItem(1);
        assertEquals(main.getString(R.string.prophylactic), ((TextView) main.findViewById(R.id.tv_type)).getText());
        click(main, R.id.iv_save);
        shown(main, MedicationFragment.class);
        list(3);

        // Index 2 assumes the listing keeps insert order, with the newly typed medication last.
        Medication created = stored().get(2);
        // The stored type is a fixed string rather than the screen label, and the server listing
        // must contain the same string.
        assertEquals("profilatico", created.getType());
        // A positive remote id shows the server assigned an id during the save.
        assertTrue(created.getRemoteId() > 0);
        String server = onServer();
        assertTrue(server, server.contains("Propranolol") && server.contains("profilatico"));
    }

    @Test
    public void openedMedicationIsEditedInPlace() throws Exception {
        tapItem(list(1), 0);
        shown(main, CreateMedicationFragment.class);
        // An opened medication shows its save button labelled edit.
        assertEquals(main.getString(R.string.edit), ((Button) main.findViewById(R.id.iv_save)).getText());
        type(main, R.id.et_dose, "100 mg");
        click(main, R.id.iv_save);
        shown(main, MedicationFragment.class);

        List<Medication> meds = stored();
        // Editing updates the existing row, so the count stays at one.
        assertEquals(1, meds.size());
        assertEquals("100 mg", meds.get(0).getDose());
        assertTrue(onServer().contains("100 mg"));
    }
}
