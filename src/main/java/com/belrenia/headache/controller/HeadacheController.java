/*
 * Holds the headache entry being edited, as a singleton, and syncs headache records with a remote
 * API and the local database. The static MENU_OP chooses which of the headache's lists (quality,
 * location, symptoms, triggers or disability) the BaseModel addItem, removeItem and isChecked act
 * on, so a screen must set it before using them. The Medication overloads always act on the
 * medication list. send, delete and getMyHeadaches follow a create-or-update, confirm-then-delete
 * and download-then-upsert pattern. A user whose id is 1 never reaches the server: send returns 0,
 * delete only removes the local row, and getMyHeadaches fetches nothing.
 */
package com.belrenia.headache.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.BaseModel;
import com.belrenia.headache.model.Headache;
import com.belrenia.headache.model.Medication;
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

public class HeadacheController {
	public static final int MENU_QUA_PAIN = 0;
	public static final int MENU_LOC_PAIN = 1;
	public static final int MENU_SYM = 2;
	public static final int MENU_MED = 3;
	public static final int MENU_TRI = 4;
	public static final int MENU_DIS = 5;
	/**
	 * This value is static and mutable, so the choice is shared across the whole app. MENU_MED and
	 * any other unlisted value have no case in the BaseModel switches, so additions and removals
	 * do nothing and isChecked returns false.
	 */
	public static int MENU_OP = MENU_QUA_PAIN;

	private static HeadacheController instance;
	private static final String URL_GET_MY = "https://api.painlog.example/api/get_dores/?ios_id=%s&token_key=%s";
	private static final String URL_CREATE = "https://api.painlog.example/api/create_dor/";
	private static final String URL_UPDATE = "https://api.painlog.example/api/save/";
	private static final String URL_DELETE = "https://api.painlog.example/api/delete/?ios_id=%s&token_key=%s";

	/**
	 * The entry built up by the add and remove methods. It is separate from the Headache passed to
	 * send.
	 */
	public Headache headache = new Headache();
	public List<Headache> headaches;

	public static HeadacheController getInstance() {
		if (instance == null) {
			instance = new HeadacheController();
		}

		return instance;
	}

	public void addItem(BaseModel item) {
		// An item is added only when no equal item is already in the list, so no list holds
		// duplicates by equals.
		switch (MENU_OP) {
			case MENU_QUA_PAIN:
				if (!headache.getQuality().contains(item))
					headache.getQuality().add(item);
				break;

			case MENU_LOC_PAIN:
				if (!headache.getLocation().contains(item))
					headache.getLocation().add(item);
				break;

			case MENU_SYM:
				if (!headache.getSymptoms().contains(item))
					headache.getSymptoms().add(item);
				break;

			case MENU_TRI:
				if (!headache.getTriggers().contains(item))
					headache.getTriggers().add(item);
				break;

			case MENU_DIS:
				if (!headache.getDisability().contains(item))
					headache.getDisability().add(item);
				break;
		}
	}

	public void removeItem(BaseModel item) {
		switch (MENU_OP) {
			case MENU_QUA_PAIN:
				headache.getQuality().remove(item);
				break;

			case MENU_LOC_PAIN:
				headache.getLocation().remove(item);
				break;

			case MENU_SYM:
				headache.getSymptoms().remove(item);
				break;

			case MENU_TRI:
				headache.getTriggers().remove(item);
				break;

			case MENU_DIS:
				headache.getDisability().remove(item);
				break;
		}
	}

	public boolean isChecked(BaseModel item) {
		boolean result = false;

		switch (MENU_OP) {
			case MENU_QUA_PAIN:
				result = headache.getQuality().contains(item);
				break;

			case MENU_LOC_PAIN:
				result = headache.getLocation().contains(item);
				break;

			case MENU_SYM:
				result = headache.getSymptoms().contains(item);
				break;

			case MENU_TRI:
				result = headache.getTriggers().contains(item);
				break;

			case MENU_DIS:
				result = headache.getDisability().contains(item);
				break;
		}

		return result;
	}

	public Medication getItem(Medication item) {
		// Returns the stored instance that is equal to item. If none is stored, indexOf gives -1
		// and get throws IndexOutOfBoundsException.
		return headache.getMedications().get(headache.getMedications().indexOf(item));
	}

	public void addItem(Medication item) {
		if (!headache.getMedications().contains(item))
			headache.getMedications().add(item);
	}

	public void removeItem(Medication item) {
		headache.getMedications().remove(item);
	}

	public boolean isChecked(Medication item) {
		return headache.getMedications().contains(item);
	}

