package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab pane view provider.
 *
 */
public interface TabPaneViewProvider {
	/**
	 * Create pane view
	 *
	 * @param tabItem tab item associated with view
	 * @param tabPane parent tab pane
	 * @param userData provided by tab item on creation.
	 * @return created view
	 */
	public Composite createTabPaneView(TabItem tabItem, TabPane tabPane, Object userData);

	/**
	 * Get tab pane background color.
	 * 
	 * @return color
	 */
	public Color getTabPaneBackgroundColor(Composite view);
}
