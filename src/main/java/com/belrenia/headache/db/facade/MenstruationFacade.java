/*
 * Stores and reads a user's menstruation dates in the local menstruation table, each with a remote
 * id and with sync and del flags used for syncing. Methods that take a Context open one
 * HeadacheDBHelper connection per call and close it before returning. Unlike the medication
 * mapping, rows are read by column name, so column order does not matter. Inserts take user_id
 * from UserController's current user.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.Menstruation;

import java.util.ArrayList;
import java.util.List;

public class MenstruationFacade {
	
	/**
	 * Returns every row of the user, deleted or not, with its date in epoch milliseconds. The
	 * result is an empty list for a null context or when there are no rows.
	 */
	public static List<Menstruation> listMenstruation(int userId, Context context) {
		List<Menstruation> menstruations;
		if (context == null) {
			return new ArrayList<Menstruation>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context)
				.getReadableDatabase();
		Cursor c = db.query("menstruation", null,
				"user_id" + " = " + userId, null,
				null, null, null);
		menstruations = new ArrayList<Menstruation>();
		if (c.moveToFirst()) {
			do {
				Menstruation model = new Menstruation();
				model.setId(c.getInt(c
						.getColumnIndex("_id")));
				model.setRemoteId(c.getInt(c
						.getColumnIndex("rem_id")));
				model.setDate(c.getLong(c
						.getColumnIndex("date")));
				model.setSync(c
						.getInt(c
								.getColumnIndex("sync")) != 0);
				model.setDeleted(c
						.getInt(c
								.getColumnIndex("del")) != 0);
				menstruations.add(model);
			} while (c.moveToNext());
		}

		c.close();
		db.close();
		return menstruations;
	}
	
	/**
	 * Returns rows with sync = 0 regardless of del, so the list can include rows that are also
	 * marked deleted.
	 */
	public static List<Menstruation> listUnsyncMenstruation(int userId, Context context) {
		List<Menstruation> medications;
		if (context == null) {
			return new ArrayList<Menstruation>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("menstruation", null,
				"user_id" + " = " + userId + 
				" AND " + "sync" + " = 0", null,
				null, null, null);
		medications = new ArrayList<Menstruation>();
		if (c.moveToFirst()) {
			do {
				Menstruation model = new Menstruation();
				model.setId(c.getInt(c
						.getColumnIndex("_id")));
				model.setRemoteId(c.getInt(c
						.getColumnIndex("rem_id")));
				model.setDate(c.getLong(c
						.getColumnIndex("date")));
				model.setSync(c
						.getInt(c
								.getColumnIndex("sync")) != 0);
				model.setDeleted(c
						.getInt(c
								.getColumnIndex("del")) != 0);
				medications.add(model);
			} while (c.moveToNext());
		}

		c.close();
		db.close();
		return medications;
	}
	
	/**
	 * Returns the user's rows flagged del = 1, whatever their sync state.
	 */
	public static List<Menstruation> listDeletedMenstruation(int userId, Context context) {
		List<Menstruation> medications;
		if (context == null) {
			return new ArrayList<Menstruation>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("menstruation", null,
				"user_id" + " = " + userId + 
				" AND " + "del" + " = 1", null,
				null, null, null);
		medications = new ArrayList<Menstruation>();
		if (c.moveToFirst()) {
			do {
				Menstruation model = new Menstruation();
				model.setId(c.getInt(c
						.getColumnIndex("_id")));
				model.setRemoteId(c.getInt(c
						.getColumnIndex("rem_id")));
				model.setDate(c.getLong(c
						.getColumnIndex("date")));
				model.setSync(c
						.getInt(c
								.getColumnIndex("sync")) != 0);
				model.setDeleted(c
						.getInt(c
								.getColumnIndex("del")) != 0);
				medications.add(model);
			} while (c.moveToNext());
		}

		c.close();
		db.close();
		return medications;
	}
	
	/**
	 * Tries an insert first. If SQLite rejects it and insert returns -1, for instance on a
	 * constraint, the rows with the same rem_id across all users are overwritten with these
	 * values. The caller still gets -1 in that case, so -1 does not show whether the update
	 * changed anything.
	 */
	public static long insertMenstruation(Menstruation menstruation,
			Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rem_id", menstruation.getRemoteId());
		values.put("user_id", UserController.getInstance().user.getId());
		// getDate() is turned into epoch milliseconds, which matches the getLong read in the list
		// methods.
		values.put("date", menstruation.getDate().getTimeInMillis());
		values.put("sync", menstruation.isSync());
		values.put("del", menstruation.isDeleted());

		// Insert the new row, returning the primary key value of the new row
		long returnValue = db.insert("menstruation", null, values);
		// Insert failed: update the existing row with the same remote id
		if(returnValue == -1) {
			db.update("menstruation", 
					values, 
					"rem_id" + " = " + menstruation.getRemoteId(), 
					null);
		}
		db.close();
		return returnValue;
	}
	
	/**
	 * Changes only rem_id and sync of the row with this _id, leaving date, user and del untouched;
	 * the id is passed as a bound argument. Returns the rows changed, 0 if none, or -1 on a null
	 * context.
	 */
	public static int updateMenstruation(Menstruation menstruation, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rem_id", menstruation.getRemoteId());
		values.put("sync", menstruation.isSync());
		int returnValue = db.update("menstruation", values, "_id = ?",
				new String[] {String.valueOf(menstruation.getId())});
		db.close();
		return returnValue;
	}
	
	/**
	 * Removes one row by its local _id outright rather than setting del, and returns the number of
	 * rows removed.
	 */
	public static int deleteMenstruation(int menstruationId, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		int returnValue = db.delete("menstruation", "_id" + " = " + menstruationId, null);
		db.close();
		return returnValue;
	}
	
	/**
	 * Removes all of the user's rows, deleted or not.
	 */
	public static int deleteMenstruations(int userId, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		int returnValue = db.delete("menstruation", "user_id" + " = " + userId, null);
		db.close();
		return returnValue;
	}
	
	/**
	 * Looks up the local _id for a remote id on rem_id alone, with no user filter. A result of 0
	 * means a null context or no match, and with several matches the last one read wins.
	 */
	public static int getMenstruationId(int remId, Context context) {
		if (context == null) {
			return 0;
		}
		int id = 0;
		String[] columns = {"_id"};
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("menstruation", columns, 
				"rem_id" + " = " + remId, 
				null, null, null, null);
		
		if (c.moveToFirst()){
			do{
				id = c.getInt(0);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return id;
	}
}
