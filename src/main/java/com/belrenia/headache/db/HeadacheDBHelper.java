/*
 * Creates and seeds the app's local SQLite database through SQLiteOpenHelper. The static CREATE_*
 * strings are built once, at class load, by formatting DatabaseContract names into CREATE TABLE
 * statements. onCreate runs those statements, inserts a default offline user and publishes it on
 * UserController, then fills five lookup tables from string-array resources. Android calls
 * onCreate only when the database file has no schema yet, on the first getReadableDatabase or
 * getWritableDatabase call, so this seeding happens once for each new database file.
 */
package com.belrenia.headache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.belrenia.headache.R;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.model.User;

public class HeadacheDBHelper extends SQLiteOpenHelper {

    /**
     * DB_NAME is the file name in the app's database directory. DB_VERSION is compared with the
     * version stored in that file, and raising it is what makes SQLiteOpenHelper call onUpgrade on
     * an existing file instead of onCreate.
     */
    private static final String DB_NAME = "headache";
    private static final int DB_VERSION = 1;
    /**
     * Kept because onCreate needs it to read the string-array resources, and onCreate runs later
     * than the constructor, on the first database open.
     */
    private Context mContext;
    /**
     * Email is declared UNIQUE, so inserting a user whose email already exists makes insert return
     * -1 rather than add a row. The token stays null for the seeded user because onCreate never
     * puts it.
     */
    public static final String CREATE_USER = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                            "%s TEXT, %s TEXT, %s TEXT UNIQUE, %s INTEGER, %s TEXT);",
            DatabaseContract.User.TABLE_NAME,
            DatabaseContract.User._ID,
            DatabaseContract.User.COLUMN_FIRST_NAME,
            DatabaseContract.User.COLUMN_LAST_NAME,
            DatabaseContract.User.COLUMN_EMAIL,
            DatabaseContract.User.COLUMN_SEX,
            DatabaseContract.User.COLUMN_TOKEN);

    public static final String CREATE_MENSTRUATION = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                                   "%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER);UNIQUE (%s) ON CONFLICT REPLACE);",
            DatabaseContract.Menstruation.TABLE_NAME,
            DatabaseContract.Menstruation._ID,
            DatabaseContract.Menstruation.COLUMN_REM_ID,
            DatabaseContract.Menstruation.COLUMN_USER,
            DatabaseContract.Menstruation.COLUMN_DATE,
            DatabaseContract.Menstruation.COLUMN_SYNC,
            DatabaseContract.Menstruation.COLUMN_DELETED,
            DatabaseContract.Menstruation.COLUMN_REM_ID);

    /**
     * The format has one %s per argument: the table name, _id, then eight INTEGER alarm columns.
     * The column order in the string must stay in step with the argument order below.
     */
    public static final String CREATE_ALARM = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                                            "%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, " +
                                                            "%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.Alarm.TABLE_NAME,
            DatabaseContract.Alarm._ID,
            DatabaseContract.Alarm.COLUMN_REM_ID,
            DatabaseContract.Alarm.COLUMN_USER,
            DatabaseContract.Alarm.COLUMN_MED,
            DatabaseContract.Alarm.COLUMN_DATE,
            DatabaseContract.Alarm.COLUMN_REPEAT,
            DatabaseContract.Alarm.COLUMN_STATUS,
            DatabaseContract.Alarm.COLUMN_SYNC,
            DatabaseContract.Alarm.COLUMN_DELETED);

    /**
     * The nine columns after _id are all INTEGER except notes, which is TEXT. Placeholder order
     * matches the argument list, so adding a column means editing both.
     */
    public static final String CREATE_HEADACHE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                                               "%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, " +
                                                               "%s TEXT, %s INTEGER, %s INTEGER);",
            DatabaseContract.Headache.TABLE_NAME,
            DatabaseContract.Headache._ID,
            DatabaseContract.Headache.COLUMN_REM_ID,
            DatabaseContract.Headache.COLUMN_USER,
            DatabaseContract.Headache.COLUMN_INTENSITY,
            DatabaseContract.Headache.COLUMN_START_TIME,
            DatabaseContract.Headache.COLUMN_END_TIME,
            DatabaseContract.Headache.COLUMN_SEEKED_MED,
            DatabaseContract.Headache.COLUMN_NOTES,
            DatabaseContract.Headache.COLUMN_SYNC,
            DatabaseContract.Headache.COLUMN_DELETED);

    /**
     * This lookup-table shape is shared with CREATE_LOCATION_PAIN, CREATE_SYMPTOM, CREATE_TRIGGER
     * and CREATE_DISABILITY: an autoincrement _id and a TEXT name. The name column is the one that
     * inserQuery in onCreate names literally.
     */
    public static final String CREATE_QUALITY_PAIN = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT);",
            DatabaseContract.QualityPain.TABLE_NAME,
            DatabaseContract.QualityPain._ID,
            DatabaseContract.QualityPain.COLUMN_NAME);

    /**
     * Every head_* statement except CREATE_HEAD_MED has this link-table shape: three INTEGER
     * columns with no primary key or uniqueness. As a result, the same triple can be stored more
     * than once.
     */
    public static final String CREATE_HEAD_QUA = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.HeadacheQualityPain.TABLE_NAME,
            DatabaseContract.HeadacheQualityPain.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheQualityPain.COLUMN_REL_ID,
            DatabaseContract.HeadacheQualityPain.COLUMN_USER_ID);

    public static final String CREATE_LOCATION_PAIN = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT);",
            DatabaseContract.LocationPain.TABLE_NAME,
            DatabaseContract.LocationPain._ID,
            DatabaseContract.LocationPain.COLUMN_NAME);

    public static final String CREATE_HEAD_LOC = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.HeadLocationPain.TABLE_NAME,
            DatabaseContract.HeadLocationPain.COLUMN_HEAD_ID,
            DatabaseContract.HeadLocationPain.COLUMN_REL_ID,
            DatabaseContract.HeadLocationPain.COLUMN_USER_ID);

    public static final String CREATE_SYMPTOM = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT);",
            DatabaseContract.Symptom.TABLE_NAME,
            DatabaseContract.Symptom._ID,
            DatabaseContract.Symptom.COLUMN_NAME);

    public static final String CREATE_HEAD_SYM = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.HeadacheSymptom.TABLE_NAME,
            DatabaseContract.HeadacheSymptom.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheSymptom.COLUMN_REL_ID,
            DatabaseContract.HeadacheSymptom.COLUMN_USER_ID);

    /**
     * The key column is Medication.COLUMN_ID. The comercial, generic, type and dose columns are
     * TEXT, while rem_id, user_id, sync and del are INTEGER.
     */
    public static final String CREATE_MEDICATION = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                                                 "%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER);",
            DatabaseContract.Medication.TABLE_NAME,
            DatabaseContract.Medication.COLUMN_ID,
            DatabaseContract.Medication.COLUMN_REM_ID,
            DatabaseContract.Medication.COLUMN_USER_ID,
            DatabaseContract.Medication.COLUMN_COMERCIAL_NAME,
            DatabaseContract.Medication.COLUMN_GENERIC_NAME,
            DatabaseContract.Medication.COLUMN_TYPE,
            DatabaseContract.Medication.COLUMN_DOSE,
            DatabaseContract.Medication.COLUMN_SYNC,
            DatabaseContract.Medication.COLUMN_DELETED);

    /**
     * The last three %s slots fill the PRIMARY KEY clause with head_id, user_id and med_id, quoted
     * as identifiers. A second row for the same headache, user and medication therefore fails on a
     * plain insert.
     */
    public static final String CREATE_HEAD_MED = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER," +
                                                                "PRIMARY KEY (\"%s\", \"%s\", \"%s\"));",
            DatabaseContract.HeadacheMedication.TABLE_NAME,
            DatabaseContract.HeadacheMedication.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheMedication.COLUMN_USER_ID,
            DatabaseContract.HeadacheMedication.COLUMN_MED_ID,
            DatabaseContract.HeadacheMedication.COLUMN_QT,
            DatabaseContract.HeadacheMedication.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheMedication.COLUMN_USER_ID,
            DatabaseContract.HeadacheMedication.COLUMN_MED_ID);

    public static final String CREATE_TRIGGER = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT);",
            DatabaseContract.Trigger.TABLE_NAME,
            DatabaseContract.Trigger._ID,
            DatabaseContract.Trigger.COLUMN_NAME);

    public static final String CREATE_HEAD_TRG = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.HeadacheTrigger.TABLE_NAME,
            DatabaseContract.HeadacheTrigger.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheTrigger.COLUMN_REL_ID,
            DatabaseContract.HeadacheTrigger.COLUMN_USER_ID);

    public static final String CREATE_DISABILITY = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT);",
            DatabaseContract.Disability.TABLE_NAME,
            DatabaseContract.Disability._ID,
            DatabaseContract.Disability.COLUMN_NAME);

    public static final String CREATE_HEAD_DIS = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER);",
            DatabaseContract.HeadacheDisability.TABLE_NAME,
            DatabaseContract.HeadacheDisability.COLUMN_HEAD_ID,
            DatabaseContract.HeadacheDisability.COLUMN_REL_ID,
            DatabaseContract.HeadacheDisability.COLUMN_USER_ID);

    /**
     * A null CursorFactory makes SQLiteOpenHelper use its default cursors. The constructor only
     * records the settings and does not open or create the database itself.
     */
    public HeadacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * This is called with the database already open for writing. The CREATE statements use IF NOT
     * EXISTS and declare no foreign keys, so their order here does not affect whether they
     * succeed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_USER);
        db.execSQL(CREATE_HEADACHE);
        db.execSQL(CREATE_MENSTRUATION);
        db.execSQL(CREATE_ALARM);
        db.execSQL(CREATE_QUALITY_PAIN);
        db.execSQL(CREATE_HEAD_QUA);
        db.execSQL(CREATE_LOCATION_PAIN);
        db.execSQL(CREATE_HEAD_LOC);
        db.execSQL(CREATE_SYMPTOM);
        db.execSQL(CREATE_HEAD_SYM);
        db.execSQL(CREATE_MEDICATION);
        db.execSQL(CREATE_HEAD_MED);
        db.execSQL(CREATE_TRIGGER);
        db.execSQL(CREATE_HEAD_TRG);
        db.execSQL(CREATE_DISABILITY);
        db.execSQL(CREATE_HEAD_DIS);

        // Create default user
        User user = new User();
        // The seed user takes its names and email from the Constants defaults, with isMale set to
        // true. These values are read at call time, so any earlier reassignment of the DEFAULT_*
        // fields changes what gets stored.
        user.setFirstName(Constants.DEFAULT_FIRST_NAME);
        user.setLastName(Constants.DEFAULT_LAST_NAME);
        user.setEmail(Constants.DEFAULT_EMAIL);
        user.setMale(true);

        ContentValues uValues = new ContentValues();
        uValues.put(DatabaseContract.User.COLUMN_FIRST_NAME, user.getFirstName());
        uValues.put(DatabaseContract.User.COLUMN_LAST_NAME, user.getLastName());
        uValues.put(DatabaseContract.User.COLUMN_EMAIL, user.getEmail());
        // put receives the Boolean from isMale, and SQLite stores true as 1 in the INTEGER sex
        // column.
        uValues.put(DatabaseContract.User.COLUMN_SEX, user.isMale());
        // insert returns the new row id, which is 1 in this fresh AUTOINCREMENT table, or -1 on
        // failure. The value is cast to int before it is stored on the User object.
        long userId = db.insert(DatabaseContract.User.TABLE_NAME, null, uValues);
        user.setId((int)userId);
        // Assigning the user to the UserController singleton means code that reads it after the
        // first database open can see this offline user.
        UserController.getInstance().user = user;

        // Only the table name is formatted into the query. Each entry's text is bound to the ?
        // parameter, so quotes or other characters in the resource strings need no escaping.
        String inserQuery = "INSERT INTO %s (name) VALUES (?)";
        // values and len are reused for all five lookup tables. An empty array skips the loop,
        // leaving its table empty, but the transaction still commits.
        String[] values = mContext.getResources().getStringArray(R.array.quality_pain_array);
        int len = values.length;

        // Each table's inserts share one transaction and are written in a single commit.
        // setTransactionSuccessful must come before endTransaction, or endTransaction rolls the
        // batch back.
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement(String.format(inserQuery, DatabaseContract.QualityPain.TABLE_NAME));
        for (int i = 0; i < len; i++) {
            // Rebinding index 1 replaces the previous value, so one compiled statement serves
            // every entry. Ids follow array order: a three-entry array gives rows 1, 2 and 3.
            insert.bindString(1, values[i]);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // The statement is closed before a new one is compiled into the same variable for the next
        // table.
        insert.close();

        db.beginTransaction();
        values = mContext.getResources().getStringArray(R.array.location_pain_array);
        len = values.length;
        insert = db.compileStatement(String.format(inserQuery, DatabaseContract.LocationPain.TABLE_NAME));
        for (int i = 0; i < len;  i++) {
            insert.bindString(1, values[i]);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        insert.close();

        db.beginTransaction();
        values = mContext.getResources().getStringArray(R.array.symptoms_array);
        len = values.length;
        insert = db.compileStatement(String.format(inserQuery, DatabaseContract.Symptom.TABLE_NAME));
        for (int i = 0; i < len;  i++) {
            insert.bindString(1, values[i]);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        insert.close();

        db.beginTransaction();
        values = mContext.getResources().getStringArray(R.array.triggers_array);
        len = values.length;
        insert = db.compileStatement(String.format(inserQuery, DatabaseContract.Trigger.TABLE_NAME));
        for (int i = 0; i < len;  i++) {
            insert.bindString(1, values[i]);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        insert.close();

        // This is the last lookup table. Its rows are committed by the same success-then-end
        // sequence, and onCreate returns once this final statement is closed.
        db.beginTransaction();
        values = mContext.getResources().getStringArray(R.array.disability_array);
        len = values.length;
        insert = db.compileStatement(String.format(inserQuery, DatabaseContract.Disability.TABLE_NAME));
        for (int i = 0; i < len;  i++) {
            insert.bindString(1, values[i]);
            insert.executeInsert();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        insert.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
