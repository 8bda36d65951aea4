/*
 * Talks to the remote medication endpoints. getAll fills the shared suggestion list, and
 * getMyMedications mirrors the user's medications into the local database through
 * MedicationFacade. saveMedication and updateMedication each post one record. Every request
 * carries the device id from Constants and the token of the user cached in UserController, so that
 * user must be set before any call. Each method parses a JSON reply whose "status" must equal
 * "ok", and it reports failure as 0 rather than by throwing.
 */
package com.belrenia.headache.controller;

import android.content.Context;
import android.util.Log;

import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;
import com.belrenia.util.http.HttpRequestUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationController {
	
	public List<Medication> myMedications;
	public List<Medication> suggestedMedications;
	
	public Medication current;
	
	/**
	 * The three templated URLs take the device id and then the token through String.format;
	 * URL_CREATE has none because those values go in the POST body.
	 */
	private final String 
	URL_GET_ALL = "https://api.example/api/get_all_medicamentos/?ios_id=%s&token_key=%s",
	URL_GET_MY = "https://api.example/api/get_medicamentos/?ios_id=%s&token_key=%s",
	URL_CREATE = "https://api.example/api/create_medicamento/",
	URL_UPDATE = "https://api.example/api/edit_medicamento/?ios_id=%s&token_key=%s";

	private static MedicationController instance;
	/**
	 * Creates one shared instance lazily on the first call; the public constructor still lets
	 * callers build separate ones.
	 */
	public static MedicationController getInstance() {
		if (instance == null)
			instance = new MedicationController();
		return instance;
	}

	public MedicationController(){}
	
	/**
	 * Returns the number of entries in "data"; on a null response or a non-ok status it returns 0
	 * and leaves suggestedMedications untouched.
	 */
	public int getAll() throws ClientProtocolException, IOException, JSONException {
		int len = 0;
		String
		url = String.format(URL_GET_ALL, Constants.ANDROID_ID, UserController.getInstance().user.getToken());
		// the token stays out of the log
		Log.i("Headache", URL_GET_ALL);
		
		String response = HttpRequestUtil.getRequest(url);
		
		if (response != null) {
			JSONObject json = new JSONObject(response);
			
			if (json.getString("status").equals("ok")) {
				JSONArray jsonA = json.getJSONArray("data");
				
				len = jsonA.length();
				
				// The list is created on first use and emptied on each call, so a reply with three
				// entries leaves exactly three Medication objects and returns 3, instead of
				// appending to the previous set.
				if (suggestedMedications == null)
					suggestedMedications = new ArrayList<Medication>();
				suggestedMedications.clear();
				
				for (int i=0; i<len; i++) {
					suggestedMedications.add(new Medication(jsonA.getJSONObject(i)));
				}
			}
		}
		return len;
	}

	/**
	 * Upserts each server record into the local table by remote id and returns how many were
	 * received; local rows that are absent from the reply are not touched.
	 */
	public int getMyMedications(Context context) throws ClientProtocolException, IOException, JSONException {
		int len = 0;
		
		String response = HttpRequestUtil.getRequest(String.format(URL_GET_MY, Constants.ANDROID_ID, UserController.getInstance().user.getToken()));
		
		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("ok")) {
				JSONArray jsonA = json.getJSONArray("data");

				len = jsonA.length();

				for (int i=0; i<len; i++) {
					Medication medication = new Medication(jsonA.getJSONObject(i));
					
					// A result of 0 means no local row has this remote id, so the record is
					// inserted and takes the new row id; otherwise it reuses the existing id and
					// overwrites that row.
					int tempMedication = MedicationFacade.getMedicationId(medication.getRemoteId(), context);
					
					if (tempMedication == 0){
						medication.setId((int) MedicationFacade.insertMedication(medication, context));
					} else {
						medication.setId(tempMedication);
						MedicationFacade.updateMedication(medication, context);
					}
					
				}
			}
		}
		
		return len;
	}
	
	/**
	 * Returns the server's "medicamento_id" for the new record, or 0 when there is no reply or the
	 * status is not "ok", so callers must treat 0 as failure.
	 */
	public int saveMedication(Medication medication) throws JSONException{
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		values.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		values.add(new BasicNameValuePair("nome_comercial", medication.getTradeName()));
		values.add(new BasicNameValuePair("nome_generico", medication.getGenericName()));
		values.add(new BasicNameValuePair("tipo", medication.getType()));
		values.add(new BasicNameValuePair("dose", medication.getDose()));
		
		String response = HttpRequestUtil.postRequest(URL_CREATE, values);
		
		if (response != null) {
			JSONObject json = new JSONObject(response);
			
			 if (json.getString("status").equals("ok")) {
				return json.getInt("medicamento_id"); 
			}
		}
		return 0;
	}
	
	/**
	 * Identifies the record by its remote id and returns 1 on an "ok" reply and 0 otherwise; the
	 * local row is not changed here.
	 */
	public int updateMedication(Medication medication) throws JSONException{
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		values.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		values.add(new BasicNameValuePair("id", String.valueOf(medication.getRemoteId())));
		values.add(new BasicNameValuePair("nome_comercial", medication.getTradeName()));
		values.add(new BasicNameValuePair("nome_generico", medication.getGenericName()));
		values.add(new BasicNameValuePair("tipo", medication.getType()));
		values.add(new BasicNameValuePair("dose", medication.getDose()));
		
		String response = HttpRequestUtil.postRequest(
				String.format(URL_UPDATE, Constants.ANDROID_ID, UserController.getInstance().user.getToken()), values);
		
		if (response != null) {
			JSONObject json = new JSONObject(response);
			
			if (json.getString("status").equals("ok"))
				return 1;
		}
		return 0;
	}
}
