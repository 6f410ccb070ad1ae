/*
 * Manages the vehicle history tab, a web-application tab pane hosted in the vehicle-id tabbed
 * view. showHistoryTabs creates the pane on its first call and only re-selects it after that.
 * selectHistoryTab then builds the page URI from system properties, command results and user
 * settings, registers the browser functions once per pane instance, and reloads the browser only
 * when the URI text differs from the last one set. It needs the pane to exist first, so
 * showHistoryTabs or setVehicleHistoryView must run before it. prevTabUri is the state that
 * suppresses reloads, and resetPreTabUri clears it.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.rest.client.fdsp.serialization.FormSerializerDeserializer;
import com.melbevan.otx.services.system.FdspServiceType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetFdspServiceLocation;
import com.melbevan.otx.services.token.command.GetAuthorizationToken;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleIdHistoryTabView {

    private static final Logger LOG = LoggerFactory.getLogger(VehicleIdHistoryTabView.class);
    /**
     * Created lazily by showHistoryTabs and replaceable through setVehicleHistoryView; null until
     * one of them runs.
     */
    private WebApplicationTabPaneView vehicleHistoryView;

    private VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView;

    private static final String JS_CALL_FAILED = "*** CALL FAILED ***";
    /**
     * Text of the last URI handed to the browser; empty until the first load, so the first
     * non-null URI is never equal to it.
     */
    private String prevTabUri = "";
    /**
     * Pane that currently holds the registered browser functions, compared by reference so that a
     * replaced pane gets its own registration.
     */
    private WebApplicationTabPaneView registeredHistoryView;

    public VehicleIdHistoryTabView(VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView) {
        this.vehicleIdTabbedApplicationView = vehicleIdTabbedApplicationView;
    }

    public void showHistoryTabs() {
        LOG.debug("Showing vehicle history tab.");

        // Only the first call creates the tab; every later call selects the existing one without
        // reloading its page.
        if (vehicleHistoryView == null) {
            vehicleHistoryView = vehicleIdTabbedApplicationView.createTabs(
                "VEHICLE_HISTORY_TAB",
                Translator.getMessage("vehicleselect.history.tab"),
                null, false);
            vehicleHistoryView.layout(true);
        } else {
            TabBar bar = this.vehicleIdTabbedApplicationView.getTabBar();
            bar.setSelection(bar.findTab(vehicleHistoryView));
        }
    }

    /**
     * After this, the next selectHistoryTab sets the URI again even if it is unchanged.
     */
    public void resetPreTabUri() {
        prevTabUri = "";
    }
    public void selectHistoryTab() {
        URI tabUri = null;

        // A failure here is only logged: tabUri stays null, so the page is left as it is, but the
        // browser functions are still registered below.
        try {
            tabUri = getTabUri();
        } catch (IOException | URISyntaxException ex) {
            LOG.error("Unable to construct Vehicle History tab URI.", ex);
        }

        if (registeredHistoryView != vehicleHistoryView) {
            registeredHistoryView = vehicleHistoryView;
            final VehicleIdBrowserFunctions vehicleIdBrowserFunctions = new VehicleIdBrowserFunctions(vehicleIdTabbedApplicationView);
            vehicleHistoryView.registerCustomBrowserFunctions(vehicleIdBrowserFunctions);
            // The listener removes the same function object it registered, so each pane cleans up
            // only its own registration.
            vehicleHistoryView.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    vehicleHistoryView.deregisterCustomBrowserFunction(vehicleIdBrowserFunctions);
                }
            });
        }

        if (tabUri != null) {
            // Trimmed text is compared: with prevTabUri empty, any built URI differs and is
            // loaded; a second call with the same text skips setUri.
            if  (!prevTabUri.trim().equals(tabUri.toString().trim())) {
                vehicleHistoryView.setUri(tabUri);
            }
            // Stored even when no reload happened, so it always holds the most recent URI
            // computed.
            prevTabUri = tabUri.toString();
        }
    }

    private URI getTabUri() throws IOException, URISyntaxException {
        // parseBoolean yields false for a missing property or any value other than "true" in any
        // case, so the local web-apps server is the default.
        boolean standalone = Boolean.parseBoolean(SystemProperties
                .getProperty(SystemPropertyType.EVENT_VIEWER_STANDALONE));
        Map<String, String> queryParameters = getVehicleHistoryQueryParameters(standalone);
        FormSerializerDeserializer formSerializerDeserializer = new FormSerializerDeserializer();
        // Parameters are serialized after the "#!?" marker in the fragment, where the page reads
        // them client-side.
        String pathQuery = "#!?" + formSerializerDeserializer.writeValueAsString(queryParameters);

        if (standalone) {
            final String standaloneLocation = SystemProperties.getProperty(SystemPropertyType.EVENT_VIEWER_LOCATION);
            // A slash is added only when needed: a location "app" becomes "app/#!?...", while
            // "app/" becomes "app/#!?..." without a doubled slash.
            return new URI(standaloneLocation.endsWith("/") ?
                standaloneLocation + pathQuery : String.format("%s/%s", standaloneLocation, pathQuery));
        } else {
            return Installation.getLocalServerWebAppsUri("apps/vehicle-history/index.html" + pathQuery);
        }
    }

    /**
     * The auth token and FDSP location are added only in standalone mode; vin, language, country
     * and callbackHost are always present.
     */
    private Map<String, String> getVehicleHistoryQueryParameters(boolean standalone) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        Map<String, String> parameters = new HashMap<String, String>();

        if (standalone) {
            parameters.put("auth",
                commandInvoker.invoke(new GetAuthorizationToken()));
            parameters.put("fdspLocation",
                commandInvoker.invoke(new GetFdspServiceLocation(FdspServiceType.SM, false)));
        }

        parameters.put("vin",
            commandInvoker.invoke(new GetCurrentVin()));

        UserSettingsService userSettings = new UserSettingsService();
        parameters.put("language", userSettings.getLanguageCode().getLanguageCode());
        parameters.put("country", userSettings.getCountryCode().getThreeCharacterCode());
        parameters.put("callbackHost",
            String.format("http://localhost:%s",
                SystemProperties.getProperty(SystemPropertyType.HMI_WEBAPPS_PORT)));
        return parameters;
    }

    public WebApplicationTabPaneView getVehicleHistoryView() {
        return vehicleHistoryView;
    }

    public void setVehicleHistoryView(WebApplicationTabPaneView vehicleHistoryView) {
        this.vehicleHistoryView = vehicleHistoryView;
    }

    /**
     * Runs the script synchronously on the display thread and returns silently if the pane or its
     * browser is already disposed; a false result from execute is logged.
     */
    public void browserVehicleHistoryViewDisposedCheck(String mileageJsCode) {
        DisplayUtils.syncExec(new Runnable() {

            public void run() {

                if (vehicleHistoryView == null || vehicleHistoryView.isDisposed()) {
                    return;
                }

                Browser browser = vehicleHistoryView.getBrowser();

                if (browser.isDisposed()) {
                    return;
                }

                if (!browser.execute(mileageJsCode)) {
                    LOG.error(JS_CALL_FAILED);
                }

            }
        });
    }


}
