/*
 * Reads and writes the medication table and the head_med link table of the local SQLite store
 * through static methods. Methods that take a Context open a fresh HeadacheDBHelper connection and
 * close it before returning. Methods that take an SQLiteDatabase work on the caller's connection
 * and leave it open. Rows are filtered by user_id and by the del or sync flags, which are stored
 * as 1 or 0 and read back with != 0. Several writes take user_id from UserController's current
 * user rather than from the model, so that user must be set before they are called.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.Medication;

import java.util.ArrayList;
import java.util.List;

public class MedicationFacade {
	
	/**
	 * Returns the user's medications whose del flag is 0, in the order the query yields them. The
	 * result is an empty list, not null, when context is null or nothing matches.
	 */
	public static List<Medication> listMedication(int user, Context context) {
		List<Medication> medications;
		if (context == null) {
			return new ArrayList<Medication>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		// Null columns fetch every column in table order, so the positional reads below assume
		// _id, rem_id, user_id, comercial, generic, type, dose and sync sit at indexes 0 to 7.
		Cursor c = db.query("medication", null, 
				"user_id" + " = " + user + 
				" AND " + "del" + " = 0", null, null, null, null);
		medications = new ArrayList<Medication>();
		// moveToFirst is false on an empty result, which skips the do-while so no row is read that
		// is not there.
		if (c.moveToFirst()){
			do{
				Medication model = new Medication();
				model.setId(c.getInt(0));
				model.setRemoteId(c.getInt(1));
				model.setUser(c.getInt(2));
				model.setTradeName(c.getString(3));
				model.setGenericName(c.getString(4));
				model.setType(c.getString(5));
				model.setDose(c.getString(6));
				model.setSync(c.getInt(7) != 0);
				medications.add(model);
			} while(c.moveToNext());
		}
		
		// The cursor is closed before the database it came from.
		c.close();
		db.close();
		return medications;
	}
	
	/**
	 * Uses the same mapping as listMedication but keeps only rows flagged del = 1, that is
	 * medications marked deleted that are still stored.
	 */
	public static List<Medication> listDeletedMedication(int user, Context context) {
		List<Medication> medications;
		if (context == null) {
			return new ArrayList<Medication>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("medication", null, 
				"user_id" + " = " + user + 
				" AND " + "del" + " = 1", null, null, null, null);
		medications = new ArrayList<Medication>();
		if (c.moveToFirst()){
			do{
				Medication model = new Medication();
				model.setId(c.getInt(0));
				model.setRemoteId(c.getInt(1));
				model.setUser(c.getInt(2));
				model.setTradeName(c.getString(3));
				model.setGenericName(c.getString(4));
				model.setType(c.getString(5));
				model.setDose(c.getString(6));
				model.setSync(c.getInt(7) != 0);
				medications.add(model);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return medications;
	}
	
	/**
	 * Selects rows with sync = 0 without looking at del, so an unsynced row flagged deleted is
	 * returned here as well as by listDeletedMedication.
	 */
	public static List<Medication> listUnsyncMedication(int user, Context context) {
		List<Medication> medications;
		if (context == null) {
			return new ArrayList<Medication>();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("medication", null, 
				"user_id" + " = " + user + 
				" AND " + "sync" + " = 0", null, null, null, null);
		medications = new ArrayList<Medication>();
		if (c.moveToFirst()){
			do{
				Medication model = new Medication();
				model.setId(c.getInt(0));
				model.setRemoteId(c.getInt(1));
				model.setUser(c.getInt(2));
				model.setTradeName(c.getString(3));
				model.setGenericName(c.getString(4));
				model.setType(c.getString(5));
				model.setDose(c.getString(6));
				model.setSync(c.getInt(7) != 0);
				medications.add(model);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return medications;
	}
	
	/**
	 * Uses the caller's database and does not close it. The sync flag is not read here. Returns
	 * null when no row has this _id.
	 */
	public static Medication getMedication(int id, SQLiteDatabase db) {
		// If several rows matched, the do-while keeps the last one it mapped.
		Cursor c = db.query("medication", null, 
				"_id" + " = " + id, null, null, null, null);
		Medication model = null;
		if (c.moveToFirst()){
			do{
				model = new Medication();
				model.setId(c.getInt(0));
				model.setRemoteId(c.getInt(1));
				model.setUser(c.getInt(2));
				model.setTradeName(c.getString(3));
				model.setGenericName(c.getString(4));
				model.setType(c.getString(5));
				model.setDose(c.getString(6));
			} while(c.moveToNext());
		}
		c.close();
		return model;
	}
	
	/**
	 * Finds a row by rem_id across all users. A null context gives an empty Medication, while a
	 * context with no matching row gives null, so callers must handle both. When several rows
	 * match, the last one read wins.
	 */
	public static Medication getMedicationByRemoteId(int remId, Context context) {
		if (context == null) {
			return new Medication();
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("medication", null, 
				"rem_id" + " = " + remId, null, null, null, null);
		Medication model = null;
		if (c.moveToFirst()){
			do{
				model = new Medication();
				model.setId(c.getInt(0));
				model.setRemoteId(c.getInt(1));
				model.setUser(c.getInt(2));
				model.setTradeName(c.getString(3));
				model.setGenericName(c.getString(4));
				model.setType(c.getString(5));
				model.setDose(c.getString(6));
				model.setSync(c.getInt(7) != 0);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return model;
	}
	
	/**
	 * Maps a remote id to the local _id, but only among the current user's rows. It returns 0 both
	 * for a null context and when no row matches, so 0 means "not found"; with several matches the
	 * last _id read is returned.
	 */
	public static int getMedicationId(int remId, Context context) {
		if (context == null) {
			return 0;
		}
		int id = 0;
		String[] columns = {"_id"};
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("medication", columns, 
				"rem_id" + " = " + remId + 
				" AND " + "user_id" + " = " + UserController.getInstance().user.getId(), 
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
	
	/**
	 * Physically removes every medication row of the user, whatever its del or sync flag. Returns
	 * the number of rows removed, or -1 for a null context.
	 */
	public static int deleteMedications(int user, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		int returnValue = db.delete("medication", 
				"user_id" + " = " + user, null);
		db.close();
		return returnValue;
	}
	
	/**
	 * Returns the new row's id, or -1 both for a null context and when SQLite rejects the row. No
	 * _id is put here, unlike insertMyMedications.
	 */
	public static long insertMedication(Medication model, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("comercial", model.getTradeName());
		values.put("generic", model.getGenericName());
		values.put("dose", model.getDose());
		values.put("type", model.getType());
		values.put("rem_id", model.getRemoteId());
		// The owner comes from the logged-in user, not from model.getUser().
		values.put("user_id", UserController.getInstance().user.getId());
		// Booleans are bound as 1 or 0, which is what the sync = 0 and del = 0/1 filters above
		// compare against.
		values.put("sync", model.isSync());
		values.put("del", model.isDeleted());
		
		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("medication", null, values);
		
		db.close();
		return newRowId;
	}
	
	/**
	 * Bulk-loads medications and keeps their given _id values, all in one transaction so the batch
	 * commits at once. SQLiteDatabase.insert reports a rejected row, such as a duplicate _id, by
	 * returning -1 rather than throwing, so such rows are skipped and the rest still commit.
	 */
	public static long insertMyMedications(List<Medication> medications, Context context) {
		if (context == null) {
			return -1;
		}
		long newRowId = 1;
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		int MedicationsLength = medications.size();
		db.beginTransaction();
		for (int i = 0; i < MedicationsLength; i++) {
			Medication model = medications.get(i);
			ContentValues values = new ContentValues();
			values.put("_id", model.getId());
			values.put("rem_id", model.getRemoteId());
			values.put("comercial", model.getTradeName());
			values.put("generic", model.getGenericName());
			values.put("type", model.getType());
			values.put("dose", model.getDose());
			values.put("user_id", UserController.getInstance().user.getId());
			values.put("sync", model.isSync());
			values.put("del", model.isDeleted());

			db.insert("medication", null, values);
		}
		// Marking success before endTransaction makes the transaction commit; without it every
		// insert in the loop would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		
		db.close();
		return newRowId;
	}
	
	/**
	 * Rewrites every column except _id for the row whose _id equals model.getId(). The returned
	 * value is the number of rows changed, 0 when no row has that id, not a row id.
	 */
	public static long updateMedication(Medication model, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("comercial", model.getTradeName());
		values.put("generic", model.getGenericName());
		values.put("dose", model.getDose());
		values.put("type", model.getType());
		values.put("rem_id", model.getRemoteId());
		// This also reassigns the row to the current user.
		values.put("user_id", UserController.getInstance().user.getId());
		values.put("sync", model.isSync());
		values.put("del", model.isDeleted());
		
		// Which row to update, based on the ID
		String selection = "_id" + " = " + model.getId();

		// Returns the number of rows affected
		long newRowId = db.update("medication",
		    values,
		    selection,
		    null);
		
		db.close();
		return newRowId;
	}
	
	/**
	 * Links a headache to each given medication together with its quantity qt, using the caller's
	 * connection, which stays open. The inserts share one transaction. Because failures are
	 * swallowed, the transaction is still marked successful and the links that did insert are
	 * kept.
	 */
	public static void insertHeadacheMedication(long headacheId, List<Medication> myMedications, SQLiteDatabase db) {
		int MedicationsLength = myMedications.size();
		db.beginTransaction();
		for (int i = 0; i < MedicationsLength; i++) {
			ContentValues values = new ContentValues();
			values.put("head_id", headacheId);
			values.put("med_id", myMedications.get(i).getId());
			values.put("user_id", UserController.getInstance().user.getId());
			values.put("qt", myMedications.get(i).getQt());

			// Failed inserts are ignored
			try {
				db.insert("head_med", null, values);
			} catch (Exception e) {

			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Joins head_med to medication on med_id = _id for one headache and returns each medication
	 * with its qt. The explicit select list fixes the indexes: 0 to 6 map fields, 7 (sync) is not
	 * read, and 8 is qt. The user comes from the current user rather than from column 2. Returns
	 * an empty list when the headache has no links.
	 */
	public static List<Medication> getHeadacheMedication(int headacheId, SQLiteDatabase db) {
		String sql = String.format(
				"SELECT m._id, m.rem_id, m.user_id, m.comercial, m.generic, m.type, m.dose, m.sync, hm.qt FROM %s m, %s hm WHERE hm.head_id = %s AND hm.med_id = m._id;", 
				"medication", 
				"head_med", 
				headacheId);
		  Cursor c = db.rawQuery(sql, null);
		  List<Medication> localHeaMed = new ArrayList<Medication>();
			if (c.moveToFirst()){
				do{
					Medication model = new Medication();
					model.setId(c.getInt(0));
					model.setRemoteId(c.getInt(1));
					model.setUser(UserController.getInstance().user.getId());
					model.setTradeName(c.getString(3));
					model.setGenericName(c.getString(4));
					model.setType(c.getString(5));
					model.setDose(c.getString(6));
					model.setQt(c.getInt(8));
					localHeaMed.add(model);
				} while(c.moveToNext());
			}
			
			c.close();
			return localHeaMed;
	}
	
	public static List<Medication> getHeadMed(int id, SQLiteDatabase db) {
		String sql = String.format(
				"SELECT * FROM %s hm;", 
				"head_med");
		  Cursor c = db.rawQuery(sql, null);
		  if (c.moveToFirst()){
			  do{
				  // Reads columns 0 to 3 by position and labels them head_id, user_id, med_id and
				  // qt, so the labels hold only if the table's columns are in that order.
				  Log.i("Headache", "head_id:" + c.getInt(0) + "user_id:" + c.getInt(1) + "med_id:" + c.getInt(2) + "qt:" + c.getInt(3));
			} while(c.moveToNext());
		}
			c.close();
			return null;
	}
}
