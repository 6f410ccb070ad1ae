/*
 * Creates and manages the vehicle information tab in the vehicle-id tabbed view. On its first
 * call, showInfoTabs builds the pane, registers browser functions that are removed on dispose,
 * adds a content-ready listener and then loads the local vehicle-info page; later calls only
 * select and focus the tab. The parent view's content-ready flag is cleared before the load and
 * set again when the page reports it is ready. At that point, any vehicle selection still running
 * has its progress pushed to the page. The refresh and disposed-check methods run JavaScript on
 * the display thread and do nothing once the pane is gone.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;

import java.net.URI;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleIdInfoTabView {

    private static final Logger LOG = LoggerFactory.getLogger(VehicleIdInfoTabView.class);
    private WebApplicationTabPaneView vehicleInfoView;
    private final VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView;

    private static final String JS_CALL_FAILED = "*** CALL FAILED ***";

    public VehicleIdInfoTabView(VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView) {
        this.vehicleIdTabbedApplicationView = vehicleIdTabbedApplicationView;
    }

    public void showInfoTabs(boolean selectInfoTab) {
        LOG.debug("Showing vehicle information tab.");

        if (vehicleInfoView == null) {
            System.setProperty("App.Count", "false");
            // Cleared before the page exists, so the parent view treats the content as not ready
            // until the listener below fires.
            vehicleIdTabbedApplicationView.setVehicleInfoBrowserContentReady(false);
            final VehicleIdBrowserFunctions vehicleIdBrowserFunctions = new VehicleIdBrowserFunctions(vehicleIdTabbedApplicationView);
            vehicleInfoView = vehicleIdTabbedApplicationView.createTabs(
                    "VEHICLE_INFO_TAB",
                    Translator.getMessage("vehicleselect.info.tab"),
                    null, selectInfoTab);
            vehicleInfoView.registerCustomBrowserFunctions(vehicleIdBrowserFunctions);
            vehicleInfoView.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    vehicleInfoView.deregisterCustomBrowserFunction(vehicleIdBrowserFunctions);
                }
            });

            final URI tabUri = Installation.getLocalServerWebAppsUri("apps/vehicle-id/vehicle-info.html");
            vehicleIdTabbedApplicationView.addToolboxListener();
            // Registered before setUri so that the ready event from this first load reaches the
            // listener.
            vehicleInfoView.addWebBrowserViewListener(new WebBrowserViewListener() {
                @Override
                public void browserContentReady(WebBrowserViewEvent event) {
                    vehicleIdTabbedApplicationView.setVehicleInfoBrowserContentReady(true);

                    // Inside this branch the first argument is always false, because the check
                    // just returned true; the stored error code and message are passed along.
                    if (vehicleIdTabbedApplicationView.isVehicleSelectionRunning()) {
                        vehicleIdTabbedApplicationView.updateVehicleSelectionProgress(
                            !vehicleIdTabbedApplicationView.isVehicleSelectionRunning(),
                            vehicleIdTabbedApplicationView.getSelectionErrorCode(),
                            vehicleIdTabbedApplicationView.getSelectionErrorMessage());
                    }

                    vehicleInfoView.getBrowser().forceFocus();
                }
            });

            vehicleInfoView.setUri(tabUri);
            vehicleInfoView.layout(true);
            vehicleInfoView.getBrowser().forceFocus();
        } else {
            // An existing pane is never rebuilt here, so the selectInfoTab argument only matters
            // on the first call.
            this.selectInfoTab();
        }
    }

    public void selectInfoTab() {
        TabBar bar = this.vehicleIdTabbedApplicationView.getTabBar();
        // Does nothing if the pane was never created or is disposed; focus moves to the browser
        // only when a tab is selected.
        if (vehicleInfoView != null && !vehicleInfoView.isDisposed()) {
            bar.setSelection(bar.findTab(vehicleInfoView));
            vehicleInfoView.getBrowser().forceFocus();
        }
    }

    public WebApplicationTabPaneView getVehicleInfoView() {
        return vehicleInfoView;
    }

    public void setVehicleInfoView(WebApplicationTabPaneView vehicleInfoView) {
        this.vehicleInfoView = vehicleInfoView;
    }

    /**
     * Calls the page's __fdtRefreshVehicleInfo function through BrowserHelper; unlike the
     * disposed-check method, this one does not check the browser itself for disposal.
     */
    public void refreshVehicleInfoScreen() {
        DisplayUtils.syncExec(new Runnable() {

            public void run() {

                if (vehicleInfoView == null || vehicleInfoView.isDisposed()) {
                    return;
                }

                Browser browser = vehicleInfoView.getBrowser();
                String jsCode = "__fdtRefreshVehicleInfo()";
                BrowserHelper.executeJs(browser, jsCode);
            }
        });
    }

    public void browserVehicleInfoViewDisposedCheck(String jsCode) {
        final String finalJsCode = jsCode;
        DisplayUtils.syncExec(new Runnable() {

            public void run() {

                // Blocks the caller until the display thread finishes; a missing or disposed pane
                // ends the call with no script run.
                if (vehicleInfoView == null || vehicleInfoView.isDisposed()) {
                    return;
                }

                Browser browser = vehicleInfoView.getBrowser();
                // Disposal is checked again before the focus call, and a failed execute is only
                // logged, so focus is still attempted.
                if (!browser.isDisposed()) {
                    if (!browser.execute(finalJsCode)) {
                        LOG.error(JS_CALL_FAILED);
                    }
                }
                if (!browser.isDisposed()) {
                    browser.setFocus();
                }


            }
        });
    }


}
