package com.melbevan.fdt.hmi.core.application.swt;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;

import java.net.URI;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A help video picked from the help menu opens in the tool view's context help tab. Needs a
 * display (Xvfb).
 */
public class TabbedSwtApplicationViewTest {

    @Test
    public void aHelpVideoOpensInTheContextHelpTab() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell shell = new Shell(display);
        try {
            TabbedSwtApplicationView view = new TabbedSwtApplicationView(shell, null) {
            };
            view.showContextHelpTab(URI.create("file:///help/intro.mp4"));
            assertEquals(TabBar.CONTEXT_HELP_TAB_ID, view.getTabBar().getTabItems().get(0).getTabId());
        } finally {
            shell.dispose();
        }
    }
}
