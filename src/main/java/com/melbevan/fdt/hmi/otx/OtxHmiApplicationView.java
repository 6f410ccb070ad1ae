/*
 * Hosts the OTX web application inside one tab of a single tabbed SWT view. createSingleton builds
 * the view on its first call and returns that same view on later calls, so the parent passed later
 * is not used; removeSingleton only drops the static reference. showOtxScreen either builds the
 * tab, registers three sets of browser functions and loads the local page, or brings the existing
 * tab to the front. When the view is disposed, it removes itself from the theme engine's
 * listeners.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.ApplicationManagerBrowserFunctions;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxBrowserFunctions;

import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtxHmiApplicationView extends TabbedSwtApplicationView {

    private static final transient Logger LOG = LoggerFactory.getLogger(OtxHmiApplicationView.class);

    /**
     * Guarded by the class lock: createSingleton sets it and removeSingleton clears it, and both
     * are static synchronized.
     */
    private static OtxHmiApplicationView instance = null;

    /**
     * Null until showOtxScreen first runs, and left pointing at a disposed widget after the tab
     * closes; showOtxScreen checks for both cases.
     */
    private WebApplicationTabPaneView otxTabView;

    /**
     * Kept so the dispose handler removes this view from the same engine it was taken from.
     */
    private ThemeEngine themeEngine = null;

    /**
     * @return Gets instance of OTX application view singleton.
     */
    public static synchronized OtxHmiApplicationView createSingleton(Composite parent) {
        // Only the first caller's parent decides where the view lives.
        if (instance == null) {
            LOG.info("Creating OtxHmiApplication view singleton...");
            instance = new OtxHmiApplicationView(parent);
        }
        return instance;
    }

    /**
     * Remove instance of view singleton.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            // The widget itself is not disposed here, so the next createSingleton call builds a
            // new view.
            instance = null;
        }
    }

    private OtxHmiApplicationView(Composite parent)
    {
        super(parent, null);

        this.themeEngine = ThemeEngine.getInstance();

        // tabBar is inherited; selection events reach tabSelected below.
        tabBar.addTabSelectionListener(this);

        // Forwards to the private widgetDisposed so theme cleanup runs when the SWT widget is
        // destroyed.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                OtxHmiApplicationView.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Show the OTX tab, or select it if it is already open.
     */
    public void showOtxScreen() {
        LOG.info("Showing vehicle selection tab.");

        // The tab is built when missing or closed; otherwise calls only bring the existing tab to the front.
        if (this.otxTabView == null || this.otxTabView.isDisposed()) {

            // Add tab
            this.otxTabView = this.addWebApplicationTabView("FDT_OTX_WEB_APP", getHmiApplication().getTitle(), null, true);

            // One column with zero margins and spacing, so the browser fills the tab edge to edge.
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            otxTabView.setLayout(gridLayout);

            // Fill and grab in both directions so the tab takes all the space its parent offers.
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.verticalAlignment = SWT.FILL;
            otxTabView.setLayoutData(gd);

            // Register custom Browser Functions
            HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
            // The cast requires the owning application to be an OtxHmiWebApplication; any other
            // type throws ClassCastException here.
            final OtxBrowserFunctions otxBrowserFunctions = new OtxBrowserFunctions(hmiApplicationManager, (OtxHmiWebApplication)getHmiApplication());
            final ApplicationManagerBrowserFunctions appManBrowserFunctions = new ApplicationManagerBrowserFunctions(hmiApplicationManager, getHmiApplication());
            final ToolboxBrowserFunctions toolboxBrowserFunctions = new ToolboxBrowserFunctions();
            otxTabView.registerCustomBrowserFunctions(otxBrowserFunctions);

            otxTabView.registerCustomBrowserFunctions(appManBrowserFunctions);
            otxTabView.registerCustomBrowserFunctions(toolboxBrowserFunctions);

            // Deregister the browser functions when the tab is disposed
            otxTabView.addDisposeListener(new DisposeListener() {

                // Removes exactly the three instances captured as final locals above, so each
                // disposed tab cleans up its own registrations.
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    otxTabView.deregisterCustomBrowserFunction(otxBrowserFunctions);
                    otxTabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
                    otxTabView.deregisterCustomBrowserFunction(toolboxBrowserFunctions);
                }

            });

            // Relative path that Installation resolves against the local server's web apps
            // location.
            final String appUri = "apps/otx/otx.html";
            URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
            otxTabView.setUri(tabUri);
            // Gives the browser keyboard focus as soon as the page is set.
            otxTabView.getBrowser().setFocus();

            // Recompute layout
            otxTabView.layout(true);
        }
        else {
            // findTab locates the tab that holds otxTabView and setSelection brings it to the
            // front; the page is not reloaded.
            final TabBar bar = this.getTabBar();
            bar.setSelection(bar.findTab(otxTabView));
        }

    }

    /**
     * Runs when this view is disposed.
     */
    private void widgetDisposed(DisposeEvent e) {
        themeEngine.removeThemeEngineListener(this);
    }

    @Override
    public void themeChanged(ThemeEngineEvent e) {
        super.themeChanged(e);
    }

    /**
     * Needs no action on selection; the constructor registers this view only so the listener
     * contract is met.
     */
    @Override
    public void tabSelected(TabSelectionEvent e) {
    }

    /**
     * Valid only after showOtxScreen has built the tab; before that, otxTabView is null and this
     * throws NullPointerException.
     */
    public Browser getBrowser() {
        return otxTabView.getBrowser();
    }


}
