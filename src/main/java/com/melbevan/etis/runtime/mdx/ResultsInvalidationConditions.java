package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ResultsInvalidationConditions, as read from an ECU's MDX description.
 */
public interface ResultsInvalidationConditions extends MdxObject {

    String getValue();

    void setValue(String value);

    CONDITIONType getCondition();

    void setCondition(CONDITIONType condition);
}
