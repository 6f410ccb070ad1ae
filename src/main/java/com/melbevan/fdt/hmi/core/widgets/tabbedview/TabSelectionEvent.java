/*
 * Carries the tab item involved in a tab selection or close, and two static helpers hand one event
 * to each listener in a list. Serialization is blocked in both directions.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

public class TabSelectionEvent extends EventObject {
	private static final long serialVersionUID = -398901200139939252L;
	/**
	 * Stays null when the event is built with the source-only constructor.
	 */
	private TabItem tabItem;

	/**
	 * @return the tabItem associated with the event.
	 */
	public TabItem getTabItem() {
		return tabItem;
	}

	public TabSelectionEvent(Object source)
	{
		super(source);
	}

	public TabSelectionEvent(Object source, TabItem tabItem)
	{
		super(source);
		this.tabItem = tabItem;
	}

	/**
	 * EventObject is Serializable, so these two methods make both writing and reading fail with
	 * NotSerializableException.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		throw new NotSerializableException(getClass().getName());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Listeners are called synchronously in list order. An exception from one stops the remaining
	 * ones from being notified.
	 */
	public static void notifyTabSelected(List<TabSelectionListener> listeners, TabSelectionEvent event) {
		for (TabSelectionListener listener : listeners) {
			listener.tabSelected(event);
		}
	}

	public static void notifyTabClosed(List<TabSelectionListener> listeners, TabSelectionEvent event) {
		for (TabSelectionListener listener : listeners) {
			listener.tabClosed(event);
		}
	}
}
