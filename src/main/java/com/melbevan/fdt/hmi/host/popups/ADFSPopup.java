/*
 * Shows a login popup that obtains user credentials from an external Java process and stores them
 * through the command invoker. The constructor picks a login URL from the last user type and
 * checks that its base URL is reachable. On a separate thread it then shows a busy screen and
 * builds the payload: the redirect location of a POST when useEntraId is set, otherwise the auth
 * URL itself. It launches the login jar with that payload. The process exit code becomes the user
 * action, and its first output line is parsed for a token or session cookie, which also fills
 * userId and fdrsVersionMsg. Each dispose in the class is preceded by cancelling the timer, and
 * busy-screen state is only touched on the UI thread.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.HostUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.http.HttpResponse;
import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.http.client.StringRequestBody;
import com.melbevan.otx.services.http.client.methods.HttpPost;
import com.melbevan.otx.services.http.commands.MakeHttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.token.command.GetTokenRequestData;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.token.command.StoreSessionCookie;
import com.melbevan.otx.services.token.command.StoreToken;
import com.melbevan.otx.services.token.command.StoreUserIdToken;
import com.melbevan.otx.services.token.management.entraid.ClientAuthenticationToken;
import com.melbevan.otx.services.token.management.entraid.FdspTokenRequestData;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.UserSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************************
 **
 **    FILE NAME   : ADFSPopup.java
 **
 ******************************************************************************
 **
 ** DESCRIPTION
 ** util used for displaying login popup
 **
 ******************************************************************************/
public class ADFSPopup extends ErrorPopup {

    private static final Logger LOG = LoggerFactory.getLogger(ADFSPopup.class);
    /**
     * Filled by parseSessionCookie or parseUserToken from the "username" segment; null until a
     * response has been parsed.
     */
    private String userId;
    /**
     * True only once a non-empty token or session cookie has been stored; the unreachable-URL path
     * sets it to false explicitly.
     */
    private boolean adfsUrlReachable;
    private final LoginService loginService;
    /**
     * Non-null while the busy screen is open; showLoginBusyScreen opens it only when null and
     * closeBusyScreen clears it, so repeated close calls do nothing.
     */
    private BusyScreenData busyScreenData = null;
    /**
     * Cancelled right before each dispose call in this class.
     */
    private final Timer timer = new Timer();
    // Base path for FDRS
    private static final String FDRS_BASE_PATH = "Ford Motor Company\\FDRS";
    // Base path for FDRSVC
    private static final String FDRSVC_BASE_PATH = "Ford Motor Company\\FDRSVC";
    // Relative path to 32-bit Java executable
    private static final String JAVA_EXECUTABLE_32BIT = "java17\\bin\\javaw.exe";
    // Relative path to 64-bit Java executable
    private static final String JAVA_EXECUTABLE_64BIT = "jre\\bin\\javaw.exe";
    // 3rd party directory for SERMI
    private static final String THIRD_PARTY_DIR = "3rdParty";
    // SERMI directory
    private static final String SERMI_DIR = "sermi";
    // Aftermarket JAR file name for login
    private static final String AFTERMARKET_JAR = "com.melbevan.fdrs.aftermarket.login-1.0.6.jar";
    /**
     * getUrl treats any non-zero value as a non-dealer login, and getLastUserType maps anything
     * other than 0 and 1 to AFTERMARKET_ETIS.
     */
    private final int lastUserType;

    /**
     * Set by getUrl; in the useEntraId flow postData later appends the version to it.
     */
    private String adfsAuthUrl;
    /**
     * Used only for the reachability check and as the prefix of adfsAuthUrl.
     */
    private String adfsBaseUrl;

    /**
     * Selects the token path in launchAftermarketLogin, the StoreToken command and whether the
     * constructor's thread makes a POST.
     */
    private final boolean useEntraId;
    /**
     * Empty until a parsed response contains an "fdrsVersion" segment.
     */
    private String fdrsVersionMsg = "";

    /**
     * This method returns the FDRS version received from Login
     *
     * @return String
     */
    public String getFdrsVersionMsg() {
        return fdrsVersionMsg;
    }

