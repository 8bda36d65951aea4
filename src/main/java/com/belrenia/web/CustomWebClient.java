package com.belrenia.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Classe que abre todos os links no próprio WebView
 *
 */
public class CustomWebClient extends WebViewClient {
	
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every link in this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}
}
