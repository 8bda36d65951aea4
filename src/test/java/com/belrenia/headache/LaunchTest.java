/*
 * Checks start-up from a reset app. The splash screen hands over to MainActivity after its delay.
 * A first run signs in offline user 1 behind a disclaimer dialog, and declining that dialog
 * finishes the activity. The side menu opens and closes, and each menu entry routes to its
 * fragment, both signed out and after logging in. Every test starts from AppTester.resetApp, so
 * the first_run preference and user state begin empty each time.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.agree;
import static com.belrenia.headache.AppTester.alert;
import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.launch;
import static com.belrenia.headache.AppTester.press;
import static com.belrenia.headache.AppTester.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.belrenia.headache.controller.UserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppTester.resetApp();
    }

    @Test
    public void splashOpensMainActivity() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper clock by two seconds so the splash screen's delayed start runs;
        // the test needs that delay to be no longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must end itself once it has started MainActivity.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void firstRunLoadsOfflineUserAndShowsLoginAfterDisclaimer() {
        MainActivity main = launch();
        // The login screen is shown first, before the disclaimer is answered.
        shown(main, LoginFragment.class);
        agree();

        // Without a login, the offline user with id 1 is loaded.
        assertEquals(1, UserController.getInstance().user.getId());
        // The account entries stay hidden while signed out, and the login button keeps its login
        // label.
        assertEquals(View.GONE, main.findViewById(R.id.tv_user).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_username).getVisibility());
        assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.bt_login)).getText().toString());
        assertFalse(main.isFinishing());

        // The preference is written later than the agree click; a missing first_run counts as
        // true, so the wait lasts until false is stored.
        AppTester.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(main).getBoolean("first_run", true));
        // Clears recorded dialogs so getLatestDialog can only see one raised by the clicks below.
        ShadowDialog.reset();
        click(main, R.id.iv_menu_left);
        click(main, R.id.bt_login);
        assertNull("the disclaimer shows until agreed to", ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingFinishesTheApp() {
        MainActivity main = launch();
        // On this dialog the positive button is the one that declines, and it finishes the
        // activity.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuButtonAndBackOpenAndCloseTheMenu() {
        MainActivity main = launch();
        agree();
        assertFalse(main.menu.isMenuShowing());

        click(main, R.id.iv_menu_left);
        assertTrue(main.menu.isMenuShowing());
        click(main, R.id.iv_menu_left);
        assertFalse(main.menu.isMenuShowing());

        // With the menu closed, back opens the menu instead of leaving the app.
        main.onBackPressed();
        assertTrue(main.menu.isMenuShowing());
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        MainActivity main = launch();
        agree();
        // Menu entries and expected screens are paired by index.
        int[] entries = {R.id.tv_headache, R.id.tv_history, R.id.tv_report, R.id.tv_info, R.id.bt_login};
        Class<?>[] screens = {NewHeadacheFragment.class, HistoryFragment.class, ReportFragment.class,
                InfoFragment.class, LoginFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, R.id.iv_menu_left);
            click(main, entries[i]);
            // asSubclass narrows the class to what shown accepts; it throws ClassCastException if
            // an entry is not a support Fragment.
            shown(main, screens[i].asSubclass(android.support.v4.app.Fragment.class));
            assertFalse(main.menu.isMenuShowing());
        }

        // A fresh MainActivity with a signed-in user, whose name must appear in the menu header.
        main = AppTester.loggedIn(false);
        assertEquals("Ana Tester", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        entries = new int[] {R.id.tv_user, R.id.tv_medications, R.id.tv_alarms, R.id.tv_menstruation};
        screens = new Class<?>[] {AccountFragment.class, MedicationFragment.class, AlarmFragment.class,
                MenstruationFragment.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(View.VISIBLE, main.findViewById(entries[i]).getVisibility());
            // These entries are clicked without opening the menu, so the test relies on the menu
            // state that loggedIn leaves and that the entries never close it.
            click(main, entries[i]);
            shown(main, screens[i].asSubclass(android.support.v4.app.Fragment.class));
        }
    }
}
