/*
 * Robolectric tests of registration, login, logout, forgotten password and account changes, run
 * against the test backend that AppTester starts. Each test begins from a reset app on the agreed
 * start screen, works the real views through AppTester, then checks the stored User,
 * Constants.LOGGED, the header views and, where needed, the backend itself.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.agree;
import static com.belrenia.headache.AppTester.alertMessage;
import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.createAccount;
import static com.belrenia.headache.AppTester.launch;
import static com.belrenia.headache.AppTester.shown;
import static com.belrenia.headache.AppTester.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.model.User;
import com.belrenia.headache.service.SyncService;
import com.belrenia.util.http.HttpRequestUtil;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The app is reset before the backend starts and the activity launches, so no user or
        // login carries over between tests.
        AppTester.resetApp();
        AppTester.startBackend();
        main = launch();
        agree();
    }

    /**
     * Dismissing the alert after the check lets the next alertMessage read the next alert rather
     * than this one.
     */
    private void expectAlert(int message) {
        assertEquals(main.getString(message), alertMessage().toString());
        AppTester.alert().dismiss();
    }

    @Test
    public void registerChecksInputThenCreatesTheAccountAndLogsIn() {
        click(main, R.id.bt_sign_up);
        shown(main, RegisterFragment.class);
        // A fresh address; replace swaps "@mail." for "@my-mail." only where that text occurs.
        String email = AppTester.newEmail().replace("@mail.", "@my-mail.");

        // The checks run in a fixed order: email format, then empty fields, then matching
        // passwords. Each step fixes only what the one before refused.
        type(main, R.id.et_email, "not-an-email");
        click(main, R.id.bt_sign_up);
        expectAlert(R.string.email_fail);

        type(main, R.id.et_email, email);
        click(main, R.id.bt_sign_up);
        expectAlert(R.string.register_empty_fields);

        type(main, R.id.et_first_name, "Bia");
        type(main, R.id.et_last_name, "Lima");
        type(main, R.id.et_pwd, "pw1");
        type(main, R.id.et_r_pwd, "pw2");
        click(main, R.id.bt_sign_up);
        expectAlert(R.string.pwd_fail);

        type(main, R.id.et_r_pwd, "pw1");
        click(main, R.id.rb_female);
        click(main, R.id.bt_sign_up);
        // On success the app leaves the registration screen for the new-headache screen, with the
        // user saved locally and logged in.
        shown(main, NewHeadacheFragment.class);

        User stored = UserFacade.getUser(email, main);
        assertEquals("Bia", stored.getFirstName());
        assertNotNull(stored.getToken());
        assertFalse(stored.isMale());
        assertTrue(Constants.LOGGED);
        assertEquals("Bia Lima", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        // The female account shows tv_menstruation; the male account in the login test has it
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_menstruation).getVisibility());
        // The backend must accept the new email and password on its login endpoint, which shows
        // the account exists on the server too.
        assertTrue(HttpRequestUtil.postRequest("https://api.example/api/login/", Arrays.asList(
                new BasicNameValuePair("username", email), new BasicNameValuePair("password", "pw1"))).contains("\"ok\""));
    }

    @Test
    public void registeringAnExistingEmailIsRefused() throws Exception {
        String email = AppTester.newEmail();
        // The account exists on the backend before the form is sent, so the second registration is
        // refused and nothing logs in.
        createAccount(email, "pw", "Bia", false);
        click(main, R.id.bt_sign_up);
        shown(main, RegisterFragment.class);
        type(main, R.id.et_email, email);
        type(main, R.id.et_first_name, "Bia");
        type(main, R.id.et_last_name, "Lima");
        type(main, R.id.et_pwd, "pw");
        type(main, R.id.et_r_pwd, "pw");
        click(main, R.id.bt_sign_up);
        expectAlert(R.string.register_fail);
        assertFalse(Constants.LOGGED);
    }

    @Test
    public void loginPullsMedicationsAndStartsSync() throws Exception {
        String email = AppTester.newEmail();
        String token = createAccount(email, "secret", "Caio", true);
        AppTester.createMedication(token, "Neosaldina", "1 tablet");

        type(main, R.id.et_email, email);
        // A wrong password first shows auth_fail and leaves the app logged out.
        type(main, R.id.et_pwd, "wrong");
        click(main, R.id.bt_sign_in);
        expectAlert(R.string.auth_fail);
        assertFalse(Constants.LOGGED);

        AppTester.login(main, email, "secret");
        assertTrue(Constants.LOGGED);
        int userId = UserController.getInstance().user.getId();
        // The token stored locally must equal the one the backend gave when the account was
        // created.
        assertEquals(token, UserFacade.getUser(email, main).getToken());
        // The medication made on the backend before login must already be in the local table for
        // the new user id.
        assertEquals("Neosaldina", MedicationFacade.listMedication(userId, main).get(0).getTradeName());
        // Login must have started SyncService, read as the next service started on the
        // application.
        assertEquals(SyncService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.tv_menstruation).getVisibility());
        assertEquals(main.getString(R.string.logout), ((TextView) main.findViewById(R.id.bt_login)).getText().toString());
    }

    @Test
    public void forgotPasswordTellsKnownFromUnknownEmail() throws Exception {
        String email = AppTester.newEmail();
        createAccount(email, "pw", "Dani", false);
        click(main, R.id.tv_forgot_pwd);
        shown(main, ForgotPwdFragment.class);

        type(main, R.id.et_email_forgot, "nobody@mail.example");
        click(main, R.id.bt_send);
        expectAlert(R.string.forgot_pwd_fail);

        type(main, R.id.et_email_forgot, email);
        click(main, R.id.bt_send);
        expectAlert(R.string.forgot_pwd_success);
        shown(main, LoginFragment.class);
    }

    @Test
    public void logoutReturnsToTheOfflineUser() throws Exception {
        // AppTester gives an activity that is already logged in; the account first name is "Ana",
        // as checked further down.
        main = AppTester.loggedIn(true);
        click(main, R.id.bt_login);
        shown(main, LoginFragment.class);

        assertFalse(Constants.LOGGED);
        // After logout the current user is the offline user, with local id 1.
        assertEquals(1, UserController.getInstance().user.getId());
        assertEquals(View.GONE, main.findViewById(R.id.tv_user).getVisibility());
        assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.bt_login)).getText().toString());
    }

    @Test
    public void accountChangesNameAndPassword() throws Exception {
        main = AppTester.loggedIn(true);
        String email = UserController.getInstance().user.getEmail();
        click(main, R.id.tv_user);
        shown(main, AccountFragment.class);
        assertEquals("Ana", ((TextView) main.findViewById(R.id.et_first_name)).getText().toString());

        type(main, R.id.et_first_name, "Joana");
        // The new password is typed twice with different values first, so pwd_fail shows before
        // anything is saved.
        type(main, R.id.et_pwd, "new1");
        type(main, R.id.et_r_pwd, "new2");
        click(main, R.id.bt_sign_up);
        expectAlert(R.string.pwd_fail);

        type(main, R.id.et_r_pwd, "new1");
        click(main, R.id.bt_sign_up);
        shown(main, NewHeadacheFragment.class);
        assertEquals("Joana", UserFacade.getUser(email, main).getFirstName());
        assertEquals("Joana Tester", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        // The backend login must work with the new password and return the new name, which shows
        // both changes reached the server.
        assertTrue(HttpRequestUtil.postRequest("https://api.example/api/login/", Arrays.asList(
                new BasicNameValuePair("username", email), new BasicNameValuePair("password", "new1"))).contains("Joana"));
    }

    @Test
    public void turningThePhoneWhileTheAccountUpdateRunsStoresTheNames() throws Exception {
        main = AppTester.loggedIn(true);
        String email = UserController.getInstance().user.getEmail();
        click(main, R.id.tv_user);
        shown(main, AccountFragment.class);
        type(main, R.id.et_first_name, "Rita");

        // performClick starts the update directly, and the rotation below then recreates the
        // activity while that update is still running.
        main.findViewById(R.id.bt_sign_up).performClick();
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // get() returns the recreated activity; main must be reassigned so the checks below read
        // its views and not the old one's.
        main = AppTester.mainController.configurationChange(turned).get();
        // Waits until the new name is stored locally, which shows the update survived the
        // rotation.
        AppTester.waitFor(() -> "Rita".equals(UserFacade.getUser(email, main).getFirstName()));
        Thread.sleep(300);
        // The sleep leaves time for work to reach the main thread; idling the main looper then
        // runs it, so the header shows the stored name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rita Tester", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }
}
