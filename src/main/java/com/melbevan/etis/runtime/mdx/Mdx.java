/*
 * Top of an MDX description: administration, protocol, ECU data and dependencies, plus country and
 * language codes, a uid and versions.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Mdx, as read from an ECU's MDX description.
 */
public interface Mdx extends MdxObject {

    Administration getAdministration();

    void setAdministration(Administration administration);

    Protocol getProtocol();

    void setProtocol(Protocol protocol);

    EcuData getEcuData();

    void setEcuData(EcuData ecuData);

    Dependencies getDependencies();

    void setDependencies(Dependencies dependencies);

    String getCountrycode();

    void setCountrycode(String countrycode);

    String getLangcode();

    void setLangcode(String langcode);

    String getUid();

    void setUid(String uid);

    /**
     * Returns Versions, a different type from the String returned by MdxRoot.getVersion and
     * Document.getVersion.
     */
    Versions getVersion();

    void setVersion(Versions version);
}
