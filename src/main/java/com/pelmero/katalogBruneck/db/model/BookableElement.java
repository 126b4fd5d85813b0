/*
 * Common read view over a bookable holiday entry that both HolidayObject and Category implement,
 * so a caller can read price, booking data, links, landlord, address, images and properties from
 * either one alike.
 */
package com.pelmero.katalogBruneck.db.model;

import java.util.Date;

public interface BookableElement {
	boolean isFavorite();
	
	void setFavorite(boolean favorite);
	
	int getBookingAvailable();
	
	String getBookingUrl();
	
	Date getLastPriceUpdate();
	
	Date getLastUpdate();
	
	String getDetailUrl();
	
	Boolean getAvailable();
	
	double getPrice();
	
	String getWebpage();
	
	Landlord getLandlord();
	
	Address getAddress();
	
	Address getContact();
	
	Image[] getImages();
	
	Property[] getProperties();
	
	Date getLastVisit();
	
	String getType();

	String getName();
	
	String getObjectDescription();
	
	HolidayObject getObject();
	
	String getDescription();
	
	int getOnlineBookable();
	
	boolean isOnlineBookable();
	
	boolean equals(Object obj);
}
