package com.belrenia.headache.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A medication of the user, with the quantity taken when it belongs to a headache. Medications
 * are equal when their local ids are; toString gives "remoteId;qt", as Headache.parseMedications
 * sends it.
 */
public class Medication {

	private int id;
	private int remoteId;
	private int user;
	private String tradeName;
	private String genericName;
	private String type;
	private String dose;
	private int qt;
	private boolean sync;
	private boolean deleted;

	public Medication() {
	}

	/**
	 * Builds a medication from a server record, which is in step with the server.
	 */
	public Medication(JSONObject medication) throws JSONException {
		// Only the remote id comes from the server; the local id, user and quantity stay 0 until
		// set.
		this.remoteId = medication.getInt("id");
		this.tradeName = medication.getString("nome_comercial");
		this.genericName = medication.getString("nome_generico");
		this.type = medication.getString("tipo");
		this.dose = medication.getString("dose");
		// Set because the record matches the server.
		this.sync = true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getGenericName() {
		return genericName;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public int getQt() {
		return qt;
	}

	public void setQt(int qt) {
		this.qt = qt;
	}

	/**
	 * There is no upper bound.
	 */
	public void addQt() {
		qt++;
	}

	/**
	 * The quantity does not go below zero.
	 */
	public void remQt() {
		if (qt > 0) {
			qt--;
		}
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public boolean equals(Object obj) {
		// Medications built from server records all have id 0, so they compare equal until a local
		// id is set.
		return obj instanceof Medication && ((Medication) obj).getId() == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// For example, remote id 12 with quantity 2 gives "12;2".
		return remoteId + ";" + qt;
	}
}
