package com.belrenia.headache.model;

/**
 * One row of a lookup table (quality, location, symptom, trigger, disability): an id and a name.
 * Rows are equal when their ids are; toString gives the name, as Headache.parse* sends it.
 */
public class BaseModel {

	private int id;
	private String name;

	public BaseModel() {
	}

	public BaseModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses the id alone, so the same id with another name still matches in contains
		// and remove.
		return obj instanceof BaseModel && ((BaseModel) obj).getId() == id;
	}

	@Override
	public int hashCode() {
		// Kept equal to the id so it agrees with equals.
		return id;
	}

	@Override
	public String toString() {
		// Null for a model made with the no-argument constructor.
		return name;
	}
}
