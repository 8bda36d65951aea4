/*
 * Pushes the signed-in user's local menstruation, medication, alarm and headache records to the
 * remote side and then pulls them back, repeating every 30 minutes while the service lives. Each
 * pass runs on a new background thread and handles the four record types in a fixed order. For
 * menstruations, alarms and headaches, records flagged as deleted go to the controller's delete
 * first. Unsynced records are sent next, and each one is saved locally with its sync flag and
 * remote id. The controller then fetches the user's records. When a pass ends, a delayed message
 * on the handler created in onCreate starts the next one.
 */
package com.belrenia.headache.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belrenia.headache.controller.AlarmController;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.controller.MenstruationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.db.facade.MenstruationFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.model.Headache;
import com.belrenia.headache.model.Medication;
import com.belrenia.headache.model.Menstruation;

import java.lang.ref.WeakReference;
import java.util.List;

public class SyncService extends Service {

    /**
     * Message code the worker thread posts for the next pass; handleMessage does not read it, so
     * any message triggers a sync.
     */
    private final int SYNC = 10;
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper, and its delayed
     * messages run there even though the worker thread posts them.
     */
    private IncomingHandler mHandler;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the pause between the end of one pass and the start of the
     * next.
     */
    private final int SYNC_DELAY = 30 * 60 * 1000;

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new IncomingHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request runs a pass at once; the repeats after that come from the handler.
        sync();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each sync step catches its own exceptions, so a failure in one record type does not stop the
     * later types or the rescheduling at the end of the thread.
     */
    private synchronized void sync() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        syncMenstruation();
                        Log.i("Headache", "Menstruations synchronized");
                        syncMedications();
                        Log.i("Headache", "Medications synchronized");
                        syncAlarms();
                        Log.i("Headache", "Alarms synchronized");
                        syncHeadache();
                        Log.i("Headache", "Headaches synchronized");
                        mHandler.sendEmptyMessageDelayed(SYNC, SYNC_DELAY);
                    }
                }
        ).start();
    }

    private synchronized void syncMenstruation() {
        try {
            // Deletions go out before unsynced records are pushed.
            List<Menstruation> menstruations = MenstruationFacade.listDeletedMenstruation(UserController.getInstance().user.getId(), this);

            for (Menstruation menstruation: menstruations) {
                MenstruationController.getInstance().delete(menstruation, this);
            }


            menstruations = MenstruationFacade.listUnsyncMenstruation(UserController.getInstance().user.getId(), this);

            for (Menstruation menstruation: menstruations) {
                // send returns the remote id, and 0 stands for failure; that record is saved with
                // its sync flag false.
                int remoteId = MenstruationController.getInstance().send(menstruation);

                if (remoteId != 0) {
                    menstruation.setSync(true);

                    // A remote id the record already has is kept. For example, a record with
                    // remote id 42 that returns any nonzero id stays 42, and only a record with 0
                    // takes the returned id.
                    if (menstruation.getRemoteId() == 0) {
                        menstruation.setRemoteId(remoteId);
                    }
                } else {
                    menstruation.setSync(false);
                }

                // An id of 0 means the record has no local row yet and is inserted; a record
                // that has one gets its sync flag and remote id saved there.
                if (menstruation.getId() == 0) {
                    MenstruationFacade.insertMenstruation(menstruation, this);
                } else {
                    MenstruationFacade.updateMenstruation(menstruation, this);
                }
            }

            // Runs only after every local change has been pushed, so the fetch follows the
            // uploads.
            MenstruationController.getInstance().getMyMenstruations(this);
        } catch (Exception e) {
            Log.e("Headache", e.getMessage(), e);
        }
    }

    private synchronized void syncMedications() {
        try {
            List<Medication> medications = MedicationFacade.listUnsyncMedication(UserController.getInstance().user.getId(), this);

            for (Medication medication: medications) {
                int remoteId;

                // A remote id of 0 means the record was never stored remotely, so it is created
                // there; otherwise the remote copy is updated.
                if (medication.getRemoteId() == 0) {
                    remoteId = MedicationController.getInstance().saveMedication(medication);
                } else {
                    remoteId = MedicationController.getInstance().updateMedication(medication);
                }

                if (remoteId != 0) {
                    medication.setSync(true);

                    if (medication.getRemoteId() == 0) {
                        medication.setRemoteId(remoteId);
                    }
                } else {
                    medication.setSync(false);
                }

                if (medication.getId() == 0) {
                    MedicationFacade.insertMedication(medication, this);
                } else {
                    MedicationFacade.updateMedication(medication, this);
                }
            }

            MedicationController.getInstance().getMyMedications(this);
        } catch (Exception e) {
            Log.e("Headache", e.getMessage(), e);
        }
    }

    private synchronized void syncAlarms() {
        try {
            // Same order as for menstruations: deletions, then unsynced records, then a fetch.
            List<Alarm> alarms = AlarmFacade.listDeletedAlarms(UserController.getInstance().user.getId(), this);

            for (Alarm alarm: alarms) {
                AlarmController.getInstance().delete(alarm, this);
            }

            alarms = AlarmFacade.listUnsyncAlarms(UserController.getInstance().user.getId(), this);

            for (Alarm alarm: alarms) {
                int remoteId = AlarmController.getInstance().send(alarm);

                if (remoteId != 0) {
                    alarm.setSync(true);

                    if (alarm.getRemoteId() == 0) {
                        alarm.setRemoteId(remoteId);
                    }
                } else {
                    alarm.setSync(false);
                }

                if (alarm.getId() == 0) {
                    AlarmFacade.insertAlarm(alarm, this);
                } else {
                    AlarmFacade.updateAlarm(alarm, this);
                }
            }

            AlarmController.getInstance().getMyAlarms(this);
        } catch (Exception e) {
            Log.e("Headache", e.getMessage(), e);
        }
    }

    private synchronized void syncHeadache() {
        try {
            List<Headache> headaches = HeadacheFacade.listDeletedHeadache(UserController.getInstance().user.getId(), this);

            for (Headache headache: headaches) {
                HeadacheController.getInstance().delete(headache, this);
            }

            headaches = HeadacheFacade.listUnsyncHeadache(UserController.getInstance().user.getId(), this);

            for (Headache headache: headaches) {
                int remoteId = HeadacheController.getInstance().send(headache);

                if (remoteId != 0) {
                    headache.setSync(true);

                    if (headache.getRemoteId() == 0) {
                        headache.setRemoteId(remoteId);
                    }
                } else {
                    headache.setSync(false);
                }

                if (headache.getId() == 0) {
                    // Unlike the other record types, a new headache row is inserted with the
                    // user's id.
                    HeadacheFacade.insertHeadache(UserController.getInstance().user.getId(), headache, this);
                } else {
                    HeadacheFacade.updateHeadache(headache, this);
                }
            }

            HeadacheController.getInstance().getMyHeadaches(this);
        } catch (Exception e) {
            Log.e("Headache", e.getMessage(), e);
        }
    }

    /**
     * Holds the service only through a weak reference, so a pending delayed message does not keep
     * it from being collected. If it is gone, the message is dropped and the repeating cycle
     * stops.
     */
    protected static class IncomingHandler extends Handler {
        private final WeakReference<SyncService> mTarget;

        public IncomingHandler(SyncService target) {
            mTarget = new WeakReference<SyncService>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncService target = mTarget.get();

            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    /**
     * Starts a new pass on a new thread, and that pass posts the next delayed message when it
     * ends.
     */
    public void handleMessage(Message msg) {
        sync();
    }
}
