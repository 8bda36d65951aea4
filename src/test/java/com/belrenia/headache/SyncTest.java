/*
 * Tests SyncService against the server for a signed-in user. headacheOnServer creates a headache
 * directly on the server, as another phone would. runSync starts the service the first time, and
 * on later calls advances the main looper 30 minutes for the next round. In both cases it waits
 * until a task is scheduled more than 29 minutes ahead, which ends the round. server() joins the
 * listings of both API bases. The tests check that local new and deleted records are pushed,
 * server-only headaches pulled, and a cleared day removed on both sides.
 */
package com.belrenia.headache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.db.facade.MenstruationFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.model.Headache;
import com.belrenia.headache.model.Medication;
import com.belrenia.headache.model.Menstruation;
import com.belrenia.headache.service.SyncService;
import com.belrenia.util.http.HttpRequestUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private MainActivity main;
    private int userId;
    private String token;
    /**
     * Kept between runSync calls, so a second call advances time instead of starting another
     * service.
     */
    private SyncService service;

    @Before
    public void setUp() throws Exception {
        AppTester.resetApp();
        main = AppTester.loggedIn(false);
        userId = UserController.getInstance().user.getId();
        token = UserController.getInstance().user.getToken();
    }

    /** A headache that another phone of the user sent to the server; returns its server id. */
    private int headacheOnServer(String notes) throws Exception {
        List<NameValuePair> values = new ArrayList<>();
        String[][] fields = {{"token_key", token}, {"intensidade", "3"}, {"procurou_atendimento", "false"},
                {"horario", "2026-04-01 10:00:00"}, {"horario_fim", "2026-04-01 12:00:00"}, {"qualidade", "Throbbing"},
                {"localizacao", ""}, {"sintomas", ""}, {"fatores", ""}, {"limitou_atividades", ""},
                {"informacoes", notes}, {"medicamentos", ""}};
        for (String[] field : fields) {
            values.add(new BasicNameValuePair(field[0], field[1]));
        }
        // The server's JSON reply carries the id it assigned, which stands in for the record's
        // remote id.
        return new JSONObject(HttpRequestUtil.postRequest("https://api.painlog.example/api/create_dor/", values)).getInt("id");
    }

    /** Starts SyncService, as login does, or lets 30 minutes pass for its next round. */
    private void runSync() {
        if (service == null) {
            service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        }
        // Taken after any idle, so it counts from the advanced clock; for example at uptime 0 the
        // wait ends once a task sits beyond 1,740,000 ms.
        long nextRound = SystemClock.uptimeMillis() + 29 * 60 * 1000;
        AppTester.waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > nextRound);
    }

    private String server(String what) throws Exception {
        return HttpRequestUtil.getRequest("https://api.painlog.example/api/" + what + "/?token_key=" + token)
                + HttpRequestUtil.getRequest("https://api.example/api/" + what + "/?token_key=" + token);
    }

    @Test
    public void pushesLocalChangesPullsServerCopiesAndSchedulesTheNextRound() throws Exception {
        Menstruation day = new Menstruation();
        MenstruationFacade.insertMenstruation(day, main);
        Medication medication = new Medication();
        medication.setTradeName("Naratriptan");
        medication.setDose("2.5 mg");
        medication.setType("sintomatico");
        medication.setGenericName("Naratriptan");
        // The insert's id is set on the medication so the alarm below refers to the stored row.
        medication.setId((int) MedicationFacade.insertMedication(medication, main));
        Alarm alarm = new Alarm();
        alarm.setMedication(medication);
        AlarmFacade.insertAlarm(alarm, main);
        Headache local = new Headache();
        local.setNotes("made offline");
        HeadacheFacade.insertHeadache(userId, local, main);
        Headache deleted = new Headache();
        // This headache already exists on the server, so sync has to delete it there.
        deleted.setRemoteId(headacheOnServer("deleted here"));
        deleted.setDeleted(true);
        HeadacheFacade.insertHeadache(userId, deleted, main);
        int fromElsewhere = headacheOnServer("made elsewhere");

        runSync();

        List<Menstruation> days = MenstruationFacade.listMenstruation(userId, main);
        assertEquals(1, days.size());
        assertTrue(days.get(0).isSync() && days.get(0).getRemoteId() > 0);
        // Index 1 assumes one medication precedes the inserted one in the listing.
        Medication pushed = MedicationFacade.listMedication(userId, main).get(1);
        assertTrue(pushed.isSync() && pushed.getRemoteId() > 0);
        assertTrue(AlarmFacade.listUnsyncAlarms(userId, main).isEmpty());
        assertTrue(HeadacheFacade.listUnsyncHeadache(userId, main).isEmpty());
        assertTrue(HeadacheFacade.listDeletedHeadache(userId, main).isEmpty());
        // The pulled headache must be stored locally, found by its server id.
        assertTrue(HeadacheFacade.getHeadacheId(fromElsewhere, main) > 0);
        // The offline headache and the pulled one remain; the deleted one is gone.
        assertEquals(2, HeadacheFacade.listHeadache(userId, main).size());

        String dores = server("get_dores");
        assertTrue(dores.contains("made offline") && dores.contains("made elsewhere"));
        assertFalse(dores.contains("deleted here"));
        assertTrue(server("get_medicamentos").contains("Naratriptan"));
        // The alarm on the server refers to its medication by the remote id that the same round
        // assigned.
        assertTrue(server("get_alarmes").contains("\"medicamento\":{\"id\":" + pushed.getRemoteId() + "}"));
        assertTrue(server("get_menstruacoes").contains("\"id\":" + days.get(0).getRemoteId()));
    }

    @Test
    public void clearedDayIsDeletedOnTheServerAndReplacedLocally() throws Exception {
        MenstruationFacade.insertMenstruation(new Menstruation(), main);
        runSync();
        Menstruation synced = MenstruationFacade.listMenstruation(userId, main).get(0);

        // The same object keeps its remote id, so writing it back flagged deleted marks the synced
        // day for removal.
        synced.setDeleted(true);
        MenstruationFacade.insertMenstruation(synced, main);
        runSync();

        // After the next round the day is gone locally and from the server listing.
        assertTrue(MenstruationFacade.listMenstruation(userId, main).isEmpty());
        assertFalse(server("get_menstruacoes").contains("\"id\":" + synced.getRemoteId()));
    }
}
