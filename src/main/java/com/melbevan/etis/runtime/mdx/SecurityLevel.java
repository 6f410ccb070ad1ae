/*
 * Holds a security level's name, description, request-seed and send-key subfunctions, dependencies
 * and id. Routine and Service point at levels through their getSecurityRefs lists.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SecurityLevel, as read from an ECU's MDX description.
 */
public interface SecurityLevel extends MdxObject {

    String getName();

    void setName(String name);

    /**
     * RequestSeedSf and SendKeySf each expose their SubfunctionParameter through a method named
     * getSeedRef.
     */
    RequestSeedSf getRequestSeedSf();

    void setRequestSeedSf(RequestSeedSf requestSeedSf);

    SendKeySf getSendKeySf();

    void setSendKeySf(SendKeySf sendKeySf);

    String getDescription();

    void setDescription(String description);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
