package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SubfunctionParameter (the subfunction parameter of an MDX description).
 */
public interface SubfunctionParameter extends MdxObject {

    /** @return the subfunction byte sent in the request */
    byte getNumber();

    /** Sets the subfunction byte, as the MDX resolver reads it from the description. */
    void setNumber(byte number);
}
