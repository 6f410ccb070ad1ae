/*
 * A serializable bean for one session event: an application id, a user, a vin, a type label, free
 * content and two times, one an XMLGregorianCalendar timestamp and one the session's start Date.
 * EventBuilder fills only content and application id, so the other fields must be set through
 * their own setters.
 */
package com.melbevan.otx.services.session.feedback.model_.fdrs;

import java.io.Serializable;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A session event: what happened in an application, and when.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationId;
    /**
     * Declared as Object, yet Java serialization of the event fails at runtime unless the content
     * object is itself serializable.
     */
    private Object content;
    /**
     * Separate from sessionDate: this one is an XML calendar, such as
     * EventUtils.toXMLGregorianCalendar returns.
     */
    private XMLGregorianCalendar timestamp;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }

    private String vin;

    private String user;

    private String type;

    private java.util.Date sessionDate;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /** What kind of event this is, for example "VEHICLE" when a vehicle was selected. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** When the session the event belongs to began. */
    public java.util.Date getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(java.util.Date sessionDate) {
        this.sessionDate = sessionDate;
    }
}
