package com.pelmero.katalogBruneck.db.model;

/**
 * A feature of an object or category, such as "Balkon".
 */
public class Property extends Model {
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
