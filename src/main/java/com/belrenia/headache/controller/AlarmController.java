/*
 * Syncs medication alarms between the local database and a remote API, as a lazily created
 * singleton. send posts one alarm and returns the server's id for it, or 0; it uses the create
 * endpoint when the alarm has no remote id and the shared save endpoint otherwise. getMyAlarms
 * downloads the user's alarms and inserts or updates each one in the local store by remote id.
 * delete removes an alarm on the server before removing its local row. Every request carries
 * ANDROID_ID and the current user's token, so UserController's user must be set before any call.
 */
package com.belrenia.headache.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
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

public class AlarmController {
	private static AlarmController instance;
	private static final String URL_GET_MY = "https://api.painlog.example/api/get_alarmes/?ios_id=%s&token_key=%s";
	private static final String URL_CREATE = "https://api.painlog.example/api/create_alarme/";
	private static final String URL_UPDATE = "https://api.painlog.example/api/save/";
	private static final String URL_DELETE = "https://api.painlog.example/api/delete_alarme/?ios_id=%s&token_key=%s";

	public Alarm current;
	public List<Alarm> alarms = new ArrayList<Alarm>();

	public static AlarmController getInstance() {
		if (instance == null) {
			instance = new AlarmController();
		}

		return instance;
	}

	private AlarmController() {

	}

	public int send(Alarm alarm) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		params.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		params.add(new BasicNameValuePair("medicamento", String.valueOf(alarm.getMedication().getRemoteId())));
		// Android's DateFormat formats "kk" as hours 0 to 23, so midnight is sent as "00:00".
		params.add(new BasicNameValuePair("horario", DateFormat.format("kk:mm", alarm.getDate().getTime()).toString()));
		params.add(new BasicNameValuePair("periodo", String.valueOf(alarm.getRepeat())));
		params.add(new BasicNameValuePair("alarme", String.valueOf(alarm.getStatus())));

		String json = null;
		// A remote id of 0 marks an alarm the server has not stored yet.
		if (alarm.getRemoteId() == 0) {
			json = HttpRequestUtil.postRequest(URL_CREATE, params);
		}
		else {
			// Updates go to the generic save endpoint, so the request must also name the record
			// id, the model and the app.
			params.add(new BasicNameValuePair("id", String.valueOf(alarm.getRemoteId())));
			params.add(new BasicNameValuePair("model", "alarme"));
			params.add(new BasicNameValuePair("app", "dor"));
			json = HttpRequestUtil.postRequest(URL_UPDATE, params);
		}

		if (json != null) {
			JSONObject result = new JSONObject(json);
			// getString throws JSONException if the response has no status field.
			String status = result.getString("status");

			if (status.equals("ok")) {
				// The id may come back as "id" or as "alarme_id". optInt returns 0 when "id" is
				// missing or not a number, and then getInt("alarme_id") is read, which throws
				// JSONException if that field is missing too.
				return result.optInt("id") > 0 ? result.getInt("id") : result.getInt("alarme_id");
			}
		}

		// A 0 here means there was no response or the status was not "ok".
		return 0;
	}

	public int getMyAlarms(Context context) throws ClientProtocolException, IOException, JSONException, ParseException {
		int len = 0;

		String json = HttpRequestUtil.getRequest(String.format(URL_GET_MY, Constants.ANDROID_ID,
				UserController.getInstance().user.getToken()));

		if (json != null) {
			JSONObject jsonO = new JSONObject(json);
			String status = jsonO.getString("status");

			if (status.equals("ok")) {
				JSONArray jsonA = jsonO.getJSONArray("data");
				// The method returns the number of entries received, whether each one was inserted
				// or updated; it returns 0 when there was no response or the status was not "ok".
				len = jsonA.length();
				for (int i = 0; i < len; i++) {
					Alarm alarm = new Alarm(jsonA.getJSONObject(i), context);
					// A local id of 0 means no row holds this remote id yet, so the alarm is
					// inserted and takes the new row id. Otherwise the existing row is
					// overwritten.
					int id = AlarmFacade.getAlarmId(alarm.getRemoteId(), context);

					if (id == 0) {
						alarm.setId((int) AlarmFacade.insertAlarm(alarm, context));
					}
					else {
						alarm.setId(id);
						AlarmFacade.updateAlarm(alarm, context);
					}
				}
			}
		}

		return len;
	}

	public boolean delete(Alarm alarm, Context context) throws JSONException {
		boolean result = true;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		params.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		params.add(new BasicNameValuePair("id", String.valueOf(alarm.getRemoteId())));
		params.add(new BasicNameValuePair("model", "alarme"));
		params.add(new BasicNameValuePair("app", "dor"));

		// The credentials go both in the query string and in the posted form.
		String json = HttpRequestUtil.postRequest(String.format(URL_DELETE, Constants.ANDROID_ID,
				UserController.getInstance().user.getToken()), params);

		if (json != null) {
			JSONObject jsonO = new JSONObject(json);
			String status = jsonO.getString("status");

			if (status.equals("ok")) {
				// The local row, found by local id, is removed only after the server confirms. A
				// missing or refused response leaves the row in place and returns false.
				AlarmFacade.deleteAlarm(alarm.getId(), context);
			}
			else {
				result = false;
			}
		}
		else {
			result = false;
		}

		return result;
	}
}
