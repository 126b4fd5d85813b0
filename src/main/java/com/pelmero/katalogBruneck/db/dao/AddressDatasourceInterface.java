/*
 * Declares the address store: create inserts and returns the stored row, and check, get and delete
 * work by row id.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.database.SQLException;

import com.pelmero.katalogBruneck.db.model.Address;

public interface AddressDatasourceInterface {
	public void open() throws SQLException;
	public void close();
	public Address create(Address newAddress);
	public Address create(String city, String street, String zip, double latitude, double longitude, String email, String telephone);
	public boolean check(long id);
	/**
	 * The shown implementation returns null for an id of 0 without querying.
	 */
	public Address get(long addressId);
	public void delete(Address address);
}
