/*
 * Static values shared across the app: result codes, alarm extra keys, server URLs, preference
 * keys, an email pattern, and the seed user that HeadacheDBHelper.onCreate writes when the
 * database is first created.
 */
package com.belrenia.headache.core;

public class Constants {

    /**
     * Flag if user is logged or not
     */
    public static boolean LOGGED = false;

    /**
     * Used for log
     */
    public static final String TAG = "Headache";

    /**
     * Returns code
     */
    public static final int FAIL = 0;
    public static final int OK = 1;
    public static final int REFRESH = 2;
    public static final int ZERO = 3;

    public static final int RATING = 4;

    /**
     * Alarm field names
     */
    public static final String ALARM_MSG = "ALARM_MSG";
    public static final String ALARM_DATE = "ALARM_DATE";
    public static final String ALARM_REPEAT = "ALARM_REPEAT";
    public static final String ALARM_ID = "ALARM_ID";

    /**
     * URL information
     */

    public static final String URL_DOMAIN = "http://headache-app.example";
    public static final String URL_INFO = URL_DOMAIN+"/info";
    public static final String URL_IMAGE_RESIZE = URL_DOMAIN+"/utils/image/100x100";
    public static final String URL_IMAGE_RESIZE_FACE = URL_DOMAIN+"/utils/image/300x300";
    /**
     * Format string with five %s slots, filled in order as start, end, ios_id, token_key and l.
     * String.format inserts each argument as given and does no URL encoding.
     */
    public static final String URL_REPORT = URL_DOMAIN+"/api/relatorio/?start=%s&end=%s&ios_id=%s&token_key=%s&l=%s";

    /**
     * Preferences
     */
    public static final String PREF_FIRST_RUN = "first_run";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_LOGGED = "logged";
    public static final String PREF_MSG_SHOWN = "msgShown";

    /**
     * Generic patterns
     */
    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Default User
     */
    public static String DEFAULT_FIRST_NAME = "DEMO";
    /**
     * These are not final, like DEFAULT_FIRST_NAME. HeadacheDBHelper.onCreate reads whatever
     * values they hold at the moment the database is first created.
     */
    public static String DEFAULT_LAST_NAME = "OFFLINE";
    public static String DEFAULT_EMAIL = "offline@headache-app.example";

    /**
     * There is no initializer, so this stays null until something assigns it.
     */
    public static String ANDROID_ID;
}
