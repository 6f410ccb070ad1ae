package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Document, as read from an ECU's MDX description.
 */
public interface Document extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getPublisher();

    void setPublisher(String publisher);

    String getVersion();

    void setVersion(String version);

    String getDocumentNumber();

    void setDocumentNumber(String documentNumber);

    String getId();

    void setId(String id);
}
