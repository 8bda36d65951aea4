/*
 * Reads and writes simple id/name lookup tables named by the caller, and links lookup entries to a
 * headache in a join table. The first three methods each open and close their own database through
 * HeadacheDBHelper, while insertHeadacheBaseModel works inside a database the caller already holds
 * and leaves it open.
 */
package com.belrenia.headache.db.facade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.HeadacheDBHelper;
import com.belrenia.headache.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class BaseModelFacade {

    /**
     * Reads every row of the named table, taking the id from column 0 and the name from column 1
     * by position, so the table's first two columns must be in that order.
     */
    public static ArrayList<BaseModel> getBaseModel(String table, Context context) {
        ArrayList<BaseModel> baseModel;
        if (context == null) {
            baseModel = new ArrayList<>();
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query(table, null, null, null, null, null, null);

            baseModel = new ArrayList<>();

            if (c.moveToFirst()) {
                do {

                    BaseModel baseModelAux = new BaseModel();
                    baseModelAux.setId(c.getInt(0));
                    baseModelAux.setName(c.getString(1));
                    baseModel.add(baseModelAux);

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }

        return baseModel;
    }

    /**
     * Returns null when nothing matches but an empty BaseModel when the context is null; name is
     * bound as a LIKE pattern, so % and _ in it act as wildcards and ASCII letters match
     * regardless of case, and the last matching row wins.
     */
    public static BaseModel getBaseModelByName(String table, String name, Context context) {
        BaseModel baseModel;
        if (context == null) {
            baseModel = new BaseModel();
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getReadableDatabase();

            Cursor c = db.query(table, null, "name" + " LIKE ?", new String[] {String.valueOf(name)}, null, null, null);

            baseModel = null;

            if (c.moveToFirst()) {
                do {

                    BaseModel baseModelAux = new BaseModel();
                    baseModelAux.setId(c.getInt(0));
                    baseModelAux.setName(c.getString(1));
                    baseModel = baseModelAux;

                } while (c.moveToNext());

            }

            c.close();
            db.close();
        }

        return baseModel;
    }

    /**
     * Adds a row with only the name column set and returns the new row id, or -1 on failure or a
     * null context.
     */
    public static long insertBaseModel(String table, String name, Context context) {
        long result;

        if (context == null) {
            result = -1;
        } else {
            SQLiteDatabase db = new HeadacheDBHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("name", name);

            result = db.insert(table, null, values);
            db.close();
        }

        return result;
    }

    /**
     * Inserts one join row per model with head_id, rel_id and the current user's id inside one
     * transaction, so the batch is committed together; the caller owns db and closes it.
     */
    public static void insertHeadacheBaseModel(long headacheId, List<BaseModel> baseModels, String table, SQLiteDatabase db) {
        int len = baseModels.size();

        db.beginTransaction();
        for (int i = 0; i < len; i++) {
            ContentValues values = new ContentValues();

            values.put("head_id", headacheId);
            values.put("rel_id", baseModels.get(i).getId());
            values.put("user_id", UserController.getInstance().user.getId());

            db.insert(table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
