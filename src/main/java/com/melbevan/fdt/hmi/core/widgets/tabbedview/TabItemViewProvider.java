package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import org.eclipse.swt.graphics.Color;

/**
 * Interface to implement to provide custom tab items.
 *
 */
public interface TabItemViewProvider
{
	/**
	 * Creates new tab item
	 * @param parent TabBar instance
	 * @param title
	 * @param closeButtonFile
	 * @param tabData
	 */
	public TabItem createTabItem(TabBar parent, String title,
			String closeButtonFile, Object tabData);
	/**
	 * Returns the backgroundColor for the tab item
	 * @param tabItem
	 */
	public Color getTabItemBackgroundColor(TabItem tabItem);
	
	/**
	 * Returns the foregroundcolor for the tab item title
	 * @param tabItem
	 */
	public Color getTabItemForegroundColor(TabItem tabItem);
	
	/**
	 * Gets the tab item background color for the selected tab.
	 * @param tabItem
	 */
	public Color getTabItemSelectedBackgroundColor(TabItem tabItem);

	/**
	 * Gets the tab item foreground color for the selected tab.
	 * @param tabItem
	 */
	public Color getTabItemSelectedForegroundColor(TabItem tabItem);
	
	/**
	 * Gets the tab item border color for the selected tab.
	 * @param tabItem
	 */
	public Color getTabItemBorderColor(TabItem tabItem);

	/**
	 * Dispose's the allocated resources
	 */
	public void dispose();
}