    /**
     * This method attempts to determine the full path of the aftermarket login jar
     *
     * @return String
     */
    private static String resolveAftermarketLoginPath() {
        // Turns the three-part command into one quoted string, taking index 0 for the Java
        // executable and index 2 for the jar and skipping the "-jar" at index 1, e.g.
        // "X\javaw.exe" -jar "Y\login.jar".
        List<String> loginCommand = resolveAftermarketLoginCommand();
        if (loginCommand == null) {
            return null;
        }
        return "\"" + loginCommand.get(0) + "\" -jar " + "\"" + loginCommand.get(2) + "\"";
    }

    /**
     * This method attempts to determine the Java executable and the aftermarket login jar, returned as the separate
     * arguments of the launch command
     *
     * @return List of command arguments, or null if not found
     */
    private static List<String> resolveAftermarketLoginCommand() {
        // The validation-client flag switches both lookups to the alternate base directory, and a
        // candidate counts only when both the jar and the Java executable exist on disk.
        try {
			/*
			 * First check for 64-bit FDRS/FDRSVC and use respective 64-bit Java
			 */
            String programFiles = System.getenv("ProgramFiles");
            // A missing ProgramFiles variable skips straight to the 32-bit lookup instead of
            // failing.
            if (programFiles != null) {
                String aftermarketLoginPath;
                String javaExePath;
                if (FdtConfiguration.isValidationClientEnabled()) {
                    aftermarketLoginPath = programFiles + "\\" + FDRSVC_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                            + SERMI_DIR + "\\" + AFTERMARKET_JAR;
                    javaExePath = programFiles + "\\" + FDRSVC_BASE_PATH + "\\" + JAVA_EXECUTABLE_64BIT;
                } else {
                    aftermarketLoginPath = programFiles + "\\" + FDRS_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                            + SERMI_DIR + "\\" + AFTERMARKET_JAR;
                    javaExePath = programFiles + "\\" + FDRS_BASE_PATH + "\\" + JAVA_EXECUTABLE_64BIT;
                }
                if (Files.exists(Paths.get(aftermarketLoginPath)) && Files.exists(Paths.get(javaExePath))) {
                    // The order java, "-jar", jar is what resolveAftermarketLoginPath reads by
                    // index.
                    return Arrays.asList(javaExePath, "-jar", aftermarketLoginPath);
                }
            }
			/*
			 * If not found, check for 32-bit FDRS/FDRSVC and use the bundled 32-bit Java
			 */
            String programFilesX86 = System.getenv("ProgramFiles(x86)");
            if (programFilesX86 == null) {
                return null;
            }
            String aftermarketLoginPath;
            String javaExePath;
            if (FdtConfiguration.isValidationClientEnabled()) {
                aftermarketLoginPath = programFilesX86 + "\\" + FDRSVC_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                        + SERMI_DIR + "\\" + AFTERMARKET_JAR;
                // Unlike the 64-bit layout, the 32-bit Java sits under the 3rdParty directory.
                javaExePath = programFilesX86 + "\\" + FDRSVC_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                        + JAVA_EXECUTABLE_32BIT;
            } else {
                aftermarketLoginPath = programFilesX86 + "\\" + FDRS_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                        + SERMI_DIR + "\\" + AFTERMARKET_JAR;
                javaExePath = programFilesX86 + "\\" + FDRS_BASE_PATH + "\\" + THIRD_PARTY_DIR + "\\"
                        + JAVA_EXECUTABLE_32BIT;
            }
            if (Files.exists(Paths.get(aftermarketLoginPath)) && Files.exists(Paths.get(javaExePath))) {
                return Arrays.asList(javaExePath, "-jar", aftermarketLoginPath);
            }
            return null;
        } catch (Exception e) {
            // Any failure, such as an invalid path string rejected by Paths.get, is only logged
            // and reported as null, the same as nothing found.
            LOG.error(e.getMessage());
            return null;
        }
    }

