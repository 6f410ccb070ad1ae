/*
 * Holds the per-call options for TabBar.addTabWithBrowserOption, which reads only whether the
 * added tab shows a close button.
 */
package com.melbevan.fdt.hmi.core.widgets.tabbedview;

public class TabBarHelperOptions {
    private boolean closeEnabled = false;

    public TabBarHelperOptions(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }
}
