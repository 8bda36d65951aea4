/*
 * Static helpers that each send one HTTP request through the Apache HttpClient, using a new
 * DefaultHttpClient for every call, and return the response body as a String. They differ in error
 * handling. The GET and multipart POST pass protocol and I/O errors to the caller, while the form
 * POST logs any exception and returns null.
 */
package com.belrenia.util.http;

import android.util.Log;

import com.belrenia.util.Constants;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestUtil {
	
	/**
	 * The status code is not checked: the body of any response is returned, decoded as UTF-8.
	 */
	public static String getRequest(String url) throws ClientProtocolException, IOException {
		Log.i(Constants.TAG, "GET: " + url);

        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        HttpResponse response = client.execute(request);

		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
	
	/**
	 * With null pairs the POST is sent with no body. The pairs are form-encoded as UTF-8, and the
	 * reply is decoded with EntityUtils' default charset handling.
	 */
	public static String postRequest(String url, List<NameValuePair> nameValuePairs) {
        String response = null;

		try {
			Log.i(Constants.TAG, url);

			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);

            if (nameValuePairs != null) {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                request.setEntity(entity);
            }

			HttpResponse httpResponse = client.execute(request);
			response = EntityUtils.toString(httpResponse.getEntity());

			Log.i(Constants.TAG, response);
		} catch (Exception e) {
			Log.e(Constants.TAG, e.getMessage(), e);
			response = null;
		}

		return response;
	}
	
	/**
	 * BasicResponseHandler throws HttpResponseException for a status of 300 or above and otherwise
	 * returns the body as a String.
	 */
	public static String postRequest(String url, MultipartEntity entity) throws HttpResponseException, ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setEntity(entity);

		BasicResponseHandler responseHandler = new BasicResponseHandler();

		String response = null;

        System.gc();
		response = responseHandler.handleResponse(httpclient.execute(httppost));

		return response;
	}
}
