package com.belrenia.headache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TimePicker;
import android.widget.EditText;

import com.belrenia.headache.controller.AlarmController;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.controller.MenstruationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.model.Headache;
import com.belrenia.util.http.HttpRequestUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: launches it from SplashActivity, taps views, answers dialogs
 * and waits for its background tasks, against the stand-in backend of stubs/server.
 */
public class AppTester {

    /**
     * The backend process this JVM started. It stays null when a server was already listening.
     */
    private static Process backend;

    /** The controller of the MainActivity that launch opened, e.g. to turn the phone. */
    public static ActivityController<MainActivity> mainController;

    /** Starts the stand-in backend unless one already listens on this machine. */
    public static synchronized void startBackend() throws Exception {
        // Every test calls this. A server already on the port, from an earlier test class or
        // started by hand, is reused.
        if (listening()) {
            return;
        }
        String stubs = System.getProperty("stubs.dir", "stubs");
        // Runs the server from its source file in the java launcher's source-file mode, which
        // needs Java 11 or later on PATH. Its output goes to target/backend.log.
        backend = new ProcessBuilder("java", stubs + "/server/BackendServer.java", stubs + "/server")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        // The process stops when the test JVM exits, not after each test, so later classes reuse
        // it.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        // Up to 300 polls of 100 ms, about 30 seconds.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        assertTrue("backend stand-in did not start", listening());
    }

    private static boolean listening() {
        // Any server accepting on port 443 of this machine counts as running.
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The app keeps its state in singletons, which outlive one test in Robolectric's sandbox. */
    public static void resetApp() {
        Constants.LOGGED = false;
        Constants.ANDROID_ID = null;
        UserController.getInstance().user = null;
        HeadacheController.getInstance().headache = new Headache();
        HeadacheController.getInstance().headaches = null;
        AlarmController.getInstance().current = null;
        MedicationController.getInstance().current = null;
        MenstruationController.getInstance().menstruations = new ArrayList<>();
    }

    public static String newEmail() {
        // Eight characters of a random UUID give a new address on each call, so accounts
        // practically never clash across runs.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Launches the app from its launcher activity and returns the MainActivity it opens. */
    public static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash screen start its next activity. Robolectric
        // does not launch it, so MainActivity is built from the recorded intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        waitFor(() -> current(main) != null);
        return main;
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall time, not looper time, because background tasks run
        // on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first lets results posted back to the main thread land before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /** Waits until the fragment shown is of the given class, and returns it. */
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // A fragment is current before its view exists, so both must hold.
        waitFor(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    public static void click(MainActivity main, int id) {
        View view = main.findViewById(id);
        assertTrue("no view to click", view != null);
        view.performClick();
        // Idling runs whatever the click handler posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest alert dialog once it shows, e.g. an alert that a background task opens. */
    public static AlertDialog alert() {
        // ProgressDialog is an AlertDialog too. Without this exclusion, the spinner of a running
        // task would be returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static CharSequence alertMessage() {
        return shadowOf(alert()).getMessage();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an account on the stand-in backend, as another phone would have. */
    public static String createAccount(String email, String password, String firstName, boolean male) throws Exception {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("email", email));
        values.add(new BasicNameValuePair("name", firstName));
        values.add(new BasicNameValuePair("lastname", "Tester"));
        values.add(new BasicNameValuePair("password", password));
        values.add(new BasicNameValuePair("retype_password", password));
        // "h" when male, otherwise "m".
        values.add(new BasicNameValuePair("sexo", male ? "h" : "m"));
        // JSONObject.getString throws when the reply has no token_key.
        return new JSONObject(HttpRequestUtil.postRequest("https://api.example/api/create_user/", values)).getString("token_key");
    }

    /** Stores a medication of the account on the stand-in backend. */
    public static void createMedication(String token, String tradeName, String dose) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("token_key", token));
        values.add(new BasicNameValuePair("nome_comercial", tradeName));
        values.add(new BasicNameValuePair("nome_generico", tradeName + " generic"));
        values.add(new BasicNameValuePair("tipo", "sintomatico"));
        values.add(new BasicNameValuePair("dose", dose));
        // Fails unless the reply contains "ok".
        assertTrue(HttpRequestUtil.postRequest("https://api.example/api/create_medicamento/", values).contains("ok"));
    }

    public static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen; the app then shows the new-headache screen. */
    public static void login(MainActivity main, String email, String password) {
        shown(main, LoginFragment.class);
        type(main, R.id.et_email, email);
        type(main, R.id.et_pwd, password);
        click(main, R.id.bt_sign_in);
        shown(main, NewHeadacheFragment.class);
    }

    /**
     * A fresh account with one medication, Sumax 50 mg, logged in on a freshly launched app with
     * the disclaimer agreed to.
     */
    public static MainActivity loggedIn(boolean male) throws Exception {
        startBackend();
        String email = newEmail();
        createMedication(createAccount(email, "secret", "Ana", male), "Sumax", "50 mg");
        MainActivity main = launch();
        // The disclaimer is answered only when first_run is missing or true. Otherwise agree would
        // time out waiting for an alert.
        if (PreferenceManager.getDefaultSharedPreferences(main).getBoolean("first_run", true)) {
            agree();
        }
        login(main, email, "secret");
        return main;
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // The latest dialog must also be showing, so one dismissed earlier is not taken.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Sets the date in the date picker that shows, as the user would, and confirms it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        // updateDate alone reaches no listener. Only the positive button delivers the date to the
        // app.
        picker.updateDate(year, month, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets the time in the time picker that shows and confirms it. */
    public static void pickTime(int hour, int minute) {
        // The time picker is found by the TimePicker in its view tree, not by a dialog class.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // TimePicker takes the hour as 0 to 23 whatever the display format.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the first match in child order, or null when none matches.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or cell of a list or grid that it shows, as a finger would. */
    public static View tapItem(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the position must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up at the row's centre runs the list's own touch handling, unlike
        // performItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the click that the list posts after the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    /** Agrees to the first-run disclaimer. */
    public static void agree() {
        // The disclaimer's agree choice is its negative button.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
    }
}
