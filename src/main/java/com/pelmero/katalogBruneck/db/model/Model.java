package com.pelmero.katalogBruneck.db.model;

/**
 * Base of the stored entities: the local database id and the id of the booking service.
 */
public class Model {
	private long id;
	private String externalId;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
