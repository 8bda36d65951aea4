/*
 * Each public call opens its own database helper and closes the database before it returns. Reads
 * go through one private query that builds Headache objects column by column, then fills each
 * one's lists from its join tables while that same connection is still open. Writes store the
 * scalar columns through getValues and the lists through insertLists and deleteLists, which cover
 * the same six join tables. Deletion is soft (the del flag) for listing, and deleteHeadache
 * removes rows for good.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.BaseModel;
import com.belrenia.headache.model.Headache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers over the "headache" table and its join tables: each headache is read back with
 * its quality, location, symptoms, triggers, disability and medications.
 */
public class HeadacheFacade {

	/**
	 * The user's headaches not marked deleted, newest first.
	 */
	public static List<Headache> listHeadache(int userId, Context context) {
		return listHeadache("user_id = ? AND del = 0", new String[] {String.valueOf(userId)}, context);
	}

	/**
	 * The user's headaches, not marked deleted, that start on the given day of the month's year
	 * and month.
	 */
	public static List<Headache> listHeadache(Calendar month, String day, int userId, Context context) {
		// Cloned so that the caller's Calendar keeps its day and time.
		Calendar start = (Calendar) month.clone();
		// day must be a decimal number such as "7"; anything else throws NumberFormatException.
		start.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		// The end is the next midnight, and add rolls over months, so the 31st of a 31-day month
		// ends on the 1st of the next.
		end.add(Calendar.DAY_OF_MONTH, 1);

		// A half-open range: a start at exactly midnight counts for that day only, never also for
		// the day before.
		return listHeadache("user_id = ? AND del = 0 AND time_start >= ? AND time_start < ?",
				new String[] {String.valueOf(userId), String.valueOf(start.getTimeInMillis()),
						String.valueOf(end.getTimeInMillis())}, context);
	}

	public static List<Headache> listDeletedHeadache(int userId, Context context) {
		return listHeadache("user_id = ? AND del = 1", new String[] {String.valueOf(userId)}, context);
	}

