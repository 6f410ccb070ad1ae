package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EnumMember, as read from an ECU's MDX description.
 */
public interface EnumMember extends MdxObject, com.melbevan.fdrs.core.model.common.api.EnumMember {

    long getEnumValue();

    void setEnumValue(long enumValue);

    String getDescription();

    void setDescription(String description);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
