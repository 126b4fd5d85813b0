package com.pelmero.katalogBruneck.db.model;

/**
 * The landlord of a HolidayObject.
 */
public class Landlord extends Model {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
