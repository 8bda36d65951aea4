/*
 * Tests the report screen. A signed-out user sees a prompt that leads to login. A signed-in user
 * picks a date range and gets a report loaded into a WebView. Its URL is built from the dates, the
 * installation id, the token and the language, and the report can be shared through a chooser.
 * touch() sends a single ACTION_UP to the date fields, which the test drives by touch rather than
 * click.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.pickDate;
import static com.belrenia.headache.AppTester.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Installation;
import com.belrenia.util.http.HttpRequestUtil;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() {
        AppTester.resetApp();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void signedOutReportLeadsToLogin() {
        MainActivity main = AppTester.launch();
        AppTester.agree();
        click(main, R.id.tv_report);
        shown(main, ReportFragment.class);
        // Child index 1 of the switcher is the signed-out prompt.
        assertEquals(1, ((ViewSwitcher) main.findViewById(R.id.switcher)).getDisplayedChild());
        click(main, R.id.bt_sign_in);
        shown(main, LoginFragment.class);
    }

    @Test
    public void reportOfTheChosenDatesIsShownAndShared() throws Exception {
        MainActivity main = AppTester.loggedIn(true);
        String token = UserController.getInstance().user.getToken();
        // Posts one headache dated inside March 2026, so the report for that month must include
        // its note.
        HttpRequestUtil.postRequest("https://api.painlog.example/api/create_dor/", Arrays.asList(
                new BasicNameValuePair("token_key", token), new BasicNameValuePair("intensidade", "8"),
                new BasicNameValuePair("horario", "2026-03-10 09:00:00"), new BasicNameValuePair("informacoes", "in range")));
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_report);
        shown(main, ReportFragment.class);

        touch(main.findViewById(R.id.et_report_from));
        pickDate(2026, Calendar.MARCH, 1);
        // The chosen date is shown as day/month/year.
        assertEquals("01/03/2026", ((TextView) main.findViewById(R.id.et_report_from)).getText().toString());
        touch(main.findViewById(R.id.et_report_to));
        pickDate(2026, Calendar.MARCH, 31);
        click(main, R.id.bt_report);
        shown(main, ReportViewFragment.class);

        // In the URL the dates are year-month-day, followed by the installation id, the token and
        // an English language code.
        String url = "https://reports.example/api/relatorio/?start=2026-03-01&end=2026-03-31&ios_id="
                + Installation.id(main) + "&token_key=" + token + "&l=en";
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        // Fetching the same URL must return a report that contains the posted note.
        assertTrue(HttpRequestUtil.getRequest(url).contains("in range"));

        click(main, R.id.bt_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser, whose EXTRA_INTENT holds the SEND intent carrying the URL as
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }
}
