package com.pelmero.katalogBruneck.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Category;
import com.pelmero.katalogBruneck.db.model.HolidayObject;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the history and favorites lists in memory, loads them lazily from the datasource, and
 * reloads their category prices. Listeners are told which categories were requested.
 */
public class ObjectStore {

	private HolidayObjectDatasource objectDatasource;
	/**
	 * By default, history holds at most 20 entries.
	 */
	private long maxHistoryCount = 20;
	private List<BookableElement> history;	
	private List<BookableElement> favorites;
	private USSOPAdapter soapAdapter;
	private Context context;
	
	private List<ObjectStoreListener> listeners;
	
	private boolean pricesValid;
	
	private static final SimpleDateFormat sdfToDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final SimpleDateFormat dateToStringDf = new SimpleDateFormat("yyyy-MM-dd");
	
	public ObjectStore(HolidayObjectDatasource objectDatasource, USSOPAdapter adapter, Context context) {
		setObjectDatasource(objectDatasource);
		setSoapAdapter(adapter);
		setContext(context);
		
	}
	
	/**
	 * This method removes all currently saved database prices and fires the 
	 * {@code reloadPrices} method for asynchronous execution.
	 */
	public void invalidatePrices() {								
		getObjectDatasource().getCategoryDatasource().clearAllPrices();	
		pricesValid = false;
		reloadPrices();
	}		
		
	/**
	 * Runs on a background thread; the lists are reloaded on the UI thread afterwards. It needs both
	 * travel dates and at least one adult. Otherwise no request is made and listeners receive null
	 * ids.
	 */
	public void reloadPrices() {
		final ObjectStore store = this;
		AsyncTask<String, Void, String> at = new AsyncTask<String, Void, String>() {
			
			private String[] categoryIds;
			
			@Override
			protected String doInBackground(String... params) {		 		
								 
		         // Read travel data from preferences
		         SharedPreferences prefs = context.getSharedPreferences("Reisedaten", Context.MODE_PRIVATE);	    
		     	 String anreise =  prefs.getString("anreise", "");
		     	 String abreise = prefs.getString("abreise", "");
		     	 long erwachsene = prefs.getLong("erwachsene", 1);
		     	 int kinder = (int) prefs.getLong("kinder", 0);
		     	 int[] alter_kinder = new int[kinder];
		     	 for(int i=0; i < kinder; i++) {
		     		alter_kinder[i] = prefs.getInt("alter_kind_"+(i+1), 0);
		     	 }
		     	 
		         if(null != anreise && !anreise.equals("") && null != abreise && !abreise.equals("") && erwachsene > 0) {
		        	 
		        	 // Build date strings
		        	 anreise = anreise + " 11:11:11";
		        	 abreise = abreise + " 11:11:11";        	        	                 
		        	 try {
			        	 Date anreiseDate = sdfToDate.parse(anreise);
			    		 Date abreiseDate = sdfToDate.parse(abreise);	    		 
			    		 
			    		 anreise = dateToStringDf.format(anreiseDate);
			    		 abreise = dateToStringDf.format(abreiseDate);
		        	 } catch (ParseException pe) {
		        		 pe.printStackTrace();
		        	 }
		        	 
		        	 ArrayList<String> categoryExternalIdsForUpdate = new ArrayList<String>();
		        	 
		        	 // Iterate through bookable objects
		        	 for(BookableElement binding : store.getHistory()) {
		        		 
		        			// Every history and favorites element must be a HolidayObject, or this
		        			// cast throws.
		        			HolidayObject obj = (HolidayObject)binding;
				        	 
				        	 // Iterate through categories
			        		 for(Category cat : obj.getCategories()) {
			        			 
			        			 // Cached prices and availability are zeroed first, so stale
			        			 // values are not shown while the request runs.
			        			 cat.setPrice(0.000D); // Reset price until it is reloaded
			        			 cat.setBookingAvailable(0);
			        			 
			        			 // Removing before adding keeps each id only once, at its last
			        			 // position. History A,B followed by favorites A gives B,A.
			        			 categoryExternalIdsForUpdate.remove(cat.getExternalId());
			        			 
				        		 categoryExternalIdsForUpdate.add(cat.getExternalId());
				        		 
			        		 }				        			 		
			        	 }
		        	 
		        	 for(BookableElement binding : store.getFavorites()) {
		        		 
		        			HolidayObject obj = (HolidayObject)binding;
				        	 
				        	 // Iterate through categories
			        		 for(Category cat : obj.getCategories()) {
			        			 
			        			 cat.setPrice(0.000D); // Reset price until it is reloaded
			        			 cat.setBookingAvailable(0);
						        			 
			        			 categoryExternalIdsForUpdate.remove(cat.getExternalId());
			        			 
				        		 categoryExternalIdsForUpdate.add(cat.getExternalId());
				        		 
			        		 }				        			 		
			        	 }				        	
		        
		        	 categoryIds = categoryExternalIdsForUpdate.toArray(new String[categoryExternalIdsForUpdate.size()]);
		        	 HashMap<String, Object> pricesProperties = new HashMap<String,Object>();
		        	 
		        	 pricesProperties.put("categoryIds", categoryIds);
		        	 pricesProperties.put("arrival", anreise);
		        	 pricesProperties.put("departure", abreise);
		        	 pricesProperties.put("adults", erwachsene);
		        	 pricesProperties.put("children", kinder);
		        	 pricesProperties.put("childrenAges", alter_kinder);
		        	 try {       
		        		 store.getSoapAdapter().getPrices(pricesProperties);
		        		 pricesValid = true;
		        	 } catch (Exception e) {
		        		 e.printStackTrace();    		 
		        	 }	        	 
		         } 
		         return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(this.categoryIds != null) {
					// Reset lists on the UI thread, where the screens read and change them, so new
					// data is used on first access
					history = null;
					favorites = null;
					// On access reload price data
					getHistory();
					getFavorites();
				}
				for(ObjectStoreListener listener : store.getListeners()) {
					// categoryIds is still null when the travel data was incomplete, as the
					// listener contract allows.
					listener.objectPricesChanged(this.categoryIds);
				}
			}
		};
		
		// The execute argument is not used.
		at.execute("");
	}
	
