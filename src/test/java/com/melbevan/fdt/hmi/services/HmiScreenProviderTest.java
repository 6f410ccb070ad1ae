/*
 * Starts the platform with this package's Activator and the Mode 6 Activator, and builds the Mode
 * 6 application view. It opens a screen by name through ApplicationScreenManager, as an OTX
 * procedure would. The screen provider registered by this package must then place the matching tab
 * in that view, so the test pumps SWT events until the tab shows up or 10 seconds pass.
 */
package com.melbevan.fdt.hmi.services;

import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.services.ui.screens.ApplicationScreenManager;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationFactory;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.mode6.Mode6ApplicationView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * A screen an OTX procedure opens reaches its tool's view through the screen provider this part
 * registers with the service manager. Needs a display (Xvfb).
 */
public class HmiScreenProviderTest {

    @Test
    public void aToolsScreenNameOpensInItsToolView() throws Exception {
        Display display = CorePlatform.startDisplay();
        BundleContext context = CorePlatform.start();
        new Activator().start(context);
        // The Mode 6 Activator is started on the same context, so its bootstrap can be found by id
        // below.
        new com.melbevan.fdt.application.mode6.Activator().start(context);
        // A fixed pause after starting the activators, before the application is looked up.
        Thread.sleep(500);
        Shell shell = new Shell(display);
        try {
            HmiApplication mode6 = HmiApplicationFactory.createApplication(
                    new FdtApplicationLauncher().findApplicationBootstrap("FDT_APPLICATION_MODE_6"));
            Mode6ApplicationView view = (Mode6ApplicationView) mode6.createView(shell);

            // Opened only by name, with no reference to the view. The screen reaches the view only
            // through the registered provider.
            new ApplicationScreenManager().openScreen("Mode6Results");

            long end = System.currentTimeMillis() + 10000;
            // Runs pending UI events until the tab appears or the deadline passes, sleeping 20 ms
            // when the event queue is empty so the loop does not spin.
            while (!hasTab(view, "MODE_6_RESULTS_TAB") && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertTrue(hasTab(view, "MODE_6_RESULTS_TAB"));
        } finally {
            // The view is a singleton; removing it stops a stale view reaching another test.
            Mode6ApplicationView.removeSingleton();
            shell.dispose();
        }
    }

    /**
     * Linear search of the view's tab bar for an item with the given id.
     */
    private static boolean hasTab(Mode6ApplicationView view, String tabId) {
        for (TabItem item : view.getTabBar().getTabItems()) {
            if (tabId.equals(item.getTabId())) {
                return true;
            }
        }
        return false;
    }
}
