/*
 * Names every table and column of the local SQLite schema as string constants. HeadacheDBHelper
 * formats these into its CREATE TABLE statements and uses them as ContentValues keys. Each nested
 * class is abstract and holds only constants, and every one implements BaseColumns, which supplies
 * the _id and _count names. The single-name lookup tables and most head_* link tables also
 * implement BaseModel, so they share one set of column names instead of declaring their own.
 */
package com.belrenia.headache.db;

import android.provider.BaseColumns;

public class DatabaseContract {

    /**
     * Interfaces
     */
    public interface BaseModel {

        /**
         * Fields in an interface are implicitly public static final. Lookup tables use only
         * COLUMN_NAME beside _id. The head_* link tables use head_id, rel_id and user_id and never
         * use COLUMN_NAME.
         */
        String COLUMN_USER_ID = "user_id";
        String COLUMN_HEAD_ID = "head_id";
        String COLUMN_REL_ID = "rel_id";
        String COLUMN_NAME = "name";
    }

    /**
     * User
     */
    public static abstract class User implements BaseColumns {

        /**
         * CREATE_USER in HeadacheDBHelper marks COLUMN_EMAIL as UNIQUE, so no two rows can share
         * an email. The _id column comes from BaseColumns.
         */
        public static final String TABLE_NAME = "user";

        public static final String COLUMN_FIRST_NAME = "first_name";
        public static final String COLUMN_LAST_NAME = "last_name";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_SEX = "sex";
        public static final String COLUMN_TOKEN = "token";
    }

    /**
     * Alarm
     */
    public static abstract class Alarm implements BaseColumns {

        /**
         * Alarm, Headache, Menstruation and Medication each declare their own rem_id, sync and del
         * columns rather than getting them from BaseModel. The helper creates all three as INTEGER
         * in every one of these tables.
         */
        public static final String TABLE_NAME = "alarm";

        public static final String COLUMN_REM_ID = "rem_id";
        /**
         * This has the same text as BaseModel.COLUMN_USER_ID, so either constant names the same
         * column.
         */
        public static final String COLUMN_USER = "user_id";
        public static final String COLUMN_MED = "med_id";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_REPEAT = "repeat";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_SYNC = "sync";
        public static final String COLUMN_DELETED = "del";
    }

    /**
     * Headache
     */
    public static abstract class Headache implements BaseColumns {

        public static final String TABLE_NAME = "headache";

        public static final String COLUMN_REM_ID = "rem_id";
        public static final String COLUMN_USER = "user_id";
        public static final String COLUMN_INTENSITY = "intensity";
        /**
         * The helper creates the start and end columns with INTEGER affinity, next to the other
         * numeric headache fields.
         */
        public static final String COLUMN_START_TIME = "time_start";
        public static final String COLUMN_END_TIME = "time_end";
        public static final String COLUMN_SEEKED_MED = "seeked_med";
        public static final String COLUMN_NOTES = "notes";
        public static final String COLUMN_SYNC = "sync";
        public static final String COLUMN_DELETED= "del";
    }

    /**
     * Menstruation
     */
    public static abstract class Menstruation implements BaseColumns {

        public static final String TABLE_NAME = "menstruation";

        public static final String COLUMN_REM_ID = "rem_id";
        public static final String COLUMN_USER = "user_id";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_SYNC = "sync";
        public static final String COLUMN_DELETED = "del";
    }

    /**
     * Quality Pain
     */
    public static abstract class QualityPain implements BaseColumns, BaseModel {

        /**
         * QualityPain, LocationPain, Symptom, Trigger and Disability are lookup tables. onCreate
         * fills each one from a string-array resource, one row per entry.
         */
        public static final String TABLE_NAME = "quality_pain";
    }

    /**
     * Headache Quality Pain
     */
    public static abstract class HeadacheQualityPain implements BaseColumns, BaseModel {

        /**
         * Only the table name is declared here and the column names come from BaseModel. The
         * helper creates head_id, rel_id and user_id with no key, so duplicate rows are allowed.
         */
        public static final String TABLE_NAME = "head_qua";
    }

    /**
     * Location Pain
     */
    public static abstract class LocationPain implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "location_pain";
    }

    /**
     * Headache Location Pain
     */

    public static abstract class HeadLocationPain implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "head_loc";
    }

    /**
     * Symptoms
     */
    public static abstract class Symptom implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "symptom";
    }

    /**
     * Headache symptoms
     */
    public static abstract class HeadacheSymptom implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "head_sym";
    }

    /**
     * Medication
     */
    public static abstract class Medication implements BaseColumns {

        public static final String TABLE_NAME = "medication";

        /**
         * This equals BaseColumns._ID, which Medication also inherits. The helper uses this
         * constant when it creates the table's key column.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_REM_ID = "rem_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_COMERCIAL_NAME = "comercial";
        public static final String COLUMN_GENERIC_NAME = "generic";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DOSE = "dose";
        public static final String COLUMN_SYNC = "sync";
        public static final String COLUMN_DELETED= "del";
    }

    /**
     * Headache Medication
     */
    public static abstract class HeadacheMedication implements BaseColumns {

        public static final String TABLE_NAME = "head_med";

        public static final String COLUMN_HEAD_ID = "head_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_MED_ID = "med_id";
        /**
         * HeadacheMedication does not implement BaseModel and defines its own columns. The helper
         * makes head_id, user_id and med_id a composite primary key, which leaves qt as the only
         * non-key column.
         */
        public static final String COLUMN_QT = "qt";
    }

    /**
     * Trigger
     */
    public static abstract class Trigger implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "trigger";
    }

    /**
     * Headache Triggers
     */
    public static abstract class HeadacheTrigger implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "head_trg";
    }

    /**
     * Disability
     */
    public static abstract class Disability implements BaseColumns, BaseModel{

        public static final String TABLE_NAME = "disability";
    }

    /**
     * Headache Disability
     */
    public static abstract class HeadacheDisability implements BaseColumns, BaseModel {

        public static final String TABLE_NAME = "head_dis";
    }
}
