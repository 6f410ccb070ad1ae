package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element RequestSeedSf, as read from an ECU's MDX description.
 */
public interface RequestSeedSf extends MdxObject {

    SubfunctionParameter getSeedRef();

    void setSeedRef(SubfunctionParameter seedRef);
}
