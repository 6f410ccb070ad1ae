/*
 * Empty interface: implementing it adds a type but no methods.
 */
package com.melbevan.fdt.hmi.core.application;

public interface HmiApplicationHeader {
}
