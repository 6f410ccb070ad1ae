/*
 * Connection states for a VCI: unknown, not connected or connected.
 */
package com.melbevan.fdt.hmi.core.vci;

public enum VciStatus { UNKNOWN, NOT_CONNECTED, CONNECTED }
