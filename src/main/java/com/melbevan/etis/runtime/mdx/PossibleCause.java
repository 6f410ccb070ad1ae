package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element PossibleCause, as read from an ECU's MDX description.
 */
public interface PossibleCause extends MdxObject {

    String getDescription();

    void setDescription(String description);

    String getTest();

    void setTest(String test);

    String getRepair();

    void setRepair(String repair);
}