	/**
	 * Rows with sync = 0, whatever their del flag, as for alarms and medications.
	 */
	public static List<Headache> listUnsyncHeadache(int userId, Context context) {
		// Deleted rows that are not yet synced come back here too, so the deletions can reach the
		// server.
		return listHeadache("user_id = ? AND sync = 0", new String[] {String.valueOf(userId)}, context);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or the context is null.
	 */
	public static long insertHeadache(int userId, Headache headache, Context context) {
		// Every public method returns early on a null context, before opening any database.
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = getValues(headache);
		values.put("user_id", userId);

		long id = db.insert("headache", null, values);
		// db.insert returns -1 on failure, so join rows are written only when the headache row
		// exists.
		if (id > 0) {
			insertLists(id, headache, db);
		}
		db.close();
		return id;
	}

	/**
	 * Rewrites the row with the headache's local id and its join rows; returns the rows changed.
	 */
	public static long updateHeadache(Headache headache, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		// The same one-element array serves as the argument for the update and for every
		// join-table delete.
		String[] id = new String[] {String.valueOf(headache.getId())};

		long rows = db.update("headache", getValues(headache), "_id = ?", id);
		if (rows > 0) {
			// The join rows are dropped and rewritten, so the stored lists match the headache's
			// lists exactly, removals included.
			deleteLists(id, db);
			insertLists(headache.getId(), headache, db);
		}
		db.close();
		return rows;
	}

	/**
	 * Removes the row and its join rows outright; returns the rows removed from "headache".
	 */
	public static int deleteHeadache(int headacheId, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		String[] id = new String[] {String.valueOf(headacheId)};

		// Join rows go first; if no headache row matches, both steps affect nothing and 0 is
		// returned.
		deleteLists(id, db);
		int rows = db.delete("headache", "_id = ?", id);
		db.close();
		return rows;
	}

	/**
	 * Local id of the row with this remote id, or 0 when there is none.
	 */
	public static int getHeadacheId(int remoteId, Context context) {
		if (context == null) {
			return 0;
		}
		int id = 0;
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("headache", new String[] {"_id"}, "rem_id = ?",
				new String[] {String.valueOf(remoteId)}, null, null, null);
		// When several rows share the remote id, the first row the cursor returns wins; with none,
		// id stays 0.
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		db.close();
		return id;
	}

	private static List<Headache> listHeadache(String selection, String[] args, Context context) {
		List<Headache> headaches = new ArrayList<Headache>();
		if (context == null) {
			return headaches;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		// Null columns selects every column; newest first by start time in milliseconds.
		Cursor c = db.query("headache", null, selection, args, null, null, "time_start DESC");

		while (c.moveToNext()) {
			Headache headache = new Headache();
			headache.setId(c.getInt(c.getColumnIndex("_id")));
			headache.setRemoteId(c.getInt(c.getColumnIndex("rem_id")));
			headache.setIntensity(c.getInt(c.getColumnIndex("intensity")));
			headache.setStartDate(c.getLong(c.getColumnIndex("time_start")));
			headache.setEndDate(c.getLong(c.getColumnIndex("time_end")));
			// Booleans are stored as 0 or 1, so any non-zero value reads as true.
			headache.setSeekedMedical(c.getInt(c.getColumnIndex("seeked_med")) != 0);
			headache.setNotes(c.getString(c.getColumnIndex("notes")));
			headache.setSync(c.getInt(c.getColumnIndex("sync")) != 0);
			headache.setDeleted(c.getInt(c.getColumnIndex("del")) != 0);

			// The join queries use db, so it must stay open until the loop ends; it is closed only
			// after the cursor.
			headache.setQuality(getBaseModels(headache.getId(), "head_qua", "quality_pain", db));
			headache.setLocation(getBaseModels(headache.getId(), "head_loc", "location_pain", db));
			headache.setSymptoms(getBaseModels(headache.getId(), "head_sym", "symptom", db));
			// trigger is an SQL keyword, so the table name must be quoted.
			headache.setTriggers(getBaseModels(headache.getId(), "head_trg", "\"trigger\"", db));
			headache.setDisability(getBaseModels(headache.getId(), "head_dis", "disability", db));
			headache.setMedications(MedicationFacade.getHeadacheMedication(headache.getId(), db));

			headaches.add(headache);
		}
		c.close();
		db.close();
		return headaches;
	}

	private static List<BaseModel> getBaseModels(int headacheId, String joinTable, String table, SQLiteDatabase db) {
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		// Only the table names are built into the SQL, and every caller passes fixed names from
		// this class; the headache id is a bound argument.
		Cursor c = db.rawQuery("SELECT t._id, t.name FROM " + table + " t, " + joinTable
				+ " j WHERE j.head_id = ? AND j.rel_id = t._id", new String[] {String.valueOf(headacheId)});
		while (c.moveToNext()) {
			baseModels.add(new BaseModel(c.getInt(0), c.getString(1)));
		}
		c.close();
		return baseModels;
	}

	private static ContentValues getValues(Headache headache) {
		ContentValues values = new ContentValues();
		values.put("rem_id", headache.getRemoteId());
		values.put("intensity", headache.getIntensity());
		values.put("time_start", headache.getStartDate().getTimeInMillis());
		values.put("time_end", headache.getEndDate().getTimeInMillis());
		// ContentValues binds booleans as 1 or 0, which is what the != 0 reads in listHeadache
		// expect.
		values.put("seeked_med", headache.isSeekedMedical());
		values.put("notes", headache.getNotes());
		values.put("sync", headache.isSync());
		values.put("del", headache.isDeleted());
		return values;
	}

	private static void insertLists(long headacheId, Headache headache, SQLiteDatabase db) {
		BaseModelFacade.insertHeadacheBaseModel(headacheId, headache.getQuality(), "head_qua", db);
		BaseModelFacade.insertHeadacheBaseModel(headacheId, headache.getLocation(), "head_loc", db);
		BaseModelFacade.insertHeadacheBaseModel(headacheId, headache.getSymptoms(), "head_sym", db);
		BaseModelFacade.insertHeadacheBaseModel(headacheId, headache.getTriggers(), "head_trg", db);
		BaseModelFacade.insertHeadacheBaseModel(headacheId, headache.getDisability(), "head_dis", db);
		MedicationFacade.insertHeadacheMedication(headacheId, headache.getMedications(), db);
	}

	private static void deleteLists(String[] headacheId, SQLiteDatabase db) {
		// The same five lookup join tables as insertLists, plus head_med for medications.
		for (String table : new String[] {"head_qua", "head_loc", "head_sym", "head_trg", "head_dis", "head_med"}) {
			db.delete(table, "head_id = ?", headacheId);
		}
	}
}
