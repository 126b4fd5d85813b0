package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.Address;

/**
 * Data access for the "addresses" table. The database handle is opened on first use through
 * getDatabase, so calling open() first is optional.
 */
public class AddressDatasource implements AddressDatasourceInterface {
	private SQLiteDatabase database;
	private SEKatalogSQLiteHelper dbHelper;
	/**
	 * cursorToAddress reads columns by index in this exact order (0 _id … 7 zip). Reordering or
	 * inserting a name here shifts every getter there.
	 */
	private String[] allColumns = { 
			"_id",
			"city",
			"email",
			"latitude",
			"longitude",
			"street",
			"telephone",
			"zip"
	};

	public AddressDatasource(Context context) {
		this.dbHelper = new SEKatalogSQLiteHelper(context);
	}

	/**
	 * Opens the db connection
	 * 
	 * @throws SQLException
	 */
	@Override
	public void open() throws SQLException {
		this.database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the db connection
	 */
	@Override
	public void close() {
		// A failing close is only printed and never reaches the caller.
		try {
			this.dbHelper.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores and returns an address passed as an object
	 * 
	 * @param  newAddress is an address that shall be persisted
	 * @return the stored address
	 */
	@Override
	public Address create(Address newAddress) {
		
		// Store values
		return this.create(newAddress.getCity(), newAddress.getStreet(), newAddress.getZip(), newAddress.getLatitude(), newAddress.getLongitude(), newAddress.getEmail(), newAddress.getTelephone());

	}
	
	/**
	 * Stores and returns an address built from the given values
	 * 
	 * @return the stored address
	 */
	@Override
	public Address create(String city, String street, String zip, double latitude, double longitude, String email, String telephone) {
		// Initialize new contentvalues
		ContentValues values = new ContentValues();
		
		// Add city if present
		if(city != null){
			values.put("city", city);
		}
		
		// Add street if present
		if(street != null){
			values.put("street", street);
		}
		
		// Add zip code if present
		if(zip != null){
			values.put("zip", zip);
		}
		
		// Add latitude if present
		if(latitude > 0){
			// Only positive coordinates are written. Zero or negative latitude or longitude leaves
			// the column unset.
			values.put("latitude", latitude);
		}
		
		// Add longitude if present
		if(longitude > 0){
			values.put("longitude", longitude);
		}
		
		// Add email if present
		if(email != null){
			values.put("email", email);
		}
		
		// Add telphone if present
		if(telephone != null){
			values.put("telephone", telephone);
		}
		
		// Store data in the database
		long insertId = this.getDatabase().insert("addresses", null, values);
		
		// Fetch entry that was just inserted
		Cursor cursor = this.getDatabase().query(
				"addresses", 
				this.allColumns, 
				"_id =  ?", 
				new String[] { String.valueOf(insertId) }, 
				null, 
				null, 
				null
		);
		
		// Increment db queries
		SEKatalogSQLiteHelper.performedDataBaseQueries++;

		// Initialize dataset and convert the cursor to an address
		cursor.moveToFirst();
		// The row is read back rather than built from the arguments, so the result carries the
		// generated _id and whatever the table stores for unset columns.
		Address address = this.cursorToAddress(cursor);
		
		// Close cursor
		cursor.close();
		return address;
	}

	/**
	 * Converts database cursor data to an address
	 * 
	 * @param  cursor is the select query cursor
	 * @return the filled address
	 */
	private Address cursorToAddress(Cursor cursor) {
		Address address = new Address();

		// The indices follow allColumns: 0 _id, 1 city, 2 email, 3 latitude, 4 longitude, 5
		// street, 6 telephone, 7 zip.
		address.setId(cursor.getLong(0));
		address.setCity(cursor.getString(1));
		address.setEmail(cursor.getString(2));
		address.setLatitude(cursor.getDouble(3));
		address.setLongitude(cursor.getDouble(4));
		address.setStreet(cursor.getString(5));
		address.setTelephone(cursor.getString(6));
		address.setZip(cursor.getString(7));

		return address;
	}

	/**
	 * Checks if the address with the given id is present
	 * 
	 * @param id
	 *            the address id
	 * @return true if the address is present
	 */
	@Override
	public boolean check(long id) {
		// Load from db
		Cursor cursor = this.getDatabase().query(
				"addresses",
				this.allColumns, 
				"_id = ?",
				new String[] { String.valueOf(id) },
				null,
				null,
				null,
				null
		);

		// Increment db queries
		SEKatalogSQLiteHelper.performedDataBaseQueries++;

		// Check result count
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	/**
	 * Gets an address with the given id from the database
	 * 
	 * @param id
	 *            the address id to lookup
	 */
	@Override
	public Address get(long id) {

		Address address = null;

		// An id of 0 is treated as "no address" and returns null without querying.
		if (id != 0L) {
			// Query database
			Cursor cursor = this.getDatabase().query(
					"addresses",
					this.allColumns,
					"_id= ?",
					new String[] { String.valueOf(id) }, 
					null,
					null, 
					null, 
					null
			);

			// Increment db queries
			SEKatalogSQLiteHelper.performedDataBaseQueries++;

			// Convert queried data to object of the address class
			cursor.moveToFirst();

			// No matching row leaves address null. If several rows matched, the last one would be
			// returned.
			while (!cursor.isAfterLast()) {
				address = cursorToAddress(cursor);
				cursor.moveToNext();
			}

			// Close cursor
			cursor.close();
		}

		return address;

	}
	
	/**
	 * Deletes the given address from the database
	 * 
	 * @param  address is the address to delete
	 */
	@Override
	public void delete(Address address) {
		// Deletes by the local _id only. An address whose id was never set deletes nothing unless
		// a row has that id.
		long id = address.getId();
		this.getDatabase().delete("addresses", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns a persistent connection to the database
	 * 
	 * @return a SQLiteDatabase object
	 */
	protected SQLiteDatabase getDatabase() {
		// Also reopens when the handle has been closed, e.g. after close().
		if (database == null || !database.isOpen()) {
			this.open();
		}

		return database;
	}
}
