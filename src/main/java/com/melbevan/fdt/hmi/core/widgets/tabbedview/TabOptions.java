package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Mutable settings shared by reference with the tab widgets, so later changes are seen on the next
 * read. TabPane needs optionsUpdated() to repaint. Color fields start null, meaning "not set", and
 * every reader must handle null. This class never disposes the Colors it holds, so their creator
 * keeps ownership.
 */
public class TabOptions {
	/*
	 * The orientation of the tab bar
	 */
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	/**
	 * Defaults to a horizontal tab bar. The setter does not reject null.
	 */
	private Orientation orientation = Orientation.HORIZONTAL;

	// Tab bar background color.
	private Color tabBarBackgroundColor = null;

	// Tab item background color.
	private Color tabItemBackgroundColor = null;

	// Tab item selected background color.
	private Color tabItemSelectedBackgroundColor = null;

	// Tab item selected foreground color.
	private Color tabItemSelectedForegroundColor = null;

	// Tab item border color.
	private Color tabItemBorderColor = null;

	// Tab item selected border color.
	private Color tabItemSelectedBorderColor = null;

	// Tab item right separator color.
	private Color tabItemRightSeparatorColor = null;

	// Tab item left separator color.
	private Color tabItemLeftSeparatorColor = null;

	// Tab item foreground color.
	private Color tabItemForegroundColor = null;

	// Tab item disabled foreground color.
	private Color tabItemDisabledForegroundColor = null;

	// Tab pane background color
	private Color tabPaneBackgroundColor = null;

	// Tab pane separator color
	private Color tabPaneSeparatorColor = null;

	// Tab outline color
	private Color tabOutlineColor = null;

	// Tab pane view provider
	private TabPaneViewProvider tabPaneViewProvider = null;

	// Tab item view provider
	private TabItemViewProvider tabItemViewProvider = null;

	// Tab pane left margin
	private int tabPaneLeftMargin = 0;

	// Tab pane right margin
	private int tabPaneRightMargin = 0;

	// Tab pane top margin
	private int tabPaneTopMargin = 0;

	// Tab pane bottom margin
	private int tabPaneBottomMargin = 0;

	// Tab item left margin
	private int tabItemLeftMargin = 14;

	// Tab item right margin
	private int tabItemRightMargin = 14;

	// Tab item top margin
	private int tabItemTopMargin = 6;

	// Tab item bottom margin
	private int tabItemBottomMargin = 6;

	// Tab outline enabled
	private boolean tabOutlineEnabled = false;

	// Tab item maximum width.
	private int tabItemMaxWidth = 140;

	// Rd Tab bar background color
	private Color rdTabBarBackgroundColor = null;


	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	/**
	 * @return the tabBarBackgroundColor
	 */
	public Color getTabBarBackgroundColor() {
		return this.tabBarBackgroundColor;
	}

	/**
	 * @param TabBarBackgroundColor the tabBarBackgroundColor to set
	 */
	public void setTabBarBackgroundColor(Color TabBarBackgroundColor) {
		this.tabBarBackgroundColor = TabBarBackgroundColor;
	}

	/**
	 * @return the tabItemBackgroundColor
	 */
	public Color getTabItemBackgroundColor() {
		return tabItemBackgroundColor;
	}

	/**
	 * @param tabItemBackgroundColor the tabItemBackgroundColor to set
	 */
	public void setTabItemBackgroundColor(Color tabItemBackgroundColor) {
		this.tabItemBackgroundColor = tabItemBackgroundColor;
	}

	/**
	 * @return the tabItemSelectedBackgroundColor
	 */
	public Color getTabItemSelectedBackgroundColor() {
		return tabItemSelectedBackgroundColor;
	}

	/**
	 * @param tabItemSelectedBackgroundColor the tabItemSelectedBackgroundColor
	 * to set
	 */
	public void setTabItemSelectedBackgroundColor(Color tabItemSelectedBackgroundColor) {
		this.tabItemSelectedBackgroundColor = tabItemSelectedBackgroundColor;
	}

	/**
	 * @return the tabItemSelectedBorderColor
	 */
	public Color getTabItemSelectedBorderColor() {
		return tabItemSelectedBorderColor;
	}

	/**
	 * @param tabItemSelectedBorderColor the tabItemSelectedBorderColor to set
	 */
	public void setTabItemSelectedBorderColor(Color tabItemSelectedBorderColor) {
		this.tabItemSelectedBorderColor = tabItemSelectedBorderColor;
	}