	public List<BookableElement> getFavorites() {
		// This loads on first access. If loading fails, the error is printed and null may be
		// returned.
		if(favorites == null) {
			try {
				getObjectDatasource().open();
				setFavorites(getObjectDatasource().getFavorites());
				getObjectDatasource().close();
			} catch (Exception e) {				
				// TODO: proper exception handling				
				e.printStackTrace();
			}
		}
		return favorites;
	}

	public void setFavorites(List<BookableElement> favorites) {
		this.favorites = favorites;
	}

	public List<BookableElement> getHistory() {
		if(history == null) {
			try {
				getObjectDatasource().open();
				setHistory(getObjectDatasource().getHistory());	
				getObjectDatasource().close();				
				// The loaded list is trimmed to the maximum length right away.
				adjustHistoryLength();								
			} catch (Exception e) {
				// TODO: proper exception handling				
				e.printStackTrace();
			}					
		}
		return history;
	}
	
	public void setHistory(List<BookableElement> history) {
		this.history = history;
	}
	
	/**
	 * @return the maxHistoryCount
	 */
	public long getMaxHistoryCount() {
		return maxHistoryCount;
	}

	/**
	 * @param maxHistoryCount the maxHistoryCount to set
	 */
	public void setMaxHistoryCount(long maxHistoryCount) {
		this.maxHistoryCount = maxHistoryCount;
	}

	/**
	 * History is searched before favorites, and the first match wins. Returns null when no element
	 * has this external id.
	 */
	public BookableElement getObject(String externalId) {
		BookableElement ret = null;		
		// TODO: optimize with better search mechanism
		for(BookableElement binding : this.getHistory()) {
			if(binding.getObject().getExternalId().equals(externalId)) {
				ret = binding;
				break;
			}			
		}
		if(ret == null) {
			for(BookableElement binding : this.getFavorites()) {
				if(binding.getObject().getExternalId().equals(externalId)) {
					ret = binding;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * This method adds the provided object to the very top of the history list.
	 * If you need to set an object which already exists, this object will be
	 * moved to the top.
	 * 
	 * This is done, because we store a most recently used list of objects.
	 * 
	 * @param object to place at top
	 */
	public void addObjectToHistory(BookableElement object) {		
		if(null != object) {
			// Removing first keeps the object in the list once, at index 0. This relies on
			// BookableElement equality.
			this.getHistory().remove(object);
			this.getHistory().add(0, object);
			// With 20 entries and a new one added, the list holds 21, and the last entry is
			// dropped.
			this.adjustHistoryLength();
			persistObject(object, false);
		}
	}
	
	public void setObjectAsFavorite(BookableElement object, boolean isFavorite) {
		if(null != object) {	
			object.setFavorite(isFavorite);
			// Removing first avoids duplicates. When unfavoriting, the removal is the whole
			// change.
			this.getFavorites().remove(object);
			if(isFavorite) {
				this.getFavorites().add(object);	
			} 
			persistObject(object, true);
		}
	}
	
	public HolidayObjectDatasource getObjectDatasource() {
		return objectDatasource;
	}

	public void setObjectDatasource(HolidayObjectDatasource objectDatasource) {
		this.objectDatasource = objectDatasource;
	}

	/**
	 * Entries are dropped from the end, so the most recently added ones at the top are kept.
	 */
	protected void adjustHistoryLength() {
		// Remove elements at the bottom of the list while it exceeds the maximum
		while(this.getHistory().size() > this.getMaxHistoryCount()) {
			this.getHistory().remove(this.getHistory().size()-1);
		}
	}
	
	/**
	 * Writes on a background thread and stamps the last visit time first. includeFavorite chooses
	 * persistWithFavorites over persist.
	 */
	protected void persistObject(BookableElement object, boolean includeFavorite) {
		if(null != object) {
			final BookableElement finalObject = object; // Needed to use the object inside an anonymous asynctask
			final boolean finalFavorite = includeFavorite;
			AsyncTask<String, Void, BookableElement> at = new AsyncTask<String, Void, BookableElement>() {
				
				@Override
				protected BookableElement doInBackground(String... params) {			
					finalObject.getObject().setLastVisit(new Date());
					getObjectDatasource().open();
					if(finalFavorite) {
						getObjectDatasource().persistWithFavorites(finalObject.getObject());
					} else {
						getObjectDatasource().persist(finalObject.getObject());
					}
										
					getObjectDatasource().close();
					return finalObject;
				}				
			};
			
			at.execute("");					
		}
	}

	public USSOPAdapter getSoapAdapter() {
		return soapAdapter;
	}

	public void setSoapAdapter(USSOPAdapter soapAdapter) {
		this.soapAdapter = soapAdapter;
	}
	
	public boolean isPricesValid() {
		return pricesValid;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<ObjectStoreListener> getListeners() {
		if(listeners == null) {
			listeners = new ArrayList<ObjectStoreListener>();
		}
		return listeners;
	}

	public void setListeners(List<ObjectStoreListener> listeners) {
		this.listeners = listeners;
	}
	
	/**
	 * Removing first means a listener is registered only once, however often it is added.
	 */
	public void addListener(ObjectStoreListener listener) {
		removeListener(listener);
		getListeners().add(listener);
	}
	
	public void removeListener(ObjectStoreListener listener) {		
		getListeners().remove(listener);
	}
}
