package com.melbevan.fdrs.core.model.common.api;

/**
 * One raw value of an enumerated value and what it means.
 */
public interface EnumMember {

    long getEnumValue();

    String getDescription();
}
