/*
 * Creates playback tab items for the tabbed view. Each item gets tab options taken from the data
 * logger view singleton or, if that is null, from the RD data logger view singleton; both are
 * looked up with the CFR mode flag fixed at construction. The last options found are kept in a
 * field between calls. All color hooks return null and dispose does nothing.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItemViewProvider;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Tab Provider for "Playback" tab.
 */
public class PlayBackTabProvider implements TabItemViewProvider {

    /** The tab options **/
    private TabOptions options = null;
    private boolean isCFRMode;

    /**
     * Parameterized PlayBackTabProvider constructor
     *
     * @param isCfrMode
     */
    public PlayBackTabProvider(boolean isCfrMode) {
        this.isCFRMode = isCfrMode;
    }

    @Override
    public TabItem createTabItem(TabBar parent, String id, String text, Object customData) {

        DataLoggerApplicationView datalogApp = DataLoggerApplicationView.getSingleton(isCFRMode);
        DataLoggerRdApplicationView rdDatalogApp = DataLoggerRdApplicationView.getSingleton(isCFRMode);
        // This local shadows the field of the same name, which getTabOptions sets as a side
        // effect.
        TabOptions options = getTabOptions(datalogApp, rdDatalogApp);
        return new PlaybackTabItem(parent, SWT.NONE, options, id, text);
    }

    @Override
    public Color getTabItemForegroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemBackgroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemSelectedForegroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemSelectedBackgroundColor(TabItem tabItem) {
        return null;
    }

    @Override
    public Color getTabItemBorderColor(TabItem tabItem) {
        return null;
    }

    @Override
    public void dispose() {
        // do nothing
    }

    private TabOptions getTabOptions(DataLoggerApplicationView datalogApp,
            DataLoggerRdApplicationView rdDatalogApp) {
        // The data logger view wins when both exist. If neither exists, the options from an
        // earlier call are returned, or null before any.
        if (datalogApp != null) {
            this.options = datalogApp.getTabOptions();
        } else if (rdDatalogApp != null) {
            this.options = rdDatalogApp.getTabOptions();
        }
        return this.options;
    }

}
