/*
 * Keeps property rows in the "properties" table and their links to categories in
 * "categoriesToProperties". persist works as an upsert keyed on the external id: checkExternalId
 * chooses between insert and update, and the row is then read back into a Property.
 * persistForCategory calls persist and adds a link row unless belongsToCategory already finds one.
 * getPropertiesForCategory walks those link rows and resolves each one through get. Each data call
 * goes through getDatabase, which opens the database on demand, and lookups add to
 * SEKatalogSQLiteHelper.performedDataBaseQueries.
 */
package com.pelmero.katalogBruneck.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelmero.katalogBruneck.db.SEKatalogSQLiteHelper;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.Property;

import java.util.ArrayList;
import java.util.List;

public class PropertyDatasource implements PropertyDatasourceInterface {

	// Database fields
    private SQLiteDatabase database;
    private SEKatalogSQLiteHelper dbHelper; 
    /**
     * The order matters, because cursorToProperty reads positions 0, 1 and 2 as the local id, the
     * external id and the name.
     */
    private String[] allColumns = { "_id",
    								"propertyId",
    								"name"};

    public PropertyDatasource(Context context) {
	    // Unlike LandlordDatasource, each instance builds its own helper with new, so close() here
	    // closes only this instance's helper.
	    dbHelper = new SEKatalogSQLiteHelper(context);
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#open()
     */
    public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
    }
  
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#close()
     */
    public void close() {
	    try {
			// SQLite errors on close are printed and not rethrown.
			dbHelper.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#persist(com.pelmero.katalogBruneck.db.model.Property)
     */
    public Property persist(Property property){
    	// Only the external id and the name are taken from the passed object; its local id plays
    	// no part in the upsert.
    	return persist(property.getExternalId(), property.getName());
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#persist(java.lang.String, java.lang.String)
     */
    public Property persist(String externalId, String name) {
        ContentValues values = new ContentValues();
        // Null arguments are left out, so an update never overwrites a column with null.
        if(externalId!=null)values.put("propertyId", externalId);
        if(name!=null)values.put("name", name);
        Property newObject = null;
        // This decides between insert and update. For example, persisting "P7" twice inserts a row
        // on the first call and updates that same row on the second, and both calls return its
        // current state.
        boolean exists = checkExternalId(externalId);
        if(!exists){
		    // On the insert path the row is read back by its new _id, which is written straight
		    // into the where clause.
		    long insertId = getDatabase().insert("properties", null,values);
		    Cursor cursor = getDatabase().query("properties",
		            allColumns, "_id = " + insertId , null,null, null, null);
		    SEKatalogSQLiteHelper.performedDataBaseQueries++;
		    cursor.moveToFirst();
		    newObject = cursorToProperty(cursor);
		    cursor.close();
        }else{
        	// Every row with this external id gets the new values, and the first matching row is
        	// then read back.
        	getDatabase().update("properties", values, "propertyId= ?", new String[] {externalId});
        	Cursor cursor = getDatabase().query("properties",
                    allColumns, "propertyId = ?", new String[] {String.valueOf(externalId)}, null, null, null);
        	SEKatalogSQLiteHelper.performedDataBaseQueries++;
            cursor.moveToFirst();
            newObject = cursorToProperty(cursor);
            cursor.close();
        }
        return newObject;
      }

    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#persistForCategory(com.pelmero.katalogBruneck.db.model.Category, com.pelmero.katalogBruneck.db.model.Property)
     */
    public Property persistForCategory(Category category, Property property) {
        return persistForCategory(category, property.getExternalId(), property.getName());
    }
    
    public Property persistForCategory(Category category, String externalId, String name) {
    	// Upserts the property first, so the link below always refers to an existing row.
    	Property newObject = persist(externalId, name);
    	// The link is added only when it is missing, so repeated calls don't create duplicate link
    	// rows.
    	if(!belongsToCategory(category, newObject)){
            ContentValues values = new ContentValues();
        	// The link table's "propertyId" column holds the property's local _id, not its
        	// external id, and getPropertiesForCategory relies on this when it resolves links
        	// through get.
        	values.put("propertyId", newObject.getId());
        	values.put("categoryId", category.getId());
        	getDatabase().insert("categoriesToProperties", null,values);
    	} 
        return newObject;
      }
    
    public boolean belongsToCategory(Category category, Property property){
    	// A null category counts as "not linked" and needs no query.
    	if(category == null) return false;
    	// This local array shadows the field, because the link table has different columns.
    	String[] allColumns =  new String[]{"categoryId",
    								"propertyId" };
    	Cursor cursor = getDatabase().query("categoriesToProperties",
    	        allColumns, "categoryId= ? AND propertyId = ?", new String[] {String.valueOf(category.getId()), String.valueOf(property.getId())}, null, null, null, null);
    	SEKatalogSQLiteHelper.performedDataBaseQueries++;
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }
    
    private Property cursorToProperty(Cursor cursor) {
    	Property property = new Property();
        property.setId(cursor.getLong(0));
        property.setExternalId(cursor.getString(1));
        property.setName(cursor.getString(2));
        return property;
      }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#check(java.lang.String)
     */
    public boolean check(String id){
    	// Matches on the local _id, given as text; checkExternalId matches the external id
    	// instead.
    	Cursor cursor = getDatabase().query("properties",
            allColumns, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
    	SEKatalogSQLiteHelper.performedDataBaseQueries++;
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }
    
    public boolean checkExternalId(String externalId){
    	// Searches the "propertyId" column of "properties", which holds the external id, and is
    	// the test persist uses to choose between insert and update.
    	Cursor cursor = getDatabase().query("properties",
	            allColumns, "propertyId = ?", new String[] {String.valueOf(externalId)}, null, null, null);
    	SEKatalogSQLiteHelper.performedDataBaseQueries++;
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
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#get(java.lang.String)
     */
    public Property get(String id){
    	// A null or empty id returns null without a query.
    	if(id == null|| id.equals("")) return null;
    	Cursor cursor = getDatabase().query("properties",
            allColumns, "_id= ?", new String[] {id}, null, null, null);
    	SEKatalogSQLiteHelper.performedDataBaseQueries++;
        cursor.moveToFirst();
        Property property = null;
        // If several rows match, the last one wins; with no match the result is null.
        while (!cursor.isAfterLast()) {
        	property = cursorToProperty(cursor);
          cursor.moveToNext();
        }
    	cursor.close();
        return property;
    }

    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#delete(com.pelmero.katalogBruneck.db.model.Property)
     */
    public void delete(Property property) {
    	long id = property.getId();
	    // The numeric id is written directly into the where clause instead of being passed as a
	    // bound argument.
	    getDatabase().delete("properties", "_id"
	        + " = " + id, null);
    }
    
    protected SQLiteDatabase getDatabase(){
    	// The handle is reopened when it was never opened or has been closed.
    	if(this.database == null || !this.database.isOpen())open();
    	return database;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#getPropertiesForCategory(java.lang.String)
     */
    public Property[] getPropertiesForCategory(String externalId){
    	String[] allColumns =  new String[]{"categoryId",
    										"propertyId" };
    	List<Property> props = new ArrayList<Property>();
    	// Despite its name, the parameter is compared with the link table's categoryId, which
    	// persistForCategory fills with Category.getId().
    	if(externalId == null) return null;
		Cursor cursor = getDatabase().query("categoriesToProperties",
		            allColumns, "categoryId= ?", new String[] {String.valueOf(externalId)}, null, null, null, null);
		SEKatalogSQLiteHelper.performedDataBaseQueries++;
	    cursor.moveToFirst();
	    Property property = null;
	    while (!cursor.isAfterLast()) {
	    	// Column 1 is the property's local _id, resolved through get; a link whose property
	    	// row is gone yields null and is skipped.
	    	String propertyId = cursor.getString(1);
	    	property = get(propertyId);
	    	if(property != null) props.add(property);
	      cursor.moveToNext();
	    }
		cursor.close();
		Property[] returnProps = props.toArray(new Property[props.size()]);
		// When nothing is found the method returns null, not an empty array; otherwise it returns
		// a fresh array copy of the list.
		return returnProps!= null && returnProps.length>0? props.toArray(new Property[props.size()]) : null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelmero.katalogBruneck.db.dao.PropertyDatasourceInterface#getPropertiesForCategory(com.pelmero.katalogBruneck.db.model.Category)
     */
    public Property[] getPropertiesForCategory(Category category){
    	// Passes the category's local id as text, which matches how persistForCategory stores the
    	// link.
    	return getPropertiesForCategory(String.valueOf(category.getId()));
    }
}
