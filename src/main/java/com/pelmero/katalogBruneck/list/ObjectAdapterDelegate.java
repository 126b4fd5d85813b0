/*
 * Supplies the list an ObjectAdapter counts and draws, read again on each call.
 */
package com.pelmero.katalogBruneck.list;

import com.pelmero.katalogBruneck.db.model.BookableElement;

import java.util.List;

public interface ObjectAdapterDelegate {

	public List<BookableElement> getObjects();
}
