/*
 * Keeps an in-memory list of menstruation entries and syncs them with the server. send creates one
 * remote entry, getMyMenstruations replaces the user's local rows with the server's list, and
 * delete removes an entry remotely and then locally. Requests carry the device id and the token of
 * the user held by UserController. Only one instance exists, since the constructor is private and
 * getInstance creates it on the first call.
 */
package com.belrenia.headache.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.MenstruationFacade;
import com.belrenia.headache.model.Menstruation;
import com.belrenia.util.http.HttpRequestUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenstruationController {
	public List<Menstruation> menstruations;

	private static MenstruationController instance;
	
	private final static String
	URL_CREATE = "https://api.example/api/create_menstruacao/",
	URL_GET_MY = "https://api.example/api/get_menstruacoes/?ios_id=%s&token_key=%s",
	URL_DELETE = "https://api.example/api/delete_menstruacao/?token_key=";


	public static MenstruationController getInstance() {
		if (instance == null)
			instance = new MenstruationController();
		return instance;
	}

	private MenstruationController(){
		menstruations= new ArrayList<Menstruation>();
	}
	
	/**
	 * Skips the add when an equal entry, as judged by Menstruation.equals, is already in the list.
	 */
	public void addMenstruation(Menstruation menstruation){
		if (!menstruations.contains(menstruation))
			menstruations.add(menstruation);
	}
	
	/**
	 * Removes only the first equal entry and ignores one that is missing.
	 */
	public void remMenstruation(Menstruation menstruation){
		int index = menstruations.indexOf(menstruation);
		if (index > -1){
			menstruations.remove(index);
		}
	}
	
	@SuppressWarnings("deprecation")
	public int send(Menstruation menstruation) throws JSONException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		values.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		values.add(new BasicNameValuePair("data", DateFormat.format("yyyy-MM-dd kk:mm",  menstruation.getDate().getTime()).toString()));
		
		String response = null;
		
		// only entries not yet known to the server are sent
		if (menstruation.getRemoteId() == 0)
			response = HttpRequestUtil.postRequest(URL_CREATE, values);

		if (response != null) {
			JSONObject json = new JSONObject(response);
			
			 if (json.getString("status").equals("ok")) {
				return json.getInt("id"); 
			}
		}
		
		return 0;
	}
	
	public int getMyMenstruations(Context context) throws ClientProtocolException, IOException, JSONException, ParseException {
		int len = 0;
		
		String response = HttpRequestUtil.getRequest(String.format(URL_GET_MY, Constants.ANDROID_ID, UserController.getInstance().user.getToken()));
		
		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("ok")) {
				JSONArray jsonA = json.getJSONArray("menstruacoes");

				len = jsonA.length();

				// All local rows of the current user are deleted only after an "ok" reply, so a
				// failed request keeps the old data; an empty server list leaves the user with no
				// local rows.
				MenstruationFacade.deleteMenstruations(UserController.getInstance().user.getId(), context);
				
				for (int i=0; i<len; i++) {
					Menstruation menstruation = new Menstruation(jsonA.getJSONObject(i));
					menstruation.setId((int) MenstruationFacade.insertMenstruation(menstruation, context));
				}
			}
		}
		
		return len;
	}
	
	/**
	 * Returns true only when the server answers "ok", and only then is the local row, found by its
	 * local id, deleted; the remote delete is addressed by the remote id.
	 */
	public boolean delete(Menstruation menstruation, Context context) throws JSONException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();

		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		values.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		values.add(new BasicNameValuePair("id", String.valueOf(menstruation.getRemoteId())));
		values.add(new BasicNameValuePair("app", "dor"));

		String response = HttpRequestUtil.postRequest(
				String.format(URL_DELETE, Constants.ANDROID_ID, UserController.getInstance().user.getToken()), values);

		boolean deleted = true;

		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("ok")) {
				MenstruationFacade.deleteMenstruation(menstruation.getId(), context);
			} else {
				deleted =  false;
			}
		} else {
			deleted =  false;
		}

		return deleted;
	}
}
