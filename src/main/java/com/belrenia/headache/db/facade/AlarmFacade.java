/*
 * Reads and writes rows of the alarm table, turning each row into an Alarm and back. Every method
 * builds its own HeadacheDBHelper, runs one query, insert, update or delete, and closes the
 * database before returning, so no connection is held between calls. Reading methods fill each
 * alarm's medication through MedicationFacade with the still-open database. They map the integer
 * status, sync and del columns to booleans, treating any nonzero value as true. A null context
 * returns an empty list, null, 0 or -1 without touching the database.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmFacade {

    /**
     * Returns the user's alarms whose del flag is 0, so soft-deleted rows are left out; the same
     * row mapping is repeated in the other readers, so a new column has to be added to each of
     * them.
     */
    public static List<Alarm> listAlarms(int userId, Context context) {
        List<Alarm> alarms;

        if (context == null) {
            alarms = new ArrayList<>();
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query("alarm", null, "user_id" + " = " + userId
                    + " AND " + "del" + " = 0", null, null, null, null);

            alarms = new ArrayList<>();

            // moveToFirst is false on an empty result, which skips the loop and returns an empty
            // list rather than null.
            if (c.moveToFirst()) {
                do {

                    Alarm alarm = new Alarm();
                    alarm.setId(c.getInt(c.getColumnIndex("_id")));
                    alarm.setRemoteId(c.getInt(c.getColumnIndex("rem_id")));
                    // Looks up the medication with the same open database, which is why db.close()
                    // has to stay after the loop.
                    alarm.setMedication(MedicationFacade.getMedication(c.getInt(c.getColumnIndex("med_id")), db));
                    alarm.setDate(c.getLong(c.getColumnIndex("date")));
                    alarm.setRepeat(c.getInt(c.getColumnIndex("repeat")));
                    // Any nonzero stored value counts as true, e.g. 1 gives true and 0 gives
                    // false.
                    alarm.setStatus(c.getInt(c.getColumnIndex("status")) == 0 ? false : true);
                    alarm.setSync(c.getInt(c.getColumnIndex("sync")) == 0 ? false : true);
                    alarm.setDeleted(c.getInt(c.getColumnIndex("del")) == 0 ? false : true);

                    alarms.add(alarm);

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }
        return alarms;
    }

    /**
     * Selects rows with sync = 0 whatever their del flag, so an alarm that is both deleted and not
     * yet synced appears here as well as in listDeletedAlarms.
     */
    public static List<Alarm> listUnsyncAlarms(int userId, Context context) {
        List<Alarm> alarms;

        if (context == null) {
            alarms = new ArrayList<>();
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query("alarm", null, "user_id" + " = " + userId
                    + " AND " + "sync" + " = 0", null, null, null, null);

            alarms = new ArrayList<>();

            if (c.moveToFirst()) {
                do {

                    Alarm alarm = new Alarm();
                    alarm.setId(c.getInt(c.getColumnIndex("_id")));
                    alarm.setRemoteId(c.getInt(c.getColumnIndex("rem_id")));
                    alarm.setMedication(MedicationFacade.getMedication(c.getInt(c.getColumnIndex("med_id")), db));
                    alarm.setDate(c.getLong(c.getColumnIndex("date")));
                    alarm.setRepeat(c.getInt(c.getColumnIndex("repeat")));
                    alarm.setStatus(c.getInt(c.getColumnIndex("status")) == 0 ? false : true);
                    alarm.setSync(c.getInt(c.getColumnIndex("sync")) == 0 ? false : true);
                    alarm.setDeleted(c.getInt(c.getColumnIndex("del")) == 0 ? false : true);

                    alarms.add(alarm);

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }
        return alarms;
    }

    /**
     * Returns only alarms flagged del = 1 for the user; these rows stay in the table until
     * deleteAlarm or deleteAlarms removes them.
     */
    public static List<Alarm> listDeletedAlarms(int userId, Context context) {
        List<Alarm> alarms;

        if (context == null) {
            alarms = new ArrayList<>();
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query("alarm", null, "user_id" + " = " + userId
                    + " AND " + "del" + " = 1", null, null, null, null);

            alarms = new ArrayList<>();

            if (c.moveToFirst()) {
                do {

                    Alarm alarm = new Alarm();
                    alarm.setId(c.getInt(c.getColumnIndex("_id")));
                    alarm.setRemoteId(c.getInt(c.getColumnIndex("rem_id")));
                    alarm.setMedication(MedicationFacade.getMedication(c.getInt(c.getColumnIndex("med_id")), db));
                    alarm.setDate(c.getLong(c.getColumnIndex("date")));
                    alarm.setRepeat(c.getInt(c.getColumnIndex("repeat")));
                    alarm.setStatus(c.getInt(c.getColumnIndex("status")) == 0 ? false : true);
                    alarm.setSync(c.getInt(c.getColumnIndex("sync")) == 0 ? false : true);
                    alarm.setDeleted(c.getInt(c.getColumnIndex("del")) == 0 ? false : true);

                    alarms.add(alarm);

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }
        return alarms;
    }


    /**
     * Matches on remote id alone, with no user filter; when several rows share the id the loop
     * overwrites alarm on each pass, so the last row returned wins, and null comes back when
     * nothing matches or the context is null.
     */
    public static Alarm getAlarmByRemoteId(int alarmRemoteId, Context context) {
        Alarm alarm = null;

        if (context != null) {

            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query("alarm", null, "rem_id" + " = " + alarmRemoteId, null, null, null, null);

            if (c.moveToFirst()) {
                do {

                    alarm = new Alarm();
                    alarm.setId(c.getInt(c.getColumnIndex("_id")));
                    alarm.setRemoteId(c.getInt(c.getColumnIndex("rem_id")));
                    alarm.setMedication(MedicationFacade.getMedication(c.getInt(c.getColumnIndex("med_id")), db));
                    alarm.setDate(c.getLong(c.getColumnIndex("date")));
                    alarm.setRepeat(c.getInt(c.getColumnIndex("repeat")));
                    alarm.setStatus(c.getInt(c.getColumnIndex("status")) == 0 ? false : true);
                    alarm.setSync(c.getInt(c.getColumnIndex("sync")) == 0 ? false : true);
                    alarm.setDeleted(c.getInt(c.getColumnIndex("del")) == 0 ? false : true);

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }

        return alarm;
    }

    /**
     * Fetches only the _id column for the given remote id, returning 0 when there is no match or
     * no context; with duplicates the last row's id is kept.
     */
    public static int getAlarmId(int alarmRemoteId, Context context) {
        int alarmId = 0;
        if (context != null) {
            String[] columns = new String[] {"_id"};
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query("alarm", columns, "rem_id" + " = " + alarmRemoteId, null, null, null, null);

            if (c.moveToFirst()) {
                do {

                    alarmId = c.getInt(c.getColumnIndex("_id"));

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }

        return alarmId;
    }

    /**
     * Writes a new row and returns the row id from SQLiteDatabase.insert, which is -1 on failure,
     * the same value used for a null context.
     */
    public static long insertAlarm(Alarm alarm, Context context) {
        long result;

        if (context == null) {
            result = -1;
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("rem_id", alarm.getRemoteId());
            // The owner comes from the current user in UserController, not from the alarm, so that
            // user must be set before calling.
            values.put("user_id", UserController.getInstance().user.getId());
            values.put("med_id", alarm.getMedication().getId());
            // Stored as epoch milliseconds from the alarm's Calendar, matching the getLong read in
            // the list methods.
            values.put("date", alarm.getDate().getTimeInMillis());
            values.put("status", alarm.getStatus());
            values.put("repeat", alarm.getRepeat());
            values.put("sync", alarm.isSync());
            values.put("del", alarm.isDeleted());

            result = db.insert("alarm", null, values);
            db.close();
        }

        return result;
    }

    /**
     * Rewrites every column of the row whose _id equals alarm.getId() and returns the number of
     * updated rows, 0 when that id is absent; the alarm must carry its local id, not the remote
     * one.
     */
    public static long updateAlarm(Alarm alarm, Context context) {
        long result;

        if (context == null) {
            result = -1;
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("rem_id", alarm.getRemoteId());
            // As in insertAlarm, the owner is rewritten from the current user in UserController.
            values.put("user_id", UserController.getInstance().user.getId());
            values.put("med_id", alarm.getMedication().getId());
            values.put("date", alarm.getDate().getTimeInMillis());
            values.put("status", alarm.getStatus());
            values.put("repeat", alarm.getRepeat());
            values.put("sync", alarm.isSync());
            values.put("del", alarm.isDeleted());

            result = db.update("alarm", values, "_id" + " = " + alarm.getId(), null);
            db.close();
        }

        return result;
    }

    /**
     * Removes the row outright rather than setting del, returning the number of rows removed, 0
     * when none match, or -1 without a context.
     */
    public static int deleteAlarm(int alarmId, Context context) {
        int result;

        if (context == null) {
            result = -1;
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
            result = db.delete("alarm", "_id" + " = " + alarmId, null);
            db.close();
        }

        return result;
    }

    /**
     * Removes every alarm row of the user, including soft-deleted and unsynced ones, and returns
     * how many rows went.
     */
    public static int deleteAlarms(int userId, Context context) {
        int result;
        if (context == null) {
            result = -1;
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
            result = db.delete("alarm", "user_id" + " = " + userId, null);
            db.close();
        }
        return result;
    }
}
