/*
 * Refreshes a batch of holiday objects from a remote service on a background thread, then
 * optionally refreshes their category prices for the travel data stored in preferences. Callers
 * must call setObjects before execute, since doInBackground iterates that array directly. Objects
 * and categories last refreshed more than five minutes ago are collected by external id, and each
 * group is sent in one adapter request. The datasource is opened at the start of doInBackground,
 * handed to the adapter, and closed at the end. Request failures are only printed, so the task
 * always runs to completion and returns an empty string.
 */
package com.pelmero.katalogBruneck.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;
import com.pelmero.katalogBruneck.soap.USSOPRequestFailedException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GetObjectsAsyncTask extends AsyncTask<String, Void, String>{

	/**
	 * Created on first use by getDatasource from the parent activity, unless set beforehand.
	 */
	private HolidayObjectDatasource datasource;	
	private HolidayObject[] objects;
	private Activity parentActivity;
	
	/**
	 * Number of objects queued for the object request in this run; it also gates the price
	 * request.
	 */
	private int updateCount = 0;
	/**
	 * Number of categories queued for the price request; it is only written by this class.
	 */
	private int priceUpdateCount = 0;
	
	/**
	 * Parses the stored day.month.year date once a fixed time of day is appended, and
	 * dateToStringDf turns the result into the year-month-day form sent to the service.
	 */
	private static final SimpleDateFormat sdfToDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final SimpleDateFormat dateToStringDf = new SimpleDateFormat("yyyy-MM-dd");
    
	public GetObjectsAsyncTask(Activity parentActivity) {				
		this.setParentActivity(parentActivity);
	}
	
	@Override
	protected String doInBackground(String... urls) {
		 USSOPAdapter adapter;
		 String strRet = "";
		 adapter = new USSOPAdapter(parentActivity);
		 adapter.setPelmeroToId("YOUR_PELMERO_TO_ID");
		 adapter.setUsername("YOUR_USERNAME");
		 adapter.setPassword("YOUR_PASSWORD");
		 
         // Opened before the adapter gets the datasource so that it is already open during both
         // requests.
         getDatasource().open();
         
         adapter.setDatasource(getDatasource());
         
         ArrayList<String> externalIds = new ArrayList<String>();
         Date now = new Date();
         
         // Object ExternalIds                    
         for(HolidayObject object : getObjects()) {
                    	 
        	 // 5 * 60 * 1000 = 300000 ms. An object last updated at 10:00:00 is queued only once
        	 // now is later than 10:05:00. An object without a last-update date is queued, a null
        	 // object is skipped below.
        	 Date lastUpdate = (null == object || null == object.getLastUpdate()) ? new Date(0) : new Date(object.getLastUpdate().getTime() + (5 * 60 * 1000));
        	 boolean shouldUpdateObject = now.getTime() > lastUpdate.getTime();
        	 
             // Objects without an external id cannot be requested and are neither queued nor
             // counted.
             if (null != object && null != object.getExternalId() && shouldUpdateObject) {
                 // queue object for update from server
                 externalIds.add(object.getExternalId());              
                 setUpdateCount(getUpdateCount() + 1);
             }
         }
         
         String[] objectExternalIds = externalIds.toArray(new String[externalIds.size()]);
         
         // Skips the remote call when no object is due; any exception is printed and the price
         // step still runs.
         if(getUpdateCount() > 0) {
        	 HashMap<String, Object> properties = new HashMap<String,Object>();                             	 
        	 properties.put("objectIds", objectExternalIds);
        	 try {
				adapter.getObjects(properties);
        	 } catch (USSOPRequestFailedException urfe) {
        		 urfe.printStackTrace();
        	 } catch (Exception e) {
        		 e.printStackTrace();    		 
        	 }
         }
         
         // update prices         
         
         // Read travel data from preferences
         SharedPreferences prefs = getParentActivity().getSharedPreferences("Reisedaten", Context.MODE_PRIVATE);	    
     	 // Empty defaults mean that missing travel dates make the check below skip the whole price
     	 // step.
     	 String anreise =  prefs.getString("anreise", "");
     	 String abreise = prefs.getString("abreise", "");
     	 long erwachsene = prefs.getLong("erwachsene", 1);
     	 // Children are stored as a long, but their ages as ints under one-based keys: with two
     	 // children, alter_kind_1 and alter_kind_2 fill indices 0 and 1.
     	 int kinder = (int) prefs.getLong("kinder", 0);
     	 int[] alter_kinder = new int[kinder];
     	 for(int i=0; i < kinder; i++) {
     		alter_kinder[i] = prefs.getInt("alter_kind_"+(i+1), 0);
     	 }
     	 
         // Prices are only requested with both dates present and at least one adult.
         if(null != anreise && !anreise.equals("") && null != abreise && !abreise.equals("") && erwachsene > 0) {
        	 
        	 // Build date strings
        	 anreise = anreise + " 11:11:11";
        	 abreise = abreise + " 11:11:11";        	        	                 
        	 // A failed parse is only printed, and the strings are then sent still carrying the
        	 // appended time.
        	 try {
	        	 Date anreiseDate = sdfToDate.parse(anreise);
	    		 Date abreiseDate = sdfToDate.parse(abreise);	    		 
	    		 
	    		 anreise = dateToStringDf.format(anreiseDate);
	    		 abreise = dateToStringDf.format(abreiseDate);
        	 } catch (ParseException pe) {
        		 pe.printStackTrace();
        	 } catch (Exception e) {
        		 e.printStackTrace();
        	 }
        	 
        	 // Collect category external ids
        	 ArrayList<String> categoryExternalIdsForUpdate = new ArrayList<String>();
        	 
        	 for(HolidayObject obj : this.getObjects()) {
	        	 // Null objects are skipped, while each category of a remaining object is checked.
	        	 if(null != obj) for(Category cat : obj.getCategories()) {   // Iterate through categories

	        		 // Each category must have a last price update date, because unlike the object
	        		 // check there is no null fallback here.
	        		 Date lastUpdate = new Date(cat.getLastPriceUpdate().getTime() + (5 * 60 * 1000));
	        		 boolean shouldUpdate = now.getTime() > lastUpdate.getTime();
	        		 
	        		 if(null != cat.getExternalId() && shouldUpdate) {	        			 
		        		 categoryExternalIdsForUpdate.add(cat.getExternalId());
	        			 setPriceUpdateCount(getPriceUpdateCount() + 1);	        			 		
	        		 }
	        	 }
        	 }
        	 
        	 if(categoryExternalIdsForUpdate.size() > 0) {   // When category prices need an update
	        	 HashMap<String, Object> pricesProperties = new HashMap<String,Object>();
	        	 
	        	 // Prices are sent only if at least one object was queued in this run, so with no
	        	 // object due no price request is made even when categories are due.
	        	 if(getUpdateCount() > 0) { // when new items are loaded or existing are updated
		        	 pricesProperties.put("categoryIds", categoryExternalIdsForUpdate.toArray(new String[categoryExternalIdsForUpdate.size()]));
		        	 pricesProperties.put("arrival", anreise);
		        	 pricesProperties.put("departure", abreise);
		        	 // Adults go out as a long and children as an int, matching their preference
		        	 // types.
		        	 pricesProperties.put("adults", erwachsene);
		        	 pricesProperties.put("children", kinder);
		        	 pricesProperties.put("childrenAges", alter_kinder);
		        	 try {       
		        		 adapter.getPrices(pricesProperties);
		        		 
		        	 } catch (USSOPRequestFailedException urfe) {
		        		 urfe.printStackTrace();
		        	 } catch (Exception e) {
		        		 e.printStackTrace();    		 
		        	 }
	        	 }
        	 }
         }                    
         // Closed here rather than in a finally block, so it is reached only when nothing above
         // throws outside the catch blocks.
         getDatasource().close();                
         return strRet;
	}

    @Override
    protected void onPostExecute(String result) {
    }

	public HolidayObject[] getObjects() {
		return objects;
	}

	public void setObjects(HolidayObject[] objects) {
		this.objects = objects;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Lazily builds the datasource from the parent activity, and throws if neither a datasource
	 * nor an activity was set.
	 */
	public HolidayObjectDatasource getDatasource() {
		if(datasource == null) {
			if(getParentActivity() == null) {
				throw new IllegalStateException("Parent activity is not set (null)");
			} else {
				setDatasource(new HolidayObjectDatasource(getParentActivity()));
			}
		}
		return datasource;
	}

	public void setDatasource(HolidayObjectDatasource datasource) {
		this.datasource = datasource;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public int getPriceUpdateCount() {
		return priceUpdateCount;
	}

	public void setPriceUpdateCount(int priceUpdateCount) {
		this.priceUpdateCount = priceUpdateCount;
	}	
}
