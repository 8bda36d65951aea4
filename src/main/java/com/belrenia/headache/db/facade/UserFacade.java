/*
 * Saves the signed-in user's profile locally and loads it back by email. On insert it also marks
 * the session as logged in through Constants.LOGGED, UserController and the default
 * SharedPreferences.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.User;

public class UserFacade {
	/**
	 * If the insert fails, the existing row whose email matches is overwritten instead, and
	 * newRowId then holds the count of rows updated rather than a row id. The user is then
	 * reloaded from the table so that UserController holds the stored _id.
	 */
	public static long insertUser(User model, Context context) {
		if (context == null) {
			return -1;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("first_name", model.getFirstName());
		values.put("last_name", model.getLastName());
		values.put("email", model.getEmail());
		values.put("sex", model.isMale());
		values.put("token", model.getToken());
		
		long newRowId = db.insert("user", null, values);
		
		// Insert failed: update the existing user with the same email
		if(newRowId < 0){
			String selection = "email" + " LIKE ?";
			newRowId = db.update("user",
					values,
					selection,
					new String[] {String.valueOf(model.getEmail())});
		}
		// Closed before getUser, which opens its own connection.
		db.close();
		UserController.getInstance().user = getUser(model.getEmail(), context);
		Constants.LOGGED = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("logged", true);
		edit.putString("email", model.getEmail());
		edit.putBoolean("msgShown", true);
		// commit writes the preferences synchronously before returning.
		edit.commit();
		return newRowId;
	}
	
	/**
	 * LIKE with no wildcard matches the email case-insensitively for ASCII letters. Only the first
	 * row is mapped, with columns read by position 0 to 5, and a sex value of 1 means male.
	 * Returns null for a null context or no match.
	 */
	public static User getUser(String email, Context context) {
		if (context == null) {
			return null;
		}
		SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();
		Cursor c = db.query("user", 
				null, 
				"email" + " LIKE ?", 
				new String[] {String.valueOf(email)}, 
				null, 
				null, 
				null);
		User user = null;
		if (c.moveToFirst()){
			user = new User();
			user.setId(c.getInt(0));
			user.setFirstName(c.getString(1));
			user.setLastName(c.getString(2));
			user.setEmail(c.getString(3));
			user.setMale(c.getInt(4) == 1);
			user.setToken(c.getString(5));
		}
		c.close();
		db.close();
		return user;
	}
}
