/*
 * Stores and reads landlord rows in the "landlords" SQLite table through a helper from
 * SEKatalogSQLiteHelper.getHelper. Each data method reaches the database through getDatabase,
 * which opens a writable database on demand, so callers need not call open first. create inserts a
 * row and reads it back by its generated _id. check and get look rows up by that _id, and delete
 * removes the row with the id of a passed landlord. Every query, but not insert or delete, adds
 * one to the helper's static performedDataBaseQueries counter.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.Landlord;

public class LandlordDatasource implements LandlordDatasourceInterface {

	// Database fields
    private SQLiteDatabase database;
    private SEKatalogSQLiteHelper dbHelper; 
    /**
     * The column order matters, because cursorToLandlord reads positions 0, 1 and 2 as the local
     * id, the external id and the name.
     */
    private String[] allColumns = { "_id",
    								"landlordId",
    								"name"};

    public LandlordDatasource(Context context) {
	    dbHelper = SEKatalogSQLiteHelper.getHelper(context);
    }

    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#open()
     */
    public void open() throws SQLException {
	    // getDatabase calls this again whenever the handle is missing or closed, so calling open
	    // in advance is optional.
	    database = dbHelper.getWritableDatabase();
    }
  
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#close()
     */
    public void close() {
	    try {
			// This closes the helper itself, not only this object's handle; a later data call
			// reopens the database through getDatabase. SQLite errors here are printed and not
			// rethrown.
			dbHelper.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#create(java.lang.String, java.lang.String)
     */
    public Landlord create(String externalId, String name) {
        ContentValues values = new ContentValues();
        // Null arguments are left out of the values, so those columns take whatever the table
        // gives an omitted column.
        if(externalId!=null)values.put("landlordId", externalId);
        if(name!=null)values.put("name", name);
        // Android's insert returns -1 if the row could not be inserted, and the lookup below then
        // finds no row with that id.
        long insertId = getDatabase().insert("landlords", null,
            values);
        Cursor cursor = getDatabase().query("landlords",
            allColumns, "_id = ?", new String[] {String.valueOf(insertId)}, null, null, null);
        SEKatalogSQLiteHelper.performedDataBaseQueries++;
        cursor.moveToFirst();
        Landlord newLandlord = cursorToLandlord(cursor);
        cursor.close();
        return newLandlord;
      }

    /**
     * The cursor must already sit on a row that was read with allColumns, in that order.
     */
    private Landlord cursorToLandlord(Cursor cursor) {
        Landlord landlord = new Landlord();
        landlord.setId(cursor.getLong(0));
        landlord.setExternalId(cursor.getString(1));
        landlord.setName(cursor.getString(2));
        return landlord;
      }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#check(long)
     */
    public boolean check(long id){
    	Cursor cursor = getDatabase().query("landlords",
            allColumns, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
    	SEKatalogSQLiteHelper.performedDataBaseQueries++;
        // True when at least one row carries the given _id.
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#get(long)
     */
    public Landlord get(long id){
    	Landlord landlord = null;
    	// An id of 0 means "no landlord": null is returned without running a query.
    	if(id!=0){
            Cursor cursor = getDatabase().query("landlords",
              allColumns, "_id= ?", new String[] {String.valueOf(id)}, null, null, null);
            SEKatalogSQLiteHelper.performedDataBaseQueries++;
            cursor.moveToFirst();
            // If several rows match, the last one wins; with no match the method returns null.
            while (!cursor.isAfterLast()) {
              landlord = cursorToLandlord(cursor);
              cursor.moveToNext();
            }
            cursor.close();
    	}
    	return landlord;
    }

    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.LandlordDatasourceInterface#delete(com.pelmero.katalogBruneck.db.model.Landlord)
     */
    public void delete(Landlord landlord) {
    	// Only the local id of the passed landlord is used; its other fields are ignored.
    	long id = landlord.getId();
	    getDatabase().delete("landlords", "_id"
	        + " = ?", new String[] {String.valueOf(id)});
    }
    
    /**
     * Opens the database if this object has never opened it or it has been closed since.
     */
    protected SQLiteDatabase getDatabase(){
    	// The handle is reopened when it was never opened or has been closed, for example after
    	// close().
    	if(this.database == null || !this.database.isOpen())open();
    	return database;
    }
}
