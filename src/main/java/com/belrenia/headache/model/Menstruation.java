/*
 * A Calendar plus local id, remote id and sync and deleted flags, built empty with the current
 * time or from a server record.
 */
package com.belrenia.headache.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One marked menstruation day, with a local id, a remote id and sync/deleted flags.
 */
public class Menstruation {

	private int id;
	private int remoteId;
	private Calendar date;
	private boolean sync;
	private boolean deleted;

	public Menstruation() {
		// An empty object starts at the current moment, so date is never null.
		this.date = Calendar.getInstance();
	}

	/**
	 * Builds from a server record; "data" is "yyyy-MM-dd kk:mm", as MenstruationController sends
	 * it.
	 */
	public Menstruation(JSONObject menstruation) throws JSONException, ParseException {
		this.remoteId = menstruation.getInt("id");
		this.date = Calendar.getInstance();
		// kk is the 1–24 hour, so midnight is written as 24; parsing uses the device's time zone,
		// and a text that does not match throws ParseException.
		this.date.setTime(new SimpleDateFormat("yyyy-MM-dd kk:mm").parse(menstruation.getString("data")));
		// A record from the server starts out in step with it.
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

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	/**
	 * A new Calendar is made, so a Calendar passed earlier to setDate is not changed.
	 */
	public void setDate(long date) {
		this.date = Calendar.getInstance();
		this.date.setTimeInMillis(date);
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
}
