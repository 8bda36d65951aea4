/*
 * Shows an information page in a WebView with JavaScript switched on, with page and browser events
 * handled by CustomWebClient and SODAWebClient.
 */
package com.belrenia.headache;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.web.CustomWebClient;
import com.belrenia.web.SODAWebClient;

public class InfoFragment extends SODAFragment {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new CustomWebClient());
        webView.setWebChromeClient(new SODAWebClient(getActivity()));
        // The SuppressLint annotation on the method covers this setting for lint.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("https://app.example/info");

        return view;
    }
}
