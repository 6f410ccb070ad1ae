package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SendKeySf, as read from an ECU's MDX description.
 */
public interface SendKeySf extends MdxObject {

    SubfunctionParameter getSeedRef();

    void setSeedRef(SubfunctionParameter seedRef);
}
