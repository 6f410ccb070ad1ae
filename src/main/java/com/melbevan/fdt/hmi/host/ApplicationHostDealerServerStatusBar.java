/*
 * Drives a status-bar label that shows whether the dealer server can be reached, using four icons
 * and a "WIDGET_STATUS" data value on the label to record the current state. The constructor
 * subscribes to icon-status callbacks only when the FDRS_SERVER_ENABLED system property is not
 * "false". loadDealerServerImages creates the icons and sets the grey starting state, and
 * registerForNotifications then adds the click handler and two push-notification listeners.
 * Dealer-server notifications switch the icon on the UI thread, a click on the red icon starts a
 * background reconnect, and the icon-status callback shows or hides the label based on user
 * preferences.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostDealerServerStatusBar;
import com.melbevan.fdt.hmi.core.batonmanager.MetabatonIconStatusHandler;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DealerServerIconStatusHandler;
import com.melbevan.fdt.hmi.host.popups.IDealerServerIconStatusListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.ReconnectDealerServer;
import com.melbevan.otx.services.application.notification.ApplicationNotification;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.DealerServerNotification;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Vector;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostDealerServerStatusBar implements HmiApplicationHostDealerServerStatusBar, IDealerServerIconStatusListener {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostStatusBar.class);

    private UserPreferences userPrefs = null;
    /**
     * Read once when the class loads. Only the exact string "false" turns the feature off, so a
     * null or any other value leaves the dealer-server icon active.
     */
    private static final String SERVER_ENABLED =
            SystemProperties.getProperty(SystemPropertyType.FDRS_SERVER_ENABLED);

    /**
     * Tooltip texts, translated once at construction: online for the green state, unknown for the
     * grey state, not available for the red state and slow for the amber state.
     */
    private final String dealerServerOnline;
    private final String dealerServerUnknown;
    private final String dealerServerNotAvailable;
    private final String dealerServerIsSlow;
    /**
     * The caller owns this label. Every icon, tooltip and WIDGET_STATUS change in this class is
     * made on it.
     */
    private Label dealerServerStatusLabel;
    /**
     * These icons stay null until loadDealerServerImages creates them, which it does only when the
     * property is not "false". The same images are also added to the vector passed to that method.
     */
    private Image dealerServerGreyImage = null;
    private Image dealerServerAvailableImage = null;
    private Image dealerServerNotAvailableImage = null;
    private Image dealerServerIsSlowImage = null;

    public ApplicationHostDealerServerStatusBar(final Label dealerServerStatus) {

        dealerServerStatusLabel = dealerServerStatus;
        dealerServerOnline = Translator.getMessage("dealerserver.online");
        dealerServerUnknown = Translator.getMessage("dealerserver.unknown");
        dealerServerNotAvailable = Translator.getMessage("dealerserver.notavailable");
        dealerServerIsSlow = Translator.getMessage("dealerserver.performance.slow");

        // Registers with the shared handler so that notifyDealerServerIconStatus is called back.
        // When the property is "false" this instance is never registered and gets no such
        // callbacks.
        if (!"false".equals(SERVER_ENABLED)) {
            addDealerServerIconStatusListener(this);
        }
    }

    @Override
    public void registerForNotifications() {
        // Adds the mouse listener first, then registers two push listeners through the shared
        // command invoker. A NotifierException from the first registration jumps straight to the
        // catch, so in that case the dealer-server listener is never registered.
        try {
            registerDealerServerIconStatus();
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            commandInvoker.invoke(new RegisterPushNotificationListener(
                    PushNotificationType.APPLICATION,
                    new PushNotificationListener<ApplicationNotification>() {
                        @Override
                        public void notify(final ApplicationNotification notification) {
                            handleFrameworkNotifications(notification);
                        }
                    }));

            commandInvoker.invoke(new RegisterPushNotificationListener(PushNotificationType.DEALER_SERVER,
                    new PushNotificationListener<DealerServerNotification>() {

                        @Override
                        public void notify(final DealerServerNotification value) {
                            // syncExec runs the label update on the SWT UI thread and blocks the
                            // notifying thread until it finishes. This is needed because widgets
                            // may only be touched from the UI thread.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // Check if label is available
                                    if (dealerServerStatusLabel != null && !dealerServerStatusLabel.isDisposed()) {
                                        // Unavailable: shows the red icon and sets the status to
                                        // NOT_AVAILABLE, the only state in which a click on the
                                        // label starts a reconnect. Nothing changes if the red
                                        // image was never loaded or has been disposed.
                                        if (!value.isAvailable()) {
                                            if (dealerServerNotAvailableImage != null
                                                    && !dealerServerNotAvailableImage.isDisposed()) {
                                                dealerServerStatusLabel.setImage(dealerServerNotAvailableImage);
                                                dealerServerStatusLabel.setData(
                                                        "WIDGET_STATUS",
                                                        "NOT_AVAILABLE");
                                                dealerServerStatusLabel.setToolTipText(dealerServerNotAvailable);
                                            }

                                        } else {
                                            // Available: shows the green icon and the online
                                            // tooltip. If the notification also reports slow (a
                                            // null isSlow counts as not slow), the amber image and
                                            // the slow tooltip replace them, but the status stays
                                            // AVAILABLE, so a click does not reconnect.
                                            if (dealerServerAvailableImage != null
                                                    && !dealerServerAvailableImage.isDisposed()) {
                                                dealerServerStatusLabel.setImage(dealerServerAvailableImage);
                                                dealerServerStatusLabel.setData(
                                                        "WIDGET_STATUS",
                                                        "AVAILABLE");
                                                dealerServerStatusLabel.setToolTipText(dealerServerOnline);
                                                if (value.isSlow() != null && value.isSlow()) {
                                                    dealerServerStatusLabel.setImage(dealerServerIsSlowImage);
                                                    dealerServerStatusLabel.setData(
                                                            "WIDGET_STATUS",
                                                            "AVAILABLE");
                                                    dealerServerStatusLabel.setToolTipText(dealerServerIsSlow);
                                                }
                                            }

                                        }
                                    }
                                }
                            });
                        }
                    }));
        } catch (final NotifierException e) {
            LOG.error("Error RegisterPushNotificationListener  ", e);
        }
    }

    /**
     * Only APPLICATION_STARTED and APPLICATION_STOPPED post a refresh to the metabaton icon
     * handler. Every other event type is ignored.
     */
    private void handleFrameworkNotifications(final ApplicationNotification notification) {
        switch (notification.getEventType()) {
            case APPLICATION_STARTED:
            case APPLICATION_STOPPED:
                MetabatonIconStatusHandler.getInstance().postNotification();
                break;
            default:
                break;
        }
    }

    private void registerDealerServerIconStatus() {
        // The label is used here without a null check, so the label given to the constructor must
        // be non-null before registerForNotifications runs.
        dealerServerStatusLabel.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // Check if label is available
                if (dealerServerStatusLabel != null && !dealerServerStatusLabel.isDisposed()
                        && "NOT_AVAILABLE".equals(dealerServerStatusLabel.getData("WIDGET_STATUS"))) {
                    // Reconnect is offered only from the red NOT_AVAILABLE state. Clicks in the
                    // grey DISABLED state, including while an earlier reconnect is still waiting,
                    // do nothing.
                    reconnectDealerServerStatus();
                }
            }
        });
    }

    /**
     * Sets the label to the grey DISABLED state at once, with the unknown tooltip. It then hands
     * the reconnect command to a separate HmiThread, so the calling mouse handler or status
     * callback does not wait on it. The icon changes again only when a later DEALER_SERVER
     * notification arrives.
     */
    @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void reconnectDealerServerStatus() {
        // update icon until reconnect occurs and event is fired
        dealerServerStatusLabel.setImage(dealerServerGreyImage);
        dealerServerStatusLabel.setData("WIDGET_STATUS",
                "DISABLED");
        dealerServerStatusLabel.setToolTipText(dealerServerUnknown);

        final HmiThread reconnectThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                LOG.info("Trying to reconnect dealer server");
                commandInvoker.invoke(new ReconnectDealerServer());
            }
        });
        reconnectThread.start();
    }

    /**
     * Shows the label only when both the user preference and the system property allow it. Setting
     * RowData.exclude and the visibility together either frees the label's slot in the row or
     * restores it.
     */
    @Override
    public void notifyDealerServerIconStatus() {

        // show or hide the icon depending on whether the dealer server is enabled
        if (dealerServerStatusLabel != null && !dealerServerStatusLabel.isDisposed()) {
            // The label's layout data must be RowData, or this cast fails.
            final RowData layoutData = (RowData)dealerServerStatusLabel.getLayoutData();

            // isServerEnabled fetches the user preferences again on every call. When the label is
            // shown, a reconnect starts straight away, so the icon sits grey until the server's
            // state is reported.
            if (isServerEnabled() && !"false".equals(SERVER_ENABLED)) {
                layoutData.exclude = false;
                dealerServerStatusLabel.setVisible(!layoutData.exclude);
                // The layout call goes to the label's great-grandparent, so that composite re-lays
                // out its children after the exclude change. The label must therefore have at
                // least three ancestors.
                dealerServerStatusLabel.getParent().getParent().getParent().layout();
                reconnectDealerServerStatus();
            } else {
                layoutData.exclude = true;
                dealerServerStatusLabel.setVisible(!layoutData.exclude);
                dealerServerStatusLabel.getParent().getParent().getParent().layout();
            }
        }
    }

    /**
     * Hides and excludes the label on logout without looking at preferences. The label must not be
     * disposed yet, because its layout data and parents are read here.
     */
    @Override
    public void notifyLogout() {
        if (dealerServerStatusLabel != null) {
            final RowData layoutData = (RowData)dealerServerStatusLabel.getLayoutData();
            layoutData.exclude = true;
            dealerServerStatusLabel.setVisible(!layoutData.exclude);
            dealerServerStatusLabel.getParent().getParent().getParent().layout();
        }
    }

    /**
     * Fetches the preferences again on each call. If the invoker is null or the command throws,
     * userPrefs keeps its earlier value, which is null until a call succeeds.
     */
    private void getPreferences() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                userPrefs = commandInvoker.invoke(new GetUserPreferences());
            } catch (final CommandInvokerException e) {
                LOG.error("GetUserPreferences failed", e);
            } catch (final UserServiceException e) {
                LOG.error("UserServiceException failed", e);
            }
        }
    }

    /**
     * Returns true only when preferences are available, now or from an earlier call, and their
     * dealer-server preferences exist and are marked enabled. Null preferences or null
     * dealer-server preferences give false.
     */
    public boolean isServerEnabled() {
        getPreferences();
        if (userPrefs == null) {
            return false;
        }
        return userPrefs.getDealerServerPreferences() != null ? userPrefs.getDealerServerPreferences().isEnabled()
                : false;
    }

    /**
     * Creates the grey, red, green and amber icons in that order and adds each one to the caller's
     * vector. When the property is "false" nothing is created, and the grey initialisation that
     * follows does nothing because the grey image stays null.
     */
    @Override
    public void loadDealerServerImages(final Vector<Image> vecImg) {
        // Image loading for dealer server

        if (!"false".equals(SERVER_ENABLED)) {
            dealerServerGreyImage = ScaledImage
                    .createDpiScaledImage("dealer-server-icon-grey.png");
            vecImg.add(dealerServerGreyImage);

            dealerServerNotAvailableImage = ScaledImage
                    .createDpiScaledImage("dealer-server-icon-red.png");
            vecImg.add(dealerServerNotAvailableImage);

            dealerServerAvailableImage = ScaledImage
                    .createDpiScaledImage("dealer-sever-icon-green.png");
            vecImg.add(dealerServerAvailableImage);

            dealerServerIsSlowImage = ScaledImage
                    .createDpiScaledImage("dealer-sever-icon-amber.png");
            vecImg.add(dealerServerIsSlowImage);
        }

        // initializing dealer server icon status
        initializeDealerServerIconStatus();
    }

    /**
     * Sets the same grey DISABLED state with the unknown tooltip that reconnectDealerServerStatus
     * uses while it waits. Skipped when the label or the grey image is null or disposed.
     */
    private void initializeDealerServerIconStatus() {
        if (dealerServerStatusLabel != null && !dealerServerStatusLabel.isDisposed()) {
            if (dealerServerGreyImage != null && !dealerServerGreyImage.isDisposed()) {
                dealerServerStatusLabel.setImage(dealerServerGreyImage);
                dealerServerStatusLabel.setData("WIDGET_STATUS",
                        "DISABLED");
                dealerServerStatusLabel.setToolTipText(dealerServerUnknown);
            }
        }
    }

    /**
     * Registration goes through the DealerServerIconStatusHandler singleton, which then calls
     * notifyDealerServerIconStatus on the listener.
     */
    private void addDealerServerIconStatusListener(final IDealerServerIconStatusListener listener) {
        DealerServerIconStatusHandler.getInstance().addIconStatusListener(listener);
    }
}
