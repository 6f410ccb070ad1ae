/*
 * Callback with one method, which receives an FdtWidgetEvent when a menu selection changes.
 */
package com.melbevan.fdt.hmi.core.widgets;

public interface CascadeMenuListener {

	void selectionChanged(FdtWidgetEvent event);
}