    /**
     * Launches the aftermarket login process and stores the credentials it returns
     *
     * @param payloadToSend
     */
    private void launchAftermarketLogin(String payloadToSend) {
        Runtime runtime = Runtime.getRuntime();
        String userName = loginService.getLastUsername();

        // Pass "null" as a placeholder for an empty user name
        if (userName.isEmpty()) {
            userName = "null";
        }

        // Check whether the secure token has expired
        boolean isAccessTokenReuseAllowed = (boolean) CommandHelper.getCommandInvoker()
                .invoke(new IsSecureTokenExpired());

        // Resolved again here; a null result is not acted on until after the command has been
        // built and logged.
        List<String> loginCommand = resolveAftermarketLoginCommand();

		/*
		 * Find the index of the monitor showing this popup so the login window opens on it. This
		 * runs on the login thread, so the widgets are read on the UI thread.
		 */

        final int[] parentMonitorIndex = new int[1];
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Shell shellPopup = getShell();
                Rectangle parentRect = shellPopup.getMonitor().getBounds();
                Monitor[] monitors = shellPopup.getDisplay().getMonitors();
                for (int i = 0; i < monitors.length; ++i) {
                    Rectangle childRect = monitors[i].getBounds();
                    if (childRect.intersects(parentRect)) {
                        parentMonitorIndex[0] = i;
                        break;
                    }
                }
            }
        });

        // After the launch command the arguments are payload, user name, reuse flag, useEntraId
        // and monitor index, e.g. payload null true false 1 for an empty user name on the second
        // monitor.
        final List<String> command = new ArrayList<>();
        if (loginCommand != null) {
            command.addAll(loginCommand);
        }
        command.add(payloadToSend);
        command.add(userName);
        command.add(String.valueOf(isAccessTokenReuseAllowed));
        command.add(String.valueOf(useEntraId));
        command.add(String.valueOf(parentMonitorIndex[0]));
        // Joined only for the log line; exec receives the array, so spaces inside paths stay
        // within one argument.
        final String execCommand = String.join(" ", command);
        LOG.info("Launching aftermarket popup {}", execCommand);
        int exitValue;
        try {
            if (loginCommand == null) {
                throw new IOException("Aftermarket login executable not found");
            }
            // waitFor blocks this login thread, not the UI thread, until the process exits.
            final Process process = runtime.exec(command.toArray(new String[0]));
            // Wait until the user has finished logging in
            process.waitFor();
            // Get the user action (where exit statuses are one byte, as on Linux, -1 arrives as 255)
            exitValue = (byte) process.exitValue();
            // Exit code 0 leaves the user action unchanged; any other value becomes the action
            // after the byte cast, e.g. 255 becomes -1 and 2 stays 2.
            if (exitValue != 0) {
                setUserAction(exitValue);
            }
            final InputStream is = process.getInputStream();
            String remoteProcessResponse = null;
            try (
                    InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
                    BufferedReader responseReader = new BufferedReader(inputStreamReader)
            ) {
                // Only the first line of standard output is used, and it is read after the process
                // has exited.
                remoteProcessResponse = responseReader.readLine();
            }
            final InputStream errors = process.getErrorStream();
            // The error stream is read only when debug logging is enabled.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Remote process error log ");
                try (
                        InputStreamReader inputStreamReader = new InputStreamReader(errors, StandardCharsets.UTF_8);
                        BufferedReader responseReader = new BufferedReader(inputStreamReader)
                ) {
                    String remoteProcessError = null;
                    while ((remoteProcessError = responseReader.readLine()) != null) {
                        LOG.debug(remoteProcessError);
                    }
                } catch (IOException e) {
                    LOG.debug("Error reading log");
                }
            }
			/*
			 * Set values for dealer or aftermarket user session cookie and associated user.
			 */
            if (remoteProcessResponse != null) {
                // Dealers (type 0) and every login with useEntraId set take the token path; e.g.
                // useEntraId false with type 1 stores a session cookie instead.
                if (useEntraId || lastUserType == 0) {
                    storeUserIDToken(parseUserToken(remoteProcessResponse));
                } else {
                    storeSessionCookie(parseSessionCookie(remoteProcessResponse));
                }
            }
            // These run even when no credentials came back, so the popup closes after the process
            // finishes whether or not anything was stored.
            timer.cancel();
            closeBusyScreen();
            DisplayUtils.syncExec(this::dispose);
        } catch (IOException e) {
            // Either failure is rethrown unchecked on the login thread, skipping the closing steps
            // above and the completion log below.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        LOG.info("Aftermarket login complete, exit val = {}", exitValue);
    }

    /*************************************************************************************************************************
     * @methodName constructor
     * @return None
     * @functionDescription creates the login url & sends appropriate command depending on the user login
     *************************************************************************************************************************/
    public ADFSPopup() {
        super("login.login", getPopupManager().getRootComposite(), false, true, false);
        loginService = new LoginService();
        /**
         * LastUserType will be 0 -- DEALER 1 -- AFTERMARKET_MOTORCRAFT 2 -- AFTERMARKET_ETIS
         *
         */
        lastUserType = loginService.getLastUserType();
        // Read before getUrl, which uses it to choose between the v2 and the older login paths.
        useEntraId = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENTRAID_SUPPORTED));
        LOG.info("Entra ID supported = {}", useEntraId);
        // Attached first, so closing works even while the login thread runs.
        createCloseButton();// to set listeners for close button
        // Must run before the reachability check, since it is what sets adfsBaseUrl.
        getUrl(lastUserType); // url to be logged in
        if (!HostUtils.isURLReachable(adfsBaseUrl)) {
            LOG.info("ADFS URL unreachable: {} ", adfsBaseUrl);
            adfsUrlReachable = false;
            // User action 2 marks the unreachable case, and the early return skips finalisePopup.
            setUserAction(2);
            timer.cancel();
            dispose();
            return;
        } else {
            // Launch the external aftermarket login process on its own thread, so the UI thread
            // keeps painting while the request and the login process run
            new HmiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginBusyScreen();
                    String postData;
                    // Only the useEntraId flow makes a request here; postData returns null on any
                    // failure or non-302 reply, and that null is handled below with user action 2.
                    if (useEntraId) {
                        postData = postData();
                    } else {
                        postData = adfsAuthUrl;
                    }
                    if (postData == null) {
                        setUserAction(2);
                        LOG.info("Post request failed ");
                        timer.cancel();
                        closeBusyScreen();
                        DisplayUtils.syncExec(ADFSPopup.this::dispose);
                    } else {
                        launchAftermarketLogin(postData);
                    }
                }

            }, "ADFS_LOGIN").start();
        }
        // Runs as soon as the thread has started, without waiting for the login to finish.
        finalisePopup(null);
    }

    private void closeBusyScreen() {
        // syncExec blocks the caller until the UI thread has run this, so the login thread can
        // call it directly.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (busyScreenData != null) {
                    LOG.debug("Closing Busy Screen Loading Display.....");
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }

    private void showLoginBusyScreen() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Called from the login thread; the null check keeps a second call from opening
                // another busy screen.
                if (busyScreenData == null) {
                    LOG.info("Loading ADFS Popup Display.........");
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                            Translator.getMessage("eventViewer.please.wait"),
                            Translator.getMessage("application.status.loading"), ADFSPopup.this);
                }
            }
        });
    }

    /**
     * Parses the response string and fetches the session cookie, userId and FDRS version values from it. Also
     * assigns the userId and FDRS version to their respective fields
     *
     * @param headerValue Session Cookie values
     */
    private String parseSessionCookie(String headerValue) {
        // Splits on ';', trims each segment and, for a segment containing a key, keeps the text
        // between the first and second '='. Example: "Session-Cookie=abc; username=u1;
        // fdrsVersion=5" returns "abc" and sets userId to "u1" and fdrsVersionMsg to "5". A later
        // matching segment overwrites an earlier one, and null input returns null.
        String sessionCookie = null;
        if (headerValue != null) {
            String[] values = headerValue.split(";");
            for (String value : values) {
                value = value.trim();
                if (value.contains("Session-Cookie")) {
                    sessionCookie = value.split("=")[1];
                    LOG.info("Session Cookie retrieved");
                }
                if (value.contains("username")) {
                    userId = value.split("=")[1];
                    LOG.info("Username retrieved :  " + userId);
                }
                if (value.contains("fdrsVersion")) {
                    String[] split = value.split("=");
                    fdrsVersionMsg = split[1];
                    LOG.info("fdrs version retrieved :  " + split[1]);
                }
            }
        }
        return sessionCookie;
    }

    /**
     * Parses the response string and fetches the token, userId and FDRS version values from it. Also assigns the
     * userId and FDRS version to their respective fields
     *
     * @param headerValue Token values
     */
    private String parseUserToken(String headerValue) {
        // Same parsing as parseSessionCookie, but the returned value comes from the segment
        // containing "ADFS-Token".
        String token = null;
        if (headerValue != null) {
            String[] values = headerValue.split(";");
            for (String value : values) {
                value = value.trim();
                if (value.contains("ADFS-Token")) {
                    token = value.split("=")[1];
                    LOG.info("User Token retrieved");
                }
                if (value.contains("username")) {
                    userId = value.split("=")[1];
                    LOG.info("Username retrieved :  " + userId);
                }
                if (value.contains("fdrsVersion")) {
                    String[] split = value.split("=");
                    fdrsVersionMsg = split[1];
                    LOG.info("fdrs version retrieved :  " + split[1]);
                }
            }
        }
        return token;
    }

    private void getUrl(int userType) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Type 0 uses the dealer login, choosing the direct auth URL or the location property by
        // ADFS_AUTH_DIRECTLY; with useEntraId the URL ends in "version=" for postData to complete.
        if (userType == 0) {
            adfsBaseUrl = SystemProperties.getBoolean(SystemPropertyType.ADFS_AUTH_DIRECTLY)
                    ? SystemProperties.getProperty(SystemPropertyType.ADFS_AUTH_URL)
                    : SystemProperties.getProperty(SystemPropertyType.ADFS_FDSP_LOCATION);
            if (useEntraId) {
                adfsAuthUrl = adfsBaseUrl + "/v2/DealerLogin" + "?prompt=select_account&version=";
            } else {
                adfsAuthUrl = adfsBaseUrl + "/DealerLogin";
            }
        } else {
			/*
			 * Reset the browser's shared session cookies.
			 */
            Browser.clearSessions();
            // Non-dealer URLs carry the last selected country and the user's language, upper-cased
            // with the English locale so the default locale cannot change the letters; e.g. a
            // language whose string form is "de" gives accountLanguage=DE.
            String authorisedCountry = loginService.getLastSelectedCountry();
            final UserSettings userSettings = commandInvoker.invoke(new GetUserSettings());
            RegionalSettings regSettings = userSettings.getRegionalSettings();
            adfsBaseUrl = SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION);
            if (useEntraId) {
                adfsAuthUrl = adfsBaseUrl + "/v2/NonDealerLogin" + "?accountCountry=" + authorisedCountry
                        + "&accountLanguage="
                        + regSettings.getLanguage().toString().toUpperCase(Locale.ENGLISH) + "&version=";
            } else {
                adfsAuthUrl = adfsBaseUrl + "/NonDealerLogin" + "?accountCountry=" + authorisedCountry
                        + "&accountLanguage=" + regSettings.getLanguage().toString().toUpperCase(Locale.ENGLISH);
            }
        }
        LOG.info("ADFS login url used......" + adfsAuthUrl);
    }

    /**
     * Creates the listener for the close button on loginPopup
     */
    private void createCloseButton() {
        // The listener runs on the UI thread, so it disposes directly where the other paths use
        // syncExec; user action 0 is set here.
        getHeader().getCloseButton().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent mouseEvent) {
                setUserAction(0);
                timer.cancel();
                closeBusyScreen();
                dispose();
            }
        });
    }

    /*************************************************************************************************************************
     * @methodName computeSize
     * @param wHint int
     * @param hHint int
     * @param changed boolean
     * @return Point
     * @functionDescription overriding computeSize method to return the root composite's width and height
     *************************************************************************************************************************/
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {

        // The hints are ignored; the popup always takes the current size of the root composite.
        final int width = rootComposite.getSize().x;

        final int height = rootComposite.getSize().y;
        return new Point(width, height);
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isAdfsUrlReachable() {
        return adfsUrlReachable;
    }

    private void storeSessionCookie(String sessionCookie) {
        // Null or empty input does nothing here; otherwise reachability and user action 1 are set
        // before the cookie is stored and the popup is closed.
        if (sessionCookie != null && !sessionCookie.equals("")) {
            adfsUrlReachable = true;
            setUserAction(1);
            CommandHelper.getCommandInvoker().invoke(new StoreSessionCookie(sessionCookie));
            timer.cancel();
            closeBusyScreen();
            DisplayUtils.syncExec(this::dispose);
        }
    }

    private void storeUserIDToken(String userIdToken) {
        if (userIdToken != null && !userIdToken.equals("")) {
            adfsUrlReachable = true;
            setUserAction(1);
            LOG.debug("Store token");
            Date tokenDate = new Date();
            // With useEntraId the token is stored with userId, the mapped user type, the current
            // time and TokenType.FDSP, so parseUserToken must have set userId first; otherwise
            // only the token is stored.
            if (useEntraId) {
                CommandHelper.getCommandInvoker().invoke(
                        new StoreToken(userId, getLastUserType(), userIdToken, tokenDate, TokenType.FDSP));
            } else {
                CommandHelper.getCommandInvoker().invoke(new StoreUserIdToken(userIdToken));
            }

            timer.cancel();

            closeBusyScreen();
            DisplayUtils.syncExec(this::dispose);
        }
    }

    /**
     * This method returns the lastUserType.
     *
     * @return UserType
     */
    public UserType getLastUserType() {
        if (lastUserType == 0) {
            return UserType.DEALER;
        } else if (lastUserType == 1) {
            return UserType.AFTERMARKET_MOTORCRAFT;
        } else {
            return UserType.AFTERMARKET_ETIS;
        }
    }

    private String postData() {
        String location = null;
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        try {
            FdspTokenRequestData fdspTokenRequestData = commandInvoker.invoke(new GetTokenRequestData());

            // Completes the "version=" left open by getUrl; this changes the field itself, so a
            // second call would append the version twice.
            adfsAuthUrl = adfsAuthUrl + fdspTokenRequestData.getFdrsVersion();

            ClientAuthenticationToken clientAuthCode = fdspTokenRequestData.getAuthToken();

            Map<String, String> myHeaderMap = new HashMap<>();
            Map<String, Object> param = new HashMap<>();
            Map<String, String> body = new HashMap<>();
            myHeaderMap.put("Content-Type", "application/x-www-form-urlencoded");
            myHeaderMap.put("Accept", "*/*");

            // The client auth token is sent as a form-encoded body, matching the Content-Type
            // header above.
            StringRequestBody strReqBody = new StringRequestBody(clientAuthCode.toFormData());
            HttpPost postHttpRequest = new HttpPost(adfsAuthUrl, myHeaderMap, param, strReqBody);
            // try-with-resources closes the response once the status and header have been read.
            try (HttpResponse httpResponse = commandInvoker.invoke(new MakeHttpRequest(postHttpRequest, false, false))) {
                LOG.info("URL {} responded with {} status code", adfsAuthUrl, httpResponse.getStatusCode());
                // Only a 302 redirect yields a result, taken from its location header; any other
                // status leaves location null.
                if (httpResponse.getStatusCode() == 302) {
                    location = httpResponse.getResponseHeaders().get("location");
                    LOG.info("Location = "+location);
                }

            }
        } catch (URISyntaxException | HttpServiceException | OnlineModeRequiredException e) {
            // URI, HTTP and online-mode failures are logged and also end in null.
            LOG.error("Tried to reach {}, but the error occurred", adfsAuthUrl, e);
        }
        return location;
    }
}
