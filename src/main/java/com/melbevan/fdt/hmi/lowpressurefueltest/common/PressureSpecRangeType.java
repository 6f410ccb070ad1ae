package com.melbevan.fdt.hmi.lowpressurefueltest.common;

/**
 * Names five kinds of pressure spec range; no comparison logic is attached to them here.
 */
public enum PressureSpecRangeType {
	BETWEEN, GREATER_THAN, GREATER_AND_EQUAL, LESS_THAN, LESS_AND_EQUAL;
}
