package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ProcedureStep, as read from an ECU's MDX description.
 */
public interface ProcedureStep extends MdxObject {

    String getName();

    void setName(String name);

    long getNumber();

    void setNumber(long number);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
