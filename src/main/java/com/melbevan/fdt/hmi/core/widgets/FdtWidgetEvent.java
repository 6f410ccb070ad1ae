/*
 * Wraps a source object as a plain EventObject with no extra fields, for general widget events.
 */
package com.melbevan.fdt.hmi.core.widgets;

import java.util.EventObject;

/**
 * Represents a generic HMI Event
 *
 */
public class FdtWidgetEvent extends EventObject
{
	private static final long serialVersionUID = 2404639282148067886L;

	public FdtWidgetEvent(Object source)
	{
		super(source);
	}
	
}
