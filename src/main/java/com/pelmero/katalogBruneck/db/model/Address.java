/*
 * Mutable bean with one getter and setter per field and no checks; a field never set reads null,
 * or 0 for the id and the coordinates. ObjectDetailFragment reads street, zip, city, telephone and
 * email to fill its address rows.
 */
package com.pelmero.katalogBruneck.db.model;

/**
 * Postal and contact data of an object or of its contact person.
 */
public class Address {
	private long id;
	private String street, zip, city, telephone, email;
	/**
	 * Plain doubles, so an address without a position reads 0.0, 0.0 rather than null.
	 */
	private double latitude, longitude;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
