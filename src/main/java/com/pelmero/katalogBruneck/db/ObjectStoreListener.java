package com.pelmero.katalogBruneck.db;

/**
 * This interface acts as listener for changes made in
 * the ObjectStore (e.g. updating prices).
 * 
 */
public interface ObjectStoreListener {

	/**
	 * This method is called, if prices were updated. The 
	 * param {@code updatedIds} defines those categories
	 * for which prices were updated. It may be empty, or
	 * null if no prices were requested.
	 *  
	 * @param updatedIds external ids of the updated categories
	 */
	public void objectPricesChanged(String[] updatedIds);
}