	public int send(Headache headache) throws JSONException {
		// Records of the user with id 1 are never sent; the 0 returned here is the same value a
		// failed send returns.
		if (UserController.getInstance().user.getId() == 1) {
			return 0;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		params.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
		// The sent intensity is one higher than the stored value, so a stored 0 goes out as 1.
		params.add(new BasicNameValuePair("intensidade", String.valueOf(headache.getIntensity() + 1)));
		params.add(new BasicNameValuePair("procurou_atendimento", headache.isSeekedMedical() ? "true" : "false"));
		// Android's DateFormat formats "kk" as hours 0 to 23, so midnight goes out as hour 00.
		params.add(new BasicNameValuePair("horario", DateFormat.format("yyyy-MM-dd kk:mm:ss", headache.getStartDate()
				.getTime()).toString()));
		params.add(new BasicNameValuePair("horario_fim", DateFormat.format("yyyy-MM-dd kk:mm:ss", headache.getEndDate()
				.getTime()).toString()));
		// Each list is flattened into one form value by the Headache's own parse method.
		params.add(new BasicNameValuePair("qualidade", headache.parseQuality()));
		params.add(new BasicNameValuePair("localizacao", headache.parseLocation()));
		params.add(new BasicNameValuePair("sintomas", headache.parseSymptoms()));
		params.add(new BasicNameValuePair("fatores", headache.parseTriggers()));
		params.add(new BasicNameValuePair("limitou_atividades", headache.parseDisability()));
		params.add(new BasicNameValuePair("informacoes", headache.getNotes()));
		params.add(new BasicNameValuePair("medicamentos", headache.parseMedications()));

		String json = null;
		// A remote id of 0 means a new record for the create endpoint; any other value updates
		// that record through the shared save endpoint.
		if (headache.getRemoteId() == 0) {
			json = HttpRequestUtil.postRequest(URL_CREATE, params);
		}
		else {
			params.add(new BasicNameValuePair("id", String.valueOf(headache.getRemoteId())));
			params.add(new BasicNameValuePair("model", "dor"));
			params.add(new BasicNameValuePair("app", "dor"));
			json = HttpRequestUtil.postRequest(URL_UPDATE, params);
		}

		if (json != null) {
			JSONObject result = new JSONObject(json);
			String status = result.getString("status");

			if (status.equals("ok")) {
				// getInt throws JSONException if an "ok" response has no id.
				return result.getInt("id");
			}
		}

		return 0;
	}

	public boolean delete(Headache headache, Context context) throws JSONException {
		boolean result = true;

		if (UserController.getInstance().user.getId() == 1) {
			// For the user with id 1, the row is removed only locally and the result stays true.
			HeadacheFacade.deleteHeadache(headache.getId(), context);
		}
		else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
			params.add(new BasicNameValuePair("token_key", UserController.getInstance().user.getToken()));
			params.add(new BasicNameValuePair("id", String.valueOf(headache.getRemoteId())));
			params.add(new BasicNameValuePair("model", "dor"));
			params.add(new BasicNameValuePair("app", "dor"));

			// The credentials go in both the query and the form. The local row is deleted only
			// when the server answers "ok".
			String json = HttpRequestUtil.postRequest(String.format(URL_DELETE, Constants.ANDROID_ID,
					UserController.getInstance().user.getToken()), params);

			if (json != null) {
				JSONObject jsonO = new JSONObject(json);
				String status = jsonO.getString("status");

				if (status.equals("ok")) {
					HeadacheFacade.deleteHeadache(headache.getId(), context);
				}
				else {
					result = false;
				}
			}
			else {
				result = false;
			}
		}

		return result;
	}

	public int getMyHeadaches(Context context) throws ClientProtocolException, IOException, JSONException, ParseException {
		int len = 0;

		if (UserController.getInstance().user.getId() != 1) {
			String json = HttpRequestUtil.getRequest(String.format(URL_GET_MY, Constants.ANDROID_ID,
					UserController.getInstance().user.getToken()));

			if (json != null) {
				JSONObject jsonO = new JSONObject(json);
				String status = jsonO.getString("status");

				if (status.equals("ok")) {
					JSONArray jsonA = jsonO.getJSONArray("data");
					len = jsonA.length();
					for (int i = 0; i < len; i++) {
						Headache headache = new Headache(jsonA.getJSONObject(i), context);
						// Matches each downloaded record to a local row by remote id. An id of 0
						// inserts a new row owned by the current user; any other id overwrites
						// that row.
						int id = HeadacheFacade.getHeadacheId(headache.getRemoteId(), context);

						if (id == 0) {
							headache.setId((int) HeadacheFacade.insertHeadache(UserController.getInstance().user.getId(), headache,
									context));
						}
						else {
							headache.setId(id);
							HeadacheFacade.updateHeadache(headache, context);
						}
					}
				}
			}
		}

		// The number of entries received. It is 0 for the user with id 1, when there is no
		// response, or when the status is not "ok".
		return len;
	}
}
