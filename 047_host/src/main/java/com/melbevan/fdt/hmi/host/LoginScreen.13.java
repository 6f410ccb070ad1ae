package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.sysinfo.SystemDataProvider;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.command.AnnouncementStatusChanged;
import java.net.HttpURLConnection;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This is the main login screen
 */
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {

    // FIELDS
    private AutoCompleteText userNameText;
    private Combo usertypeCombo;

    private WebBrowserView infoWebBrowserView;

    /**
     * Static, so one flag is shared by all login screens.
     */
    private static boolean isLanguageChanged = false;

    public static void setLanguageChanged(boolean changed){
        isLanguageChanged = changed;
    }

    /**
     * Shows the subscription popup
     */
    private void onSubscriptionButtonClicked() {
        SubscriptionPopup popup = new SubscriptionPopup();
        popup.doModal();
    }

    public void checkIEVersion() {
        HmiThread checkIEVersionThread = new HmiThread(new Runnable() {
            public void run() {
                checkIEVersionThreadProc();
            }
        }, "checkIEVersion");
        checkIEVersionThread.start();
    }

    private void checkIEVersionThreadProc() {

        boolean isDialogShown = false;
        // Versions below 11 show the popup and then cancel login.
        if (SystemDataProvider.getInstance().getBrowserVersion() < 11) {

            isDialogShown = true;
            DisplayUtils.syncExec(new Runnable() {
                public void run() {

                    if (!isDisposed()) {
                        String[] messages = {"login.internet.explorer.version.issue"};
                        new SimplePopup("fdrs.shortproductName", messages, "fdt.ok").doModal();
                    }
                }
            });
        }

        // syncExec waits for the popup runnable to finish, so the cancel notice follows it.
        if (isDialogShown) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if (!isDisposed()) {
                        LoginScreenEvent.notifyLoginCancelled(listeners, new LoginScreenEvent(this));
                    }
                }
            };

            DisplayUtils.syncExec(runnable);
        }
    }

    private void refreshView() {
        // getSelectionIndex is -1 when nothing is selected, so that case disables the ADFS view
        // too.
        switch (usertypeCombo.getSelectionIndex()) {
            //Local
            case 0:
            //Network
            case 1:
                enableAdfsView(true);
                break;
            //Corporate network and no selection
            default:
                enableAdfsView(false);
                break;
        }
        userNameText.setTextLimit(Text.LIMIT);

    }

    private void sendAnnouncementStatus(final String helpUri) {

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        infoWebBrowserView.getBrowser().addProgressListener(new ProgressListener() {
            public void changed(ProgressEvent event) {
            }

            public void completed(ProgressEvent event) {
                // Page loads can complete after the view is disposed, so the browser is not
                // touched then.
                if (!infoWebBrowserView.isDisposed()) {
                    sLogger.debug("Is FDRS Help URL is reachable:" + isFDRSHelpURLReachable);
                    // The reachability flag becomes 200 or 404 for the announcement command.
                    int responseCode = isFDRSHelpURLReachable ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
                    commandInvoker.invoke(new AnnouncementStatusChanged(responseCode, infoWebBrowserView.getBrowser().getText()));
                    // Clearing this means a later "Done" counts only after the help address shows
                    // up in a status again.
                    waitForFdrsHelp = false;
                }
            }
        });

        infoWebBrowserView.getBrowser().addStatusTextListener(new StatusTextListener() {
            public void changed(StatusTextEvent event) {
                final String text = event.text;

                sLogger.debug("Event Text:" + event.text);
                if (!text.isEmpty() && !(text.equalsIgnoreCase("Done"))) {
                    String s = helpUri.replace("http://", "");
                    waitForFdrsHelp = text.contains(s);
                }
                // Reachable only when this status is "Done" and the last other status named the
                // help address. Any other text resets it to false.
                isFDRSHelpURLReachable = waitForFdrsHelp && text.equalsIgnoreCase("Done");
            }
        });
    }

}
