/*
 * Covers the shared helpers: the info screen's WebView and DateUtil.formatDate. The WebView's page
 * client keeps followed links inside the same WebView. Its progress client shows a progress alert
 * while loading and hides it at 100. The first test starts the backend because the info page is
 * fetched from it.
 */
package com.belrenia.headache;

import static com.belrenia.headache.AppTester.click;
import static com.belrenia.headache.AppTester.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belrenia.util.date.DateUtil;
import com.belrenia.util.http.HttpRequestUtil;
import com.belrenia.view.alert.AlertUtil;
import com.belrenia.web.CustomWebClient;
import com.belrenia.web.SODAWebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SodaLibsTest {

    @Test
    public void infoPageOpensInTheWebViewWithProgress() throws Exception {
        AppTester.resetApp();
        AppTester.startBackend();
        MainActivity main = AppTester.launch();
        AppTester.agree();
        click(main, R.id.iv_menu_left);
        click(main, R.id.tv_info);
        shown(main, InfoFragment.class);

        WebView webView = (WebView) main.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://app.example/info", shadow.getLastLoadedUrl());
        assertTrue(HttpRequestUtil.getRequest(shadow.getLastLoadedUrl()).contains("Headache diary"));

        // Returning true means the client handles the link itself, and it loads the link into the
        // same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/more"));
        assertEquals("https://app.example/more", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof CustomWebClient);

        SODAWebClient progress = (SODAWebClient) shadow.getWebChromeClient();
        // Progress under 100 must show the progress alert; reaching 100 hides it.
        progress.onProgressChanged(webView, 40);
        assertTrue(AlertUtil.isProgressShowing());
        progress.onProgressChanged(webView, 100);
        assertFalse(AlertUtil.isProgressShowing());
    }

    @Test
    public void formatDateGivesDayAndMonthName() {
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, 5);
        // The day is zero-padded to two digits and the month is given as its full name in the test
        // locale.
        assertEquals("05 de March", DateUtil.formatDate(date, org.robolectric.RuntimeEnvironment.getApplication()));
    }
}
