/*
 * Robolectric tests of alarm handling, each starting from a logged-in app with one medication
 * (Sumax 50 mg) and the alarm screen open. The helper createAlarm walks the create screen through
 * the medication choice, the date and time pickers and one repeat step, then waits for the list to
 * show the saved alarm. Each test then checks where the alarm ends up: the local store read
 * through AlarmFacade, the AlarmManager shadow that records scheduled alarms, and in one case the
 * backend read over HTTP. The last test fires the scheduled PendingIntent and then calls
 * AlarmReceiver directly to follow the repeat countdown.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.alertMessage;
import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.pickDate;
import static com.belrenia.headache.AppTester.pickTime;
import static com.belrenia.headache.AppTester.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.headache.adapter.AlarmDelAdapter;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.receiver.AlarmReceiver;
import com.belrenia.util.http.HttpRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private MainActivity main;
    /**
     * Shadow of the system AlarmManager; it records each alarm the app schedules, so tests can
     * read trigger times and saved intents.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        AppTester.resetApp();
        // loggedIn makes a new account each time, which the tests rely on when they take get(0) as
        // the alarm they just created.
        main = AppTester.loggedIn(true);
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        click(main, R.id.tv_alarms);
        // shown blocks until AlarmFragment has a view, so later findViewById calls reach its
        // layout.
        shown(main, AlarmFragment.class);
    }

    private String repeat() {
        // tv_qt shows the repeat interval as text such as "1h".
        return ((TextView) main.findViewById(R.id.tv_qt)).getText().toString();
    }

    private List<Alarm> stored() {
        // Reads the current user's alarms straight from the local database rather than from the
        // list on screen.
        return AlarmFacade.listAlarms(UserController.getInstance().user.getId(), main);
    }

    /**
     * Creates an alarm for Sumax through CreateAlarm, for the given day and time, and returns the
     * alarm list once it shows it.
     */
    private ListView createAlarm(Calendar when) {
        click(main, R.id.bt_create);
        shown(main, CreateAlarm.class);
        click(main, R.id.ll_alarm_medication);
        shown(main, ChooseMedicationFragment.class);
        ((LinearLayout) main.findViewById(R.id.ll_content)).getChildAt(0).performClick();
        shown(main, CreateAlarm.class);
        click(main, R.id.ll_alarm_time);
        pickDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        pickTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        // One tap raises the repeat from the default 1h to 2h, which savedAlarmIsSentStoredAndSet
        // checks as 2.
        click(main, R.id.bt_add_med);
        click(main, R.id.iv_save);
        shown(main, AlarmFragment.class);
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // The list fills after the fragment shows. Waiting for a count of exactly 1 assumes one
        // alarm per test, and any other count fails after waitFor's 20-second timeout.
        AppTester.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void createAlarmNeedsAMedicationAndRepeatWrapsAround() {
        click(main, R.id.bt_create);
        shown(main, CreateAlarm.class);
        // Saving with no medication chosen must fail with the save_fail alert.
        click(main, R.id.iv_save);
        assertEquals(main.getString(R.string.save_fail), alertMessage().toString());
        AppTester.alert().dismiss();

        assertEquals("1h", repeat());
        // Removing from 1h wraps to 24h, and adding from 24h wraps back to 1h.
        click(main, R.id.bt_rem_med);
        assertEquals("24h", repeat());
        click(main, R.id.bt_add_med);
        assertEquals("1h", repeat());
        // Turns the alarm off before saving, so the button reads no.
        click(main, R.id.bt_status);
        assertEquals(main.getString(R.string.no), ((Button) main.findViewById(R.id.bt_status)).getText());

        click(main, R.id.ll_alarm_medication);
        shown(main, ChooseMedicationFragment.class);
        ((LinearLayout) main.findViewById(R.id.ll_content)).getChildAt(0).performClick();
        shown(main, CreateAlarm.class);
        assertEquals("Sumax - 50 mg", ((TextView) main.findViewById(R.id.tv_medication)).getText().toString());
        click(main, R.id.iv_save);
        shown(main, AlarmFragment.class);

        assertFalse(stored().get(0).getStatus());
        // An alarm stored off is never handed to AlarmManager.
        assertNull("an alarm saved off is not set", alarms.getNextScheduledAlarm());
    }

    @Test
    public void savedAlarmIsSentStoredAndSet() throws Exception {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 15);
        createAlarm(when);

        Alarm alarm = stored().get(0);
        assertEquals(2, alarm.getRepeat());
        assertTrue(alarm.isSync());
        // A positive remote id and the sync flag show the backend accepted the alarm.
        assertTrue(alarm.getRemoteId() > 0);
        assertEquals(9, alarm.getDate().get(Calendar.HOUR_OF_DAY));
        ShadowAlarmManager.ScheduledAlarm set = alarms.getNextScheduledAlarm();
        // The scheduled trigger time must equal the stored date to the millisecond.
        assertEquals(alarm.getDate().getTimeInMillis(), set.getTriggerAtMs());
        String server = HttpRequestUtil.getRequest("https://api.painlog.example/api/get_alarmes/?token_key="
                + UserController.getInstance().user.getToken());
        // The backend's copy keeps the time as 09:15 and the repeat as 2 under its own field
        // names.
        assertTrue(server, server.contains("\"horario\":\"09:15\"") && server.contains("\"periodo\":2"));
    }

    @Test
    public void editingASetAlarmSetsItWithTheNewRepeat() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        ListView list = createAlarm(when);
        // Tapping the listed alarm reopens CreateAlarm with its values, so one add step takes the
        // repeat from 2 to 3.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shown(main, CreateAlarm.class);
        click(main, R.id.bt_add_med);
        click(main, R.id.iv_save);
        shown(main, AlarmFragment.class);

        assertEquals(3, stored().get(0).getRepeat());
        // The repeat reaches the receiver as the ALARM_REPEAT extra of the scheduled intent; -1
        // marks a missing extra.
        Intent set = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(3, set.getIntExtra("ALARM_REPEAT", -1));
    }

    @Test
    public void listButtonTogglesAndReschedulesAPastAlarm() {
        Calendar past = Calendar.getInstance();
        // Three days back, so turning the alarm on again must move its date forward.
        past.add(Calendar.DAY_OF_MONTH, -3);
        ListView list = createAlarm(past);
        // Builds a row for position 0 outside the laid-out list; the test relies on its bt_status
        // click acting on the stored alarm.
        View row = list.getAdapter().getView(0, null, list);

        // The first press turns the alarm off: stored status false, marked unsynced, and no alarm
        // left scheduled.
        row.findViewById(R.id.bt_status).performClick();
        assertFalse(stored().get(0).getStatus());
        assertFalse(stored().get(0).isSync());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The second press turns it back on; the stored date then lies after now and becomes the
        // scheduled trigger time.
        row.findViewById(R.id.bt_status).performClick();
        Alarm alarm = stored().get(0);
        assertTrue(alarm.getStatus());
        assertTrue(alarm.getDate().after(Calendar.getInstance()));
        assertEquals(alarm.getDate().getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void editModeDeletesAnAlarm() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, 2);
        ListView list = createAlarm(when);
        // On the alarm list, iv_save switches to edit mode, whose adapter is AlarmDelAdapter with
        // delete buttons.
        click(main, R.id.iv_save);
        assertTrue(list.getAdapter() instanceof AlarmDelAdapter);
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_del).performClick();

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(stored().isEmpty());
        // The deleted alarm stays in the database, marked unsynced, and is read back through
        // listDeletedAlarms.
        Alarm deleted = AlarmFacade.listDeletedAlarms(UserController.getInstance().user.getId(), main).get(0);
        assertFalse(deleted.isSync());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverNotifiesAndCountsDown() throws Exception {
        Calendar when = Calendar.getInstance();
        // Five minutes ahead; the test fires the alarm itself instead of advancing the clock.
        when.add(Calendar.MINUTE, 5);
        createAlarm(when);
        ShadowAlarmManager.ScheduledAlarm set = alarms.getNextScheduledAlarm();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sending the scheduled PendingIntent delivers its intent, and idling the main looper lets
        // the posted work run.
        set.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification with id 1 carries the medication name as text and the app name as
        // title, and opens SplashActivity when tapped.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Sumax", shadowOf(notification).getContentText().toString());
        assertEquals(main.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The newest alarm, whether or not the one that fired is still listed.
        ShadowAlarmManager.ScheduledAlarm next = set;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            next = scheduled.getTriggerAtMs() > next.getTriggerAtMs() ? scheduled : next;
        }
        // The follow-up is set 60000 ms, one minute, after the stored alarm date, with
        // ALARM_REPEAT down from 2 to 1.
        assertEquals(stored().get(0).getDate().getTimeInMillis() + 60000, next.getTriggerAtMs());
        Intent nextIntent = shadowOf(next.operation).getSavedIntent();
        assertEquals(1, nextIntent.getIntExtra("ALARM_REPEAT", -1));

        // Notifications are cleared and the count is set to 0 before onReceive is called directly,
        // so any notification found afterwards came from this call; none must appear.
        notifications.cancelAll();
        nextIntent.putExtra("ALARM_REPEAT", 0);
        new AlarmReceiver().onReceive(context, nextIntent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the count is over", shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
