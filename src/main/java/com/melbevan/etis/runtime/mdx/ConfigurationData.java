package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ConfigurationData, as read from an ECU's MDX description.
 */
public interface ConfigurationData extends MdxObject {

    GccData getGccData();

    void setGccData(GccData value);

    EcccData getEcccData();

    void setEcccData(EcccData value);
}
