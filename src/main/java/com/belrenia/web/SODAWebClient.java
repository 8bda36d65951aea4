/*
 * Mirrors WebView load progress in the shared AlertUtil progress dialog: below 100 it opens the
 * dialog if none is showing or else rewrites its percentage text, and at 100 it dismisses it.
 */
package com.belrenia.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrenia.view.alert.AlertUtil;

/**
 * Webclient usado para exibir ProgressDialog enquanto carrega a página
 * 
 *
 */
public class SODAWebClient extends WebChromeClient {

	private Context context;
	
	public SODAWebClient(Context pContext) {
		this.context = pContext;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		
		super.onProgressChanged(view, newProgress);
		
		// The else branch runs only while the dialog is already showing, e.g. 40 gives
		// "Carregando: 40%".
		if(!AlertUtil.isProgressShowing()
				&& newProgress < 100) {
			AlertUtil.showProgressDialog("Carregando...", context);
		}
		else if(newProgress == 100) {
			AlertUtil.hideProgressDialog();
		} else {
			AlertUtil.updateProgressDialog("Carregando: " + newProgress + "%", context);	
		}
	}
}
