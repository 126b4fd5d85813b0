/*
 * Describes a bookable category with its own name, description, price, booking URL, page, area and
 * availability flags, and an optional parent HolidayObject in object. Many BookableElement getters
 * delegate to that object and return null when it is unset, and the favourite state is stored only
 * on the object. The int flags onlineBookable and isStartingPrice are read as booleans by testing
 * whether they are greater than 0.
 */
package com.pelmero.katalogBruneck.db.model;

import java.util.Date;

public class Category extends Model implements BookableElement {
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	private String type, name, description, bookingUrl, classType;
	private double price;
	/**
	 * bookingAvailable and the two int flags keep their raw values; HolidayObject reads
	 * bookingAvailable and onlineBookable across its categories to derive its own values.
	 */
	private int page, area, bookingAvailable, isStartingPrice;
	private HolidayObject object;
	private Property[] properties;
	private Date lastPriceUpdate;
	private int onlineBookable;

	public String getClassType() {
		return classType;
	}
	public void setClassType(String classType) {
		this.classType = classType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}
	public String getBookingUrl() {
		return bookingUrl;
	}
	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}
	public int getBookingAvailable() {
		return bookingAvailable;
	}
	public void setBookingAvailable(int bookingAvailable) {
		this.bookingAvailable = bookingAvailable;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public Property[] getProperties(){
		return properties;
	}
	public void setProperties(Property[] properties){
		this.properties = properties;
	}
	public int getOnlineBookable() {
		return onlineBookable;
	}
	public void setOnlineBookable(int isBookable) {
		this.onlineBookable = isBookable;
	}
	
	public boolean isOnlineBookable() {
		// Only positive values count as bookable; 0 and negative values do not.
		return onlineBookable > 0;
	}
	
	public int getIsStartingPrice() {
		return isStartingPrice;
	}
	public void setIsStartingPrice(int isStartingPrice) {
		this.isStartingPrice = isStartingPrice;
	}
	public boolean isStartingPrice() {
		return isStartingPrice > 0;
	}
	
	public boolean isFavorite() {
		// Without a parent object a category is never a favourite, and setFavorite does nothing.
		return getObject() != null?getObject().isFavorite():false;
	}
	public void setFavorite(boolean favorite) {
		if(getObject() != null) getObject().setFavorite(favorite);
	}
	
	public Date getLastPriceUpdate() {
		return lastPriceUpdate;
	}
	public void setLastPriceUpdate(Date lastPriceUpdate) {
		this.lastPriceUpdate = lastPriceUpdate;
	}
	public void setLastPriceUpdate(long lastPriceUpdate) {
		// The long is taken as milliseconds since the epoch, as java.util.Date expects.
		Date lastPricedate = new Date(lastPriceUpdate);
		setLastPriceUpdate(lastPricedate);
	}
	public Date getLastUpdate() {
		return getObject() != null?getObject().getLastUpdate():null;
	}
	public String getDetailUrl() {
		return getObject() != null?getObject().getDetailUrl():null;
	}
	public Boolean getAvailable() {
		// Without a parent object, availability falls back to online bookability: an
		// onlineBookable of 1 gives TRUE, while 0 or -1 gives FALSE.
		return getObject() != null?getObject().getAvailable():Boolean.valueOf(isOnlineBookable());
	}
	public String getWebpage() {
		return getObject() != null?getObject().getWebpage():null;
	}
	public Landlord getLandlord() {
		return getObject() != null?getObject().getLandlord():null;
	}
	public Address getAddress() {
		return getObject() != null?getObject().getAddress():null;
	}
	public Address getContact() {
		return getObject() != null?getObject().getContact():null;
	}
	public Image[] getImages() {
		return getObject() != null?getObject().getImages():null;
	}
	public Date getLastVisit() {
		return getObject() != null?getObject().getLastVisit():null;
	}
	public String getObjectDescription() {
		// Returns the category's own description, whereas HolidayObject returns the description of
		// its cheapest category.
		return getDescription();
	}
	public HolidayObject getObject() {
		return object;
	}
	public void setObject(HolidayObject object) {
		this.object = object;
	}
}
