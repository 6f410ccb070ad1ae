package com.melbevan.fdt.hmi.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.Main;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.token.command.GetUserSubscription;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserType;

import java.io.File;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.felix.framework.Felix;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import simulation.signin.LoginProgram;
import simulation.signin.SignInServer;

/**
 * The host window as the launcher runs it: create() shows the splash screen, starts the local web
 * server, and then brings up the login screen, where the user signs in through the sign-in
 * stand-in. Needs a display (xvfb-run) and the environment variable ProgramFiles naming a folder
 * for the stand-in's login program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationHostFrameTest {

    private static final long WAIT_MS = 30000;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Felix framework;
    private static ApplicationHostFrame frame;
    private static SplashScreen splash;
    private static LoginScreen login;
    private static SignInServer signIn;

    private static final List<String> popupsAnswered = new ArrayList<>();

    /**
     * Starts the sign-in stand-in with the account dealer1, the platform and the host window, and
     * waits for the login screen. The platform's singletons hold on to the first framework, so one
     * window serves the tests, which run in the order of their names and end with the sign-in.
     */
    @BeforeClass
    public static void openLoginScreen() throws Exception {
        File accounts = folder.newFile("accounts.json");
        Files.write(accounts.toPath(), ("{\"dealer1\": {\"password\": \"secret\", \"subscriptionExpiry\": \"2099-01-01\","
                + " \"offlineExpiry\": \"2099-01-01\"}}").getBytes(StandardCharsets.UTF_8));
        signIn = new SignInServer(accounts, 0);
        signIn.start();
        System.setProperty(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        System.setProperty("USER_DATA_DIRECTORY", folder.newFolder().getPath());
        framework = Main.start();
        Thread.sleep(1000);

        frame = new ApplicationHostFrame();
        frame.create();
        Display display = Display.getDefault();
        splash = find(display, SplashScreen.class);
        long end = System.currentTimeMillis() + WAIT_MS;
        while (login == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
            login = find(display, LoginScreen.class);
        }
        answerPopups(display);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        System.clearProperty("ADFS_FDSP_LOCATION");
        signIn.stop();
        if (frame != null) {
            frame.close();
            frame = null;
            Display display = Display.getDefault();
            while (display.readAndDispatch()) {
                // drain the close
            }
        }
        if (framework != null) {
            framework.stop();
            framework.waitForStop(WAIT_MS);
        }
    }

    @Before
    public void pointAtTheSignInStandIn() {
        System.setProperty("ADFS_FDSP_LOCATION", signIn.getLocation() + "/fdsp");
        popupsAnswered.clear();
    }

    @Test
    public void createShowsTheSplashStartsTheWebServerAndThenTheLoginScreen() throws Exception {
        assertNotNull("splash screen after create()", splash);
        assertNotNull("login screen after the splash", login);
        assertTrue("splash closed before the login screen", splash.isDisposed());
        assertFalse(login.isDisposed());

        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + FdtConfiguration.getWebappsPort() + "/").openConnection();
        assertTrue("local web server answers", connection.getResponseCode() > 0);
    }

    @Test
    public void offlineLoginIsRefusedWhileTheBaseDataIsNotValid() throws Exception {
        // the sign-in service does not answer: the popup offers the offline login
        System.setProperty("ADFS_FDSP_LOCATION", "http://localhost:1/fdsp");
        clickSignIn();

        waitFor(() -> popupsAnswered.size() == 2);
        assertEquals("[offline login, notice]", popupsAnswered.toString());
        assertFalse(login.isDisposed());
        assertNull(userService().getUser());
    }

    @Test
    public void refusedSignInIsReportedAndStaysOnTheLoginScreen() throws Exception {
        installLoginProgram("wrong password");
        Label response = (Label) field(login, "responselabel");
        response.setText("");
        clickSignIn();

        waitFor(() -> !response.getText().isEmpty());
        assertFalse(login.isDisposed());
        assertNull(userService().getUser());
        assertTrue(CommandHelper.getCommandInvoker().invoke(new IsSecureTokenExpired()));
    }

    @Test
    public void signInThroughTheSignInStandInLogsTheUserIn() throws Exception {
        installLoginProgram("secret");
        clickSignIn();

        waitFor(() -> login.isDisposed() && userService().getUser() != null);
        assertEquals("first-time notice", "[notice]", popupsAnswered.toString());
        assertEquals("dealer1", userService().getUser().getId());
        assertEquals(UserType.DEALER, userService().getUser().getUserType());
        // the token stays with the user, so the next login reuses it
        assertFalse(CommandHelper.getCommandInvoker().invoke(
                new IsSecureTokenExpired("dealer1", UserType.DEALER, 36000000L)));
        // the subscription the sign-in service reported with the token
        assertTrue(CommandHelper.getCommandInvoker().invoke(new GetUserSubscription("dealer1", UserType.DEALER))
                .isValid(true));
    }

    /**
     * Installs the stand-in's login program where the login popup looks for it (the ProgramFiles
     * folder), typing in dealer1 and the password given.
     */
    private static void installLoginProgram(String password) throws Exception {
        String programFiles = System.getenv("ProgramFiles");
        assertNotNull("the environment variable ProgramFiles must name the folder of the login program", programFiles);
        LoginProgram.install(programFiles, "-Dsignin.user=dealer1", "-Dsignin.password=" + password);
    }

    /**
     * Answers the popups of the login as a user would: the offline login with the user dealer1,
     * and any notice (the first-time notice, a refusal) with its button.
     */
    private static void answerPopups(Display display) {
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                OfflineLoginPopup offline = find(display, OfflineLoginPopup.class);
                if (offline != null) {
                    popupsAnswered.add("offline login");
                    find(offline, Text.class).setText("dealer1");
                    offline.doLogin();
                }
                SimplePopup notice = find(display, SimplePopup.class);
                if (notice != null) {
                    popupsAnswered.add("notice");
                    notice.dispose();
                }
                if (frame != null && !display.isDisposed()) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    private static void clickSignIn() throws Exception {
        ((Control) field(login, "adfsLoginButton")).notifyListeners(SWT.MouseDown, new Event());
    }

    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue("timed out; popups answered: " + popupsAnswered, condition.getAsBoolean());
    }

    private static UserService userService() {
        BundleContext context = framework.getBundleContext();
        return context.getService(context.getServiceReference(UserService.class));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static <T extends Control> T find(Display display, Class<T> type) {
        for (Shell shell : display.getShells()) {
            T found = find(shell, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Control> T find(Control control, Class<T> type) {
        if (type.isInstance(control) && !control.isDisposed()) {
            return type.cast(control);
        }
        if (control instanceof Composite && !control.isDisposed()) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
