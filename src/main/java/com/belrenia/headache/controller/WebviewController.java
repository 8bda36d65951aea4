/*
 * Holds a URL and a report flag in one lazily created shared instance.
 */
package com.belrenia.headache.controller;

public class WebviewController {
	public String url;
	
	public boolean isReport = false;
	
	private static WebviewController instance;
	
	public static WebviewController getInstance(){
		if (instance == null)
			instance = new WebviewController();
		
		return instance;
	}
}
