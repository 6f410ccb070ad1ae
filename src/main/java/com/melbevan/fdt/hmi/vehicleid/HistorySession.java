package com.melbevan.fdt.hmi.vehicleid;

import java.util.Date;

/** 
 * DTO with session details.
 *
 */
public class HistorySession {
	
	private final String vin;

	private final Date creationDate;
	
	private boolean isExpanded = false;
	

	/**
	 * 
	 * @param vin
	 * @param creationDate
	 * @param isExpanded
	 */
	public HistorySession(final String vin, final Date creationDate, final boolean isExpanded){
		this.vin = vin;
		// Copies the Date so later changes to the caller's object do not affect this session.
		// creationDate must not be null.
		this.creationDate = new Date(creationDate.getTime());
		this.isExpanded = isExpanded;
	}
	
	/**
	 * 
	 * @return vin
	 */
	public String getVin() {
		return vin;
	}
	
	/**
	 * 
	 * @return creationDate
	 */
	public Date getCreationDate(){
		// Returns a copy for the same reason.
		return new Date(creationDate.getTime());
	}

	/**
	 * 
	 * @return isExpanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * 
	 * @param isExpanded
	 */
	public void setExpanded(final boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
}
