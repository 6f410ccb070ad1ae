/*
 * Holds one feedback event for a history view, copying its VIN, user, type and timestamp at
 * construction and keeping a mutable expanded flag.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

import java.util.Date;

/**
 * DTO with event details.
 *
 */
public class HistoryEvent {
	
	private String vin;
	private String user;
	private String eventType;
	private Date creationDate;
	
	private Event event;
	
	private boolean isExpanded = true;
	
	/**
	 * 
	 * @param event
	 * @param isExpanded
	 */
	public HistoryEvent(final Event event, final boolean isExpanded) {
		this.event = event;
		this.vin = event.getVin();
		this.user = event.getUser();
		this.eventType = event.getType();
		// The event timestamp is converted through a GregorianCalendar into a java.util.Date.
		this.creationDate = event.getTimestamp().toGregorianCalendar().getTime();
		this.isExpanded = isExpanded;
		// This changes the given Event itself: for type VEHICLE its content is replaced, and
		// because the reference is kept, both the caller and getEvent see the new text.
		if("VEHICLE".equals(event.getType())){
			this.event.setContent("Vehicle Selected or Updated");
		}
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
	 * @return user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 
	 * @return eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * 
	 * @return creationDate
	 */
	public Date getCreationDate() {
		// Returns a copy so callers cannot change the stored date.
		return new Date(creationDate.getTime());
	}

	/**
	 * 
	 * @return event
	 */
	public Event getEvent() {
		return event;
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
