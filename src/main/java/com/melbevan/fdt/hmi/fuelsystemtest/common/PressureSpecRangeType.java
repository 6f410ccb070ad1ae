/*
 * Five range kinds that a KOEO result stores beside its min and max pressure spec.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

public enum PressureSpecRangeType {
	
	BETWEEN,
	GREATER_THAN,
	GREATER_AND_EQUAL,
	LESS_THAN,
	LESS_AND_EQUAL
}
