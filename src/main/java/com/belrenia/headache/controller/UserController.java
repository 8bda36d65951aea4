/*
 * Holds the signed-in user whose token the other controllers read, and fills it by logging in,
 * registering, or loading a stored user through UserFacade. updateUser changes the profile on the
 * server and then copies the new names into that cached user. Every server call treats a "status"
 * of "error" as failure, and it treats a missing reply as failure too.
 */
package com.belrenia.headache.controller;

import android.content.Context;

import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.model.User;
import com.belrenia.util.http.HttpRequestUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserController {
	public User user;

	private final String 
	URL_AUTH = "https://api.example/api/login/",
	URL_CREATE = "https://api.example/api/create_user/",
	URL_UPDATE = "https://api.example/api/change_profile/",
	URL_FORGOT_PWD = "https://api.example/api/forgot_password/?email=";

	
	private static UserController instance;
	/**
	 * Returns one shared instance, created lazily on the first call.
	 */
	public static UserController getInstance() {
		if (instance == null)
			instance = new UserController();
		return instance;
	}

	public UserController(){
	}

	/**
	 * Any status other than "error" counts as success, and the whole reply is handed to User to
	 * build the cached user, replacing any earlier one.
	 */
	public boolean authenticate(String email, String pwd) throws JSONException {

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("username", email));
		values.add(new BasicNameValuePair("password", pwd));
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));

		String response = HttpRequestUtil.postRequest(URL_AUTH, values);


		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("error")) {
				return false;
			}
			user = new User(json);
			return true;
		}

		return false;
	}

	/**
	 * The password is sent twice to fill the server's confirmation field, and sexo is "h" for a
	 * male user and "m" otherwise.
	 */
	public boolean newUser(User user, String pwd) throws JSONException {

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("email", user.getEmail()));
		values.add(new BasicNameValuePair("name", user.getFirstName()));
		values.add(new BasicNameValuePair("lastname", user.getLastName()));
		values.add(new BasicNameValuePair("password", pwd));
		values.add(new BasicNameValuePair("retype_password", pwd));
		values.add(new BasicNameValuePair("sexo", user.isMale() ? "h" : "m"));
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));

		String response = HttpRequestUtil.postRequest(URL_CREATE, values);

		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("error")) {
				return false;
			}

			// A fresh User is built from the given fields plus the returned token, so the caller's
			// object is not kept and the password is not stored.
			this.user = new User();
			this.user.setEmail(user.getEmail());
			this.user.setFirstName(user.getFirstName());
			this.user.setLastName(user.getLastName());
			this.user.setToken(json.getString("token_key"));
			this.user.setMale(user.isMale());
			return true;
		}

		return false;
	}
	
	public User restoreUser(String userName, Context context) {
		user = UserFacade.getUser(userName, context);
		return user;
	}

	/**
	 * Needs a cached user for its token; on success only the first and last names are copied into
	 * that user.
	 */
	public boolean updateUser(User user, String pwd) throws JSONException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();

		values.add(new BasicNameValuePair("first_name", user.getFirstName()));
		values.add(new BasicNameValuePair("last_name", user.getLastName()));
		values.add(new BasicNameValuePair("password", pwd));
		values.add(new BasicNameValuePair("ios_id", Constants.ANDROID_ID));
		values.add(new BasicNameValuePair("token_key", this.user.getToken()));
		
		boolean updated = false;
		
		String response = HttpRequestUtil.postRequest(URL_UPDATE, values);
		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("error")) {
				updated = false;
			} else {
				this.user.setFirstName(user.getFirstName());
				this.user.setLastName(user.getLastName());
				
				updated = true;
			}
		}
		
		return updated;
	}
	
	/**
	 * The email is URL-encoded as UTF-8 before it is appended to the query string.
	 */
	public boolean forgotPwd(String email) throws ClientProtocolException, IOException, JSONException {
		String response = HttpRequestUtil.getRequest(URL_FORGOT_PWD
				+ (email == null ? email : URLEncoder.encode(email, "UTF-8")));
		
		if (response != null) {
			JSONObject json = new JSONObject(response);

			if (json.getString("status").equals("error")) {
				return false;
			} 
			return true;
		}
		
		return false;
	}
	
}
