/*
 * Models one recorded headache episode: start and end times, intensity, lists of descriptive
 * attributes (quality, location, symptoms, triggers, disability), the medications taken with their
 * quantities, whether medical care was sought, notes, and sync and deletion flags. The JSON
 * constructor turns a server record into this model, resolving medications by remote id and
 * looking up or inserting each attribute name in the local store under a category key. The parse
 * methods go the other way, flattening each list into one delimited string.
 */
package com.belrenia.headache.model;

import android.content.Context;

import com.belrenia.headache.db.facade.BaseModelFacade;
import com.belrenia.headache.db.facade.MedicationFacade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Headache {
	
	private int id;
	private int remoteId;
	private int intensity;
	private Calendar startDate;
	private Calendar endDate;
	private List<BaseModel> quality;
	private List<BaseModel> location;
	private List<BaseModel> symptoms;
	private List<BaseModel> triggers;
	private List<BaseModel> disability;
	private List<Medication> medications;
	private boolean seekedMedical=false;
	private String notes;
	private boolean sync = false;
	private boolean deleted = false;
	
	/**
	 * Starts both dates at the current moment and gives every list an empty, non-null instance so
	 * callers can add to them directly; sync, deleted and seekedMedical start false through their
	 * initializers.
	 */
	public Headache() {
		this.startDate = Calendar.getInstance();
		this.endDate = Calendar.getInstance();
		this.medications = new ArrayList<Medication>();
		this.quality = new ArrayList<BaseModel>();
		this.location = new ArrayList<BaseModel>();
		this.symptoms = new ArrayList<BaseModel>();
		this.triggers = new ArrayList<BaseModel>();
		this.disability = new ArrayList<BaseModel>();
	}
	
	public Headache(JSONObject headache, Context context) throws ParseException, JSONException {
		// The "kk" pattern reads hours numbered 1 to 24, where 24 stands for midnight; a string
		// not matching the pattern throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		this.startDate = Calendar.getInstance();
		this.startDate.setTime(sdf.parse(headache.getString("horario")));
		this.endDate = Calendar.getInstance();
		this.endDate.setTime(sdf.parse(headache.getString("horario_fim")));
		// Stored one lower than the server value, so a remote intensity of 5 becomes 4.
		this.intensity = headache.getInt("intensidade") - 1;
		this.seekedMedical = headache.getBoolean("procurou_atendimento");
		this.remoteId = headache.getInt("id");
		this.notes = headache.getString("informacoes");
		this.sync = true;
		this.deleted = false;
		
		this.medications = new ArrayList<Medication>();
		JSONArray medications = headache.getJSONArray("medicamentos");
		int len = medications.length();
		Medication tempMedication;
		// Each entry carries the medication's remote id under "medicamento" and the amount used
		// under "n_usado"; the amount is set on the medication object returned by the lookup
		// before that object is added.
		for (int i=0; i <len; i++){
			tempMedication = MedicationFacade.getMedicationByRemoteId(medications.getJSONObject(i).getJSONObject("medicamento").getInt("id"), context);
			tempMedication.setQt(medications.getJSONObject(i).getInt("n_usado"));
			this.medications.add(tempMedication);
		}
		
		this.quality = new ArrayList<BaseModel>();
		BaseModel tempBaseModel;
		// Attribute fields arrive as comma-separated names. Each piece is trimmed and blanks are
		// skipped, so "a, ,b" yields "a" and "b". A name not found in its category is inserted
		// into the local store and wrapped in a new BaseModel carrying the returned id, so
		// building a headache from JSON can write to the database.
		String[] qualities = headache.getString("qualidade").split(",");
		for(String quality: qualities) {
			if(quality == null || quality.trim().equals("")) {
				continue;
			}
			quality = quality.trim();
			tempBaseModel = BaseModelFacade.getBaseModelByName("quality_pain", quality, context);
			if(tempBaseModel==null) {
				tempBaseModel = new BaseModel();
				tempBaseModel.setName(quality);
				tempBaseModel.setId((int) BaseModelFacade.insertBaseModel("quality_pain", quality, context));
			}
			this.quality.add(tempBaseModel);
		}
		
		// Same lookup-or-insert pass as for quality, under the "location_pain" category.
		this.location = new ArrayList<BaseModel>();
		String[] locations = headache.getString("localizacao").split(",");
		for(String location: locations) {
			if(location == null || location.trim().equals("")) {
				continue;
			}
			location = location.trim();
			tempBaseModel = BaseModelFacade.getBaseModelByName("location_pain", location, context);
			if(tempBaseModel==null) {
				tempBaseModel = new BaseModel();
				tempBaseModel.setName(location);
				tempBaseModel.setId((int) BaseModelFacade.insertBaseModel("location_pain", location, context));
			}
			this.location.add(tempBaseModel);
		}
		
		// Same pass, under the "symptom" category.
		this.symptoms = new ArrayList<BaseModel>();
		String[] symptoms = headache.getString("sintomas").split(",");
		for(String symptom: symptoms) {
			if(symptom == null || symptom.trim().equals("")) {
				continue;
			}
			symptom = symptom.trim();
			tempBaseModel = BaseModelFacade.getBaseModelByName("symptom", symptom, context);
			if(tempBaseModel==null) {
				tempBaseModel = new BaseModel();
				tempBaseModel.setName(symptom);
				tempBaseModel.setId((int) BaseModelFacade.insertBaseModel("symptom", symptom, context));
			}
			this.symptoms.add(tempBaseModel);
		}
		
		// Same pass, under the "trigger" category.
		this.triggers = new ArrayList<BaseModel>();
		String[] triggers = headache.getString("fatores").split(",");
		for(String trigger: triggers) {
			if(trigger == null || trigger.trim().equals("")) {
				continue;
			}
			trigger = trigger.trim();
			tempBaseModel = BaseModelFacade.getBaseModelByName("trigger", trigger, context);
			if(tempBaseModel==null) {
				tempBaseModel = new BaseModel();
				tempBaseModel.setName(trigger);
				tempBaseModel.setId((int) BaseModelFacade.insertBaseModel("trigger", trigger, context));
			}
			this.triggers.add(tempBaseModel);
		}
		
		// Same pass, under the "disability" category.
		this.disability = new ArrayList<BaseModel>();
		String[] disabilities = headache.getString("limitou_atividades").split(",");
		for(String disability: disabilities) {
			if(disability == null || disability.trim().equals("")) {
				continue;
			}
			disability = disability.trim();
			tempBaseModel = BaseModelFacade.getBaseModelByName("disability", disability, context);
			if(tempBaseModel==null) {
				tempBaseModel = new BaseModel();
				tempBaseModel.setName(disability);
				tempBaseModel.setId((int) BaseModelFacade.insertBaseModel("disability", disability, context));
			}
			this.disability.add(tempBaseModel);
		}
		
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
	
	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/**
	 * Replaces the Calendar rather than changing the old one, so a Calendar previously returned by
	 * getStartDate keeps its time.
	 */
	public void setStartDate(long startDate) {
		this.startDate = Calendar.getInstance();
		this.startDate.setTimeInMillis(startDate);
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Like setStartDate(long), swaps in a new Calendar instead of mutating the current end date.
	 */
	public void setEndDate(long endDate) {
		this.endDate = Calendar.getInstance();
		this.endDate.setTimeInMillis(endDate);
	}

	public List<BaseModel> getQuality() {
		return quality;
	}

	public void setQuality(List<BaseModel> quality) {
		this.quality = quality;
	}
	
	/**
	 * Strips the brackets from List.toString, leaving the elements' own text separated by ", "; an
	 * empty list gives an empty string.
	 */
	public String parseQuality() {
		return this.quality.toString().replace("[", "").replace("]", "");
	}

	public List<BaseModel> getLocation() {
		return location;
	}

	public void setLocation(List<BaseModel> location) {
		this.location = location;
	}
	
	public String parseLocation() {
		return this.location.toString().replace("[", "").replace("]", "");
	}

	public List<BaseModel> getSymptoms() {
		return symptoms;
	}

	public void setSymptoms(List<BaseModel> symptoms) {
		this.symptoms = symptoms;
	}
	
	public String parseSymptoms() {
		return this.symptoms.toString().replace("[", "").replace("]", "");
	}

	public List<BaseModel> getTriggers() {
		return triggers;
	}

	public void setTriggers(List<BaseModel> triggers) {
		this.triggers = triggers;
	}
	
	public String parseTriggers() {
		return this.triggers.toString().replace("[", "").replace("]", "");
	}

	public List<BaseModel> getDisability() {
		return disability;
	}

	public void setDisability(List<BaseModel> disability) {
		this.disability = disability;
	}
	
	public String parseDisability() {
		return this.disability.toString().replace("[", "").replace("]", "");
	}

	public List<Medication> getMedications() {
		return medications;
	}

	public void setMedications(List<Medication> medications) {
		this.medications = medications;
	}
	
	/**
	 * Flattened further than the other lists: after the brackets go, each ", " becomes "|" and
	 * then each ";" becomes ",". If the elements print as "A;2" and "B;1", the result is
	 * "A,2|B,1". Any ", " or ";" inside an element's own text is converted too.
	 */
	public String parseMedications() {
		return this.medications.toString().replace("[", "").replace("]", "").replace(", ", "|").replace(";", ",");
	}

	public boolean isSeekedMedical() {
		return seekedMedical;
	}

	public void setSeekedMedical(boolean seekedMedical) {
		this.seekedMedical = seekedMedical;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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
