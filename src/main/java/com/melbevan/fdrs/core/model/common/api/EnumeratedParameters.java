package com.melbevan.fdrs.core.model.common.api;

import java.util.List;

/**
 * The members of an enumerated value.
 */
public interface EnumeratedParameters {

    List<? extends EnumMember> getEnumMember();
}
