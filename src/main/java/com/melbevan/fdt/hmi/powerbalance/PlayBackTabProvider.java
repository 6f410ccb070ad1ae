/*
 * Supplies the playback tab for the tabbed view. createTabItem builds a PlaybackTabItem from the
 * given title and image, using tab options taken from the PowerBalanceApplicationView singleton.
 * Every colour getter returns null.
 */
package com.melbevan.fdt.hmi.powerbalance;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItemViewProvider;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class PlayBackTabProvider implements TabItemViewProvider {

    /**
     * Creates the playback tab item.
     *
     * @param tabBar
     * @param tabTitle
     * @param tabImage
     * @param data
     * @return the created tab item
     */
    @Override
    public TabItem createTabItem(TabBar tabBar, String tabTitle, String tabImage, Object data) {

        // Options are read from the singleton on each call, so that view must exist before any tab
        // is created.
        TabOptions options = PowerBalanceApplicationView.getSingleton().getTabOptions();

        return new PlaybackTabItem(tabBar, SWT.NONE, options, tabTitle, tabImage);
    }

    @Override
    public Color getTabItemBackgroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemForegroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemSelectedBackgroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemSelectedForegroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemBorderColor(TabItem tabItem) {
        return null;
    }

    /**
     * No resources are created here, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }

}
