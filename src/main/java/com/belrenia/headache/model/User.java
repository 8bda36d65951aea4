package com.belrenia.headache.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of the app: the offline user (local id 1) or an account on the server.
 */
public class User {

	private int id;
	private String firstName;
	private String lastName;
	private String email;
	private boolean male;
	private String token;

	public User() {
	}

	/**
	 * Builds from the login answer, whose keys are those that create_user takes.
	 */
	public User(JSONObject user) throws JSONException {
		// The id is not in the answer; it stays 0 until set.
		this.firstName = user.getString("name");
		this.lastName = user.getString("lastname");
		this.email = user.getString("email");
		// The user is male only when "sexo" is exactly "h"; any other value, including "H", gives
		// female.
		this.male = "h".equals(user.getString("sexo"));
		// The token is read from "token_key".
		this.token = user.getString("token_key");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
