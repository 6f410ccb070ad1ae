/*
 * Describes one deviation entry: a number and a status string, two separate date elements (a Date
 * and a DateApproved, which share the same year, month and day shape), a description, a comment
 * and an id.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Deviation, as read from an ECU's MDX description.
 */
public interface Deviation extends MdxObject {

    String getDeviationNumber();

    void setDeviationNumber(String deviationNumber);

    Date getDate();

    void setDate(Date date);

    String getDevStatus();

    void setDevStatus(String devStatus);

    DateApproved getDateApproved();

    void setDateApproved(DateApproved dateApproved);

    String getDescription();

    void setDescription(String description);

    String getComment();

    void setComment(String comment);

    String getId();

    void setId(String id);
}
