package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Nrc, as read from an ECU's MDX description.
 */
public interface Nrc extends MdxObject {

    String getValue();

    void setValue(String value);

    String getId();

    void setId(String id);

    NegativeResponseCode getNrcRef();

    void setNrcRef(NegativeResponseCode nrcRef);
}
