package com.melbevan.fdt.hmi.host;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.internal.NOPOperation;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.popups.ConcernFeedbackPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.HelpMenuPopup;
import com.melbevan.fdt.hmi.host.popups.ReportAProblemPopup;
import com.melbevan.fdt.hmi.host.popups.SystemMenuPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWT composite for the host header. It also takes theme engine callbacks through
 * ThemeEngineListener.
 */
public class ApplicationHostHeader extends Composite
        implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostHeader.class);
    private static final String MENU_LABEL_NAME = "MenuLabel";
    private static final String HELP_LABEL_NAME = "HelpLabel";
    private static final String CONCERN_LABEL_NAME = "ConcernLabel";
    private static final String PRINT_LABEL_NAME = "PrintLabel";
    private static final String GO_ONLINE_LABEL_NAME = "GoOnlineLabel";
    private static final String NOTIFICATION_LABEL_NAME = "NotificationLabel";
    private static final String VEHICLE_ID_TO_TOOLBOX = "vehicleid.operation.name";
    /**
     * A single static instance is shared by all headers as the starting value of their operation
     * fields.
     */
    private static final Operation NOP_OPERATION = new NOPOperation();
    private Font userNameFont = null;
    private List<Image> images = new ArrayList<>();
    private ThemeEngine themeEngine = null;
    private Label menuLabel = null;
    private Label helpLabel = null;
    private Label notificationLabel = null;
    private Label concernLabel = null;
    private SystemMenuPopup systemMenuPopup = null;
    private HelpMenuPopup helpMenuPopup = null;
    private DialogPopup measurementEmulationPopup = null;
    private ApplicationHostFrame applicationHostFrame = null;
    private Label userNameLabel;
    /**
     * All three progress flags start false for a new header.
     */
    private boolean vehicleSelectionInProgress = false;
    private boolean refreshNetworkTestInProgress = false;
    private boolean readVINInProgress = false;
    private Cursor handCursor;
    private Label printLabel = null;
    private Label goOnOfflineLabel = null;
    private Image goOfflineimage;
    private Image goOnlineimage;
    private UUID announcementsUpdatedListenerId = null;
    private int notificationsCounter = 0;
    private Image fdrsNotificationsImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");
    private LoginService loginService;
    /**
     * Static, so one value is shared by every header instance in the process, not held per header.
     */
    private static boolean liveDisplayWithStaticSignals = false;
    private boolean fixaproblem;
    private static final String REFRESH_MSG_ONE = "refresh.power1";
    private static final String REFRESH_MSG_TWO = "refresh.power2";
    private static final String REFRESH_MSG_THREE = "refresh.power3";
    private static final String REFRESH_MSG_FOUR = "refresh.power4";
    private static final String REFRESH_MSG_FIVE = "veh.id.after.restart";
    private static final String REFRESH_MSG_SIX = "veh.id.after";
    private static final String CV_ERROR_SERVER = "cv.error.server";
    private static final String VEHICLESERVICE_EXCEPTION = "vehicleservice.exception.message";
    private static final String BASEDATASERVICE_EXCEPTION = "basedataservice.exception.message";
    private static final String SYSTEM_EXCEPTION = "system.exception.message";
    private static final String FAP_SUPPORT_INFO = "fap.support.info";
    private List<AnnouncementNotificationListener> listeners = new ArrayList<>();
    /**
     * Loaded from the same file as fdrsNotificationsImage, but as its own Image, so each header
     * creates two images of that picture when it is constructed.
     */
    private Image resetImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");
    protected BusyScreenData busyScreenData;
    private ConcernFeedbackPopup concernfeedbackPopup = null;
    private ReportAProblemPopup reportProblemPopup = null;
    /**
     * Both start out as the one shared NOP_OPERATION instance rather than null, so they hold the
     * same object until one is reassigned.
     */
    private Operation vidToToolbox = NOP_OPERATION;
    private Operation vidToNwt = NOP_OPERATION;
    public static int ccc006300630063c = 47;
    public static int c0063c006300630063c = 0;
    public static int c00630063006300630063c = 2;
    public static int c0063cccc0063 = 1;

    /**
     * Instance getter over the static flag: it reports the value last set through any header, not
     * a per-instance setting.
     */
    public boolean isLiveDisplayWithStaticSignals() {
        return liveDisplayWithStaticSignals;
    }

    public static int cc0063006300630063c() {
        return 1;
    }

    public static int cccccc0063() {
        return 56;
    }

    /**
     * Static setter, so a change here shows at once in every header's
     * isLiveDisplayWithStaticSignals().
     */
    public static void setLiveDisplayWithStaticSignals(boolean liveDisplayWithStaticSignals) {
        ApplicationHostHeader.liveDisplayWithStaticSignals = liveDisplayWithStaticSignals;
    }
}
