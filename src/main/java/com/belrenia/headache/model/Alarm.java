/*
 * Holds one medication reminder: a time of day, an on/off status, a repeat count, the linked
 * medication, and flags for server sync and soft deletion. Instances are built blank, from local
 * values, or from a server JSON object whose medication is resolved through a local lookup by
 * remote id. addRepeat and remRepeat keep the count cycling through 1 to 24. Equality depends only
 * on the date.
 */
package com.belrenia.headache.model;

import android.content.Context;

import com.belrenia.headache.db.facade.MedicationFacade;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm {
	
	private int id;
	private int remoteId;
	private boolean status;
	private int repeat;
	private Calendar date;
	private Medication medication;
	private boolean sync;
	private boolean deleted;
	
	/**
	 * Defaults to an active alarm at the current moment with repeat 1; sync is left false.
	 */
	public Alarm() {
		this.repeat = 1;
		this.status = true;
		this.deleted = false;
		this.date = Calendar.getInstance();
	}
	
	/**
	 * Only date, repeat and status are set here; sync and deleted keep their Java default of
	 * false.
	 */
	public Alarm(Calendar date) {
		this.date = date;
		this.repeat = 1;
		this.status = true;
	}

	public Alarm(int id, int remoteId, Calendar date, int repeat, boolean status) {
		super();
		this.id = id;
		this.remoteId = remoteId;
		this.date = date;
		this.status = status;
		this.repeat = repeat;
	}

	public Alarm(int id, int remoteId, Calendar date, int repeat, boolean status, boolean sync, boolean deleted) {
		super();
		this.id = id;
		this.remoteId = remoteId;
		this.date = date;
		this.status = status;
		this.sync = sync;
		this.deleted = deleted;
		this.repeat = repeat;
	}
	
	/**
	 * Builds an alarm from server JSON and marks it as already synced. The "horario" string is
	 * split on ":" for hour and minute, so "08:30" sets 8 and 30 on today's date, while seconds
	 * and milliseconds keep the current time's values. Throws JSONException when a key is missing.
	 */
	public Alarm(JSONObject alarm, Context context) throws JSONException {
		this.remoteId = alarm.getInt("id");
		this.status = alarm.getBoolean("alarme");
		this.sync = true;
		this.repeat = alarm.getInt("periodo");
		
		this.date = Calendar.getInstance();
		this.date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getString("horario").split(":")[0]));
		this.date.set(Calendar.MINUTE, Integer.parseInt(alarm.getString("horario").split(":")[1]));
		
		this.medication = MedicationFacade.getMedicationByRemoteId(alarm.getJSONObject("medicamento").getInt("id"), context);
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
	
	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}
	
	public void setDate(long date) {
		this.date = Calendar.getInstance();
		this.date.setTimeInMillis(date);
	}
	
	public Medication getMedication() {
		return medication;
	}

	public void setMedication(Medication medication) {
		this.medication = medication;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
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
		// Two alarms are equal when their Calendar dates print identically; id, status, repeat and
		// medication are not compared.
		return date.toString().equals(((Alarm) obj).getDate().toString());
	}
	
	/**
	 * Steps repeat upward, wrapping 24 back to 1.
	 */
	public void addRepeat() {
		if(repeat==24) {
			repeat=1;
		} else {
			repeat++;
		}
	}
	
	/**
	 * Steps repeat downward, wrapping 1 to 24, so it mirrors addRepeat over the same range.
	 */
	public void remRepeat() {
		if(repeat==1) {
			repeat=24;
		} else {
			repeat--;
		}
	}
}
