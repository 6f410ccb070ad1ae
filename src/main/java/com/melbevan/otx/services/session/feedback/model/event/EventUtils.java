/*
 * Converts a java.util.Date into the XMLGregorianCalendar form that Event and the feedback types
 * use for their timestamps.
 */
package com.melbevan.otx.services.session.feedback.model.event;

import java.util.Date;
import java.util.GregorianCalendar;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Helpers for session events.
 */
public final class EventUtils {

    private EventUtils() {
    }

    public static XMLGregorianCalendar toXMLGregorianCalendar(Date date) {
        // The calendar takes the JVM default time zone, so the result carries that zone's offset
        // for the given instant.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        } catch (DatatypeConfigurationException e) {
            // The exception is unchecked, so callers need not declare the factory's checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
