package com.melbevan.fdt.hmi.core.widgets.tabbedview;

/**
 * Both callbacks receive TabSelectionEvent, so the event itself carries no select-or-close flag.
 */
public interface TabSelectionListener {
	/**
	 * Notification that a tab has been selected
	 *
	 * @param event tab selected event
	 */
	public void tabSelected(TabSelectionEvent event);

	/**
	 * Notification that a tab has been closed
	 *
	 * @param event tab closed event
	 */
	public void tabClosed(TabSelectionEvent event);
}