	/**
	 * @return the tabItemSelectedForegroundColor
	 */
	public Color getTabItemSelectedForegroundColor() {
		return tabItemSelectedForegroundColor;
	}

	/**
	 * @param tabItemSelectedForegroundColor the tabItemSelectedForegroundColor
	 * to set
	 */
	public void setTabItemSelectedForegroundColor(Color tabItemSelectedForegroundColor) {
		this.tabItemSelectedForegroundColor = tabItemSelectedForegroundColor;
	}

	/**
	 * @return the tabItemBorderColor
	 */
	public Color getTabItemBorderColor() {
		return tabItemBorderColor;
	}

	/**
	 * @param tabItemBorderColor the tabItemBorderColor to set
	 */
	public void setTabItemBorderColor(Color tabItemBorderColor) {
		this.tabItemBorderColor = tabItemBorderColor;
	}

	/**
	 * @return the tabItemRightSeparatorColor
	 */
	public Color getTabItemRightSeparatorColor() {
		return tabItemRightSeparatorColor;
	}

	/**
	 * @param tabItemRightSeparatorColor the tabItemRightSeparatorColor to set
	 */
	public void setTabItemRightSeparatorColor(Color tabItemRightSeparatorColor) {
		this.tabItemRightSeparatorColor = tabItemRightSeparatorColor;
	}

	/**
	 * @return the tabItemLeftSeparatorColor
	 */
	public Color getTabItemLeftSeparatorColor() {
		return tabItemLeftSeparatorColor;
	}

	/**
	 * @param tabItemLeftSeparatorColor the tabItemLeftSeparatorColor to set
	 */
	public void setTabItemLeftSeparatorColor(Color tabItemLeftSeparatorColor) {
		this.tabItemLeftSeparatorColor = tabItemLeftSeparatorColor;
	}

	/**
	 * @return the tabItemForegroundColor
	 */
	public Color getTabItemForegroundColor() {
		return tabItemForegroundColor;
	}

	/**
	 * @param tabItemForegroundColor the tabItemForegroundColor to set
	 */
	public void setTabItemForegroundColor(Color tabItemForegroundColor) {
		this.tabItemForegroundColor = tabItemForegroundColor;
	}

	/**
	 * @return the tabItemDisabledForegroundColor
	 */
	public Color getTabItemDisabledForegroundColor() {
		return tabItemDisabledForegroundColor;
	}

	/**
	 * @param tabItemDisabledForegroundColor the
	 * tabItemDisabledForegroundColor to set
	 */
	public void setTabItemDisabledForegroundColor(Color tabItemDisabledForegroundColor) {
		this.tabItemDisabledForegroundColor = tabItemDisabledForegroundColor;
	}

	/**
	 * @return the tabPaneBackgroundColor
	 */
	public Color getTabPaneBackgroundColor() {
		return tabPaneBackgroundColor;
	}

	/**
	 * @param tabPaneBackgroundColor the tabPaneBackgroundColor to set
	 */
	public void setTabPaneBackgroundColor(Color tabPaneBackgroundColor) {
		this.tabPaneBackgroundColor = tabPaneBackgroundColor;
	}

	/**
	 * @param tabPaneSeparatorColor the tabPaneSeparatorColor to set
	 */
	public void setTabPaneSeparatorColor(Color tabPaneSeparatorColor) {
		this.tabPaneSeparatorColor = tabPaneSeparatorColor;
	}

	/**
	 * @return the tabPaneSeparatorColor
	 */
	public Color getTabPaneSeparatorColor() {
		return tabPaneSeparatorColor;
	}

	/**
	 * Return the tab outline color
	 */
	public Color getTabOutlineColor() {
		return tabOutlineColor;
	}

	/**
	 * Set the tab outline color
	 */
	public void setTabOutlineColor(Color tabOutlineColor) {
		this.tabOutlineColor = tabOutlineColor;
	}

	public TabPaneViewProvider getTabPaneViewProvider() {
		return tabPaneViewProvider;
	}

	public void setTabPaneViewProvider(TabPaneViewProvider tabPaneViewProvider) {
		this.tabPaneViewProvider = tabPaneViewProvider;
	}

