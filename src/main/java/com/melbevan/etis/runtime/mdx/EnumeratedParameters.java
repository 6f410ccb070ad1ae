package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element EnumeratedParameters, as read from an ECU's MDX description.
 */
public interface EnumeratedParameters extends MdxObject, com.melbevan.fdrs.core.model.common.api.EnumeratedParameters {

    List<EnumMember> getEnumMember();

    void setEnumMember(List<EnumMember> enumMember);
}
