/*
 * Static helpers that steer the user through applications refusing to close, check whether a URL
 * answers with a success status, and classify a connection priority id. checkAppCanClose drives
 * the close flow through the application manager and uses getUserSelection to show a popup for
 * each blocking app. isURLReachable sends an HTTP GET through the command invoker and reduces the
 * result to a boolean.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.CannotProceedPopup;
import com.melbevan.fdt.hmi.host.popups.OTXAbortAppPopup;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.http.HttpResponse;
import com.melbevan.otx.services.http.HttpStatus;
import com.melbevan.otx.services.http.client.methods.HttpGet;
import com.melbevan.otx.services.http.commands.MakeHttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;

import java.net.URISyntaxException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostUtils {
    private static final Logger LOG = LoggerFactory.getLogger(HostUtils.class);

    private HostUtils() {
        // static
    }

    /**
     * @param applicationManager the HmiApplicationManager
     * @param apps a List of HmiApplications that need to be closed.
     * @return true if the apps cannot be closed, false otherwise
     */
    public static boolean checkAppCanClose(HmiApplicationManager applicationManager, List<HmiApplication> apps) {
        boolean canNotClose = false;

        // A null manager, or one whose queryCloseAll accepts the whole list, skips the loop and
        // returns false.
        if (applicationManager != null && !applicationManager.queryCloseAll(apps, null)) {
            LOG.info(String.format("the following apps cannot be closed: %s", apps));
            // Works from the end of the list: each app is brought to the front with a beep and a
            // popup. The loop ends only when apps is empty or a popup returns anything other than
            // 512.
            while (!apps.isEmpty() && !canNotClose) {

                HmiApplication app = apps.get(apps.size() -1);

                applicationManager.switchApplication(app);

                Sound.beep();

                if (getUserSelection(app) == 512) {
                   applicationManager.closeApplication(app);
                   // Asks again about the remaining apps, this time passing the bundle application
                   // of the app just closed.
                   applicationManager.queryCloseAll(apps, app.getBundleApplication());
                } else {
                    canNotClose = true;
                }

            }
        }
        return canNotClose;
    }

    private static int getUserSelection(HmiApplication app) {
        int result;
        Application bundleApp = app.getBundleApplication();
        if (bundleApp != null && !(bundleApp instanceof ComplexToolApplication)) {
            OTXAbortAppPopup popup = new OTXAbortAppPopup(app);
            popup.doModal();
            result = popup.getUserSelection();
        } else {
            //apps without a bundle application, and complex tools, cannot be aborted by the user
            CannotProceedPopup popup = new CannotProceedPopup(app);
            popup.doModal();
            result = popup.getUserSelection();
        }
        return result;
    }

    /**
     * Returns true if URL is accessible
     * @param url the URL to request
     * @return true if URL is accessible
     * */

    public static boolean isURLReachable(String url) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            HttpGet getRequest = new HttpGet(url);
            // The response is closed by try-with-resources. Only a status that HttpStatus counts
            // as successful yields true.
            try (HttpResponse response = commandInvoker.invoke(new MakeHttpRequest(getRequest, false, false))) {
                LOG.debug("URL {} responded with {} status code", url, response.getStatusCode());
                return HttpStatus.isSuccessful(response.getStatusCode());
            }
        } catch (URISyntaxException | HttpServiceException | OnlineModeRequiredException eX) {
            LOG.error("Tried to reach {}, but the error occurred", url, eX);
            return false;
        }
    }

    /**
     * Treats negative priority ids as wired: -1 gives true, while 0 or any positive id gives
     * false.
     */
    public static boolean isWiredConnection(int connectionPriorityId) {
        return connectionPriorityId < 0;
    }
}
