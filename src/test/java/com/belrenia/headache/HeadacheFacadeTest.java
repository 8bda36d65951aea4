/*
 * Robolectric tests of HeadacheFacade against the app's local database alone, with no screen or
 * backend involved and every row filed under user id 1.
 */
package com.belrenia.headache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.BaseModel;
import com.belrenia.headache.model.Headache;
import com.belrenia.headache.model.Medication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The rules that saving, editing and listing headaches rest on: join rows follow an update,
 * deleted rows stay out of the lists, and the calendar asks for one whole day.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadacheFacadeTest {

    private Context context;

    @Before
    public void setUp() {
        AppTester.resetApp();
        context = RuntimeEnvironment.getApplication();
        HeadacheFacade.listHeadache(1, context);
    }

    private Headache at(int day, int hour, int minute) {
        Headache headache = new Headache();
        // Calendar.set with five fields leaves seconds and milliseconds as getStartDate already
        // held them; months are zero-based, so MAY is 4.
        headache.getStartDate().set(2026, Calendar.MAY, day, hour, minute);
        return headache;
    }

    @Test
    public void updateRewritesTheJoinRows() {
        Medication medication = new Medication();
        medication.setTradeName("Aspirin");
        // The id from insertMedication is a long narrowed to int, and the headache's join row
        // refers to it.
        medication.setId((int) MedicationFacade.insertMedication(medication, context));
        // The quantity belongs to this headache's use of the medication, so a later change to it
        // must reach the join row.
        medication.setQt(1);

        Headache headache = at(3, 10, 0);
        headache.getQuality().addAll(Arrays.asList(new BaseModel(1, "Throbbing"), new BaseModel(2, "Pressing")));
        headache.getMedications().add(medication);
        headache.setId((int) HeadacheFacade.insertHeadache(1, headache, context));

        // Drops Throbbing, so only Pressing must be read back after the update.
        headache.getQuality().remove(0);
        headache.getMedications().get(0).setQt(3);
        // updateHeadache returns the number of headache rows changed, here 1.
        assertEquals(1, HeadacheFacade.updateHeadache(headache, context));

        Headache stored = HeadacheFacade.listHeadache(1, context).get(0);
        assertEquals("Pressing", stored.parseQuality());
        assertEquals(1, stored.getMedications().size());
        assertEquals(3, stored.getMedications().get(0).getQt());
    }

    @Test
    public void deletedRowsAreLeftOutAndUnsyncedOnesListed() {
        Headache kept = at(3, 10, 0);
        kept.setSync(true);
        // kept is synced with remote id 77; gone is deleted and left unsynced.
        kept.setRemoteId(77);
        HeadacheFacade.insertHeadache(1, kept, context);
        Headache gone = at(4, 10, 0);
        gone.setDeleted(true);
        HeadacheFacade.insertHeadache(1, gone, context);

        assertEquals(1, HeadacheFacade.listHeadache(1, context).size());
        assertEquals(4, HeadacheFacade.listDeletedHeadache(1, context).get(0).getStartDate().get(Calendar.DAY_OF_MONTH));
        // The count of 1 shows a deleted row is still listed for syncing, since kept is marked
        // synced.
        assertEquals(1, HeadacheFacade.listUnsyncHeadache(1, context).size());
        assertTrue(HeadacheFacade.getHeadacheId(77, context) > 0);
        // An unknown remote id gives 0.
        assertEquals(0, HeadacheFacade.getHeadacheId(78, context));
    }

    @Test
    public void dayQueryTakesTheWholeDayOnly() {
        HeadacheFacade.insertHeadache(1, at(12, 0, 0), context);
        HeadacheFacade.insertHeadache(1, at(12, 23, 59), context);
        HeadacheFacade.insertHeadache(1, at(13, 0, 0), context);
        Calendar month = Calendar.getInstance();
        // The day is passed to listHeadache as a string: "12" takes the rows at 00:00 and 23:59 on
        // 12 May, while 00:00 on 13 May falls on the next day.
        month.set(2026, Calendar.MAY, 1);

        assertEquals(2, HeadacheFacade.listHeadache(month, "12", 1, context).size());
        assertEquals(1, HeadacheFacade.listHeadache(month, "13", 1, context).size());
        assertEquals(0, HeadacheFacade.listHeadache(month, "11", 1, context).size());
    }
}
