package com.melbevan.fdt.hmi.core.widgets;

/**
 * Represents a generic HMI base widget
 *
 */
public interface FdtWidget
{
	
}