	/**
	 * Return the tab pane margin for the given side
	 *
	 * @param side of the margin
	 * @return the margin
	 */
	public int getTabPaneMargin(int side) {
		// The side must be exactly SWT.LEFT, SWT.RIGHT, SWT.TOP or SWT.BOTTOM. Any other value,
		// including a combined mask such as SWT.LEFT | SWT.TOP, falls through and returns 0. That
		// result looks the same as a margin really set to zero.
		int margin = 0;
		switch (side) {
		case SWT.LEFT:
			margin = tabPaneLeftMargin;
			break;
		case SWT.RIGHT:
			margin = tabPaneRightMargin;
			break;
		case SWT.TOP:
			margin = tabPaneTopMargin;
			break;
		case SWT.BOTTOM:
			margin = tabPaneBottomMargin;
			break;
		}
		return margin;
	}

	/**
	 * Set the tab pane margin for given side.
	 *
	 * @param side of the margin
	 * @param margin
	 */
	public void setTabPaneMargin(int side, int margin) {
		// A side value outside the four constants is ignored without error, so nothing is stored.
		// Margins are not range-checked, so negative values are kept as given.
		switch (side) {
		case SWT.LEFT:
			tabPaneLeftMargin = margin;
			break;
		case SWT.RIGHT:
			tabPaneRightMargin = margin;
			break;
		case SWT.TOP:
			tabPaneTopMargin = margin;
			break;
		case SWT.BOTTOM:
			tabPaneBottomMargin = margin;
			break;
		}
	}

	/**
	 * Return the tab item margin for the given side
	 *
	 * @param side of the margin
	 * @return the margin
	 */
	public int getTabItemMargin(int side) {
		// Same exact-match rule as the pane margins. Unset item margins return their defaults of
		// 14 for left and right and 6 for top and bottom. An unknown side returns 0.
		int margin = 0;
		switch (side) {
		case SWT.LEFT:
			margin = tabItemLeftMargin;
			break;
		case SWT.RIGHT:
			margin = tabItemRightMargin;
			break;
		case SWT.TOP:
			margin = tabItemTopMargin;
			break;
		case SWT.BOTTOM:
			margin = tabItemBottomMargin;
			break;
		}
		return margin;
	}

	/**
	 * Set the tab item margin for given side.
	 *
	 * @param side of the margin
	 * @param margin
	 */
	public void setTabItemMargin(int side, int margin) {
		// An unknown side is silently ignored, and the margin is not validated.
		switch (side) {
		case SWT.LEFT:
			tabItemLeftMargin = margin;
			break;
		case SWT.RIGHT:
			tabItemRightMargin = margin;
			break;
		case SWT.TOP:
			tabItemTopMargin = margin;
			break;
		case SWT.BOTTOM:
			tabItemBottomMargin = margin;
			break;
		}
	}

	/**
	 * Final, so subclasses cannot substitute a different item view provider through this accessor.
	 */
	public final TabItemViewProvider getTabItemViewProvider() {
		return tabItemViewProvider;
	}

	public final void setTabItemViewProvider(TabItemViewProvider tabItemViewProvider) {
		this.tabItemViewProvider = tabItemViewProvider;
	}

	/**
	 * Return true if tab outline is enabled
	 */
	public boolean isTabOutlineEnabled() {
		return tabOutlineEnabled;
	}

	/**
	 * Enable or disable tab outline
	 */
	public void setTabOutlineEnabled(boolean tabOutlineEnabled) {
		this.tabOutlineEnabled = tabOutlineEnabled;
	}

	/**
	 * @return the tabItemMaxWidth
	 */
	public final int getTabItemMaxWidth() {
		// Defaults to 140. The setter applies no lower or upper bound, so zero or negative widths
		// are stored as given.
		return tabItemMaxWidth;
	}

	/**
	 * @param tabItemMaxWidth the tabItemMaxWidth to set
	 */
	public final void setTabItemMaxWidth(int tabItemMaxWidth) {
		this.tabItemMaxWidth = tabItemMaxWidth;
	}
	/**
	 * @return the rdTabBarBackgroundColor
	 */
	public Color getRdTabBarBackgroundColor() {
		return this.rdTabBarBackgroundColor;
	}

	/**
	 * @param rdTabBarBackgroundColor the rdTabBarBackgroundColor to set
	 */
	public void setRdTabBarBackgroundColor(Color rdTabBarBackgroundColor) {
		this.rdTabBarBackgroundColor = rdTabBarBackgroundColor;
	}
}
