/*
 * Boots the whole program once through Main.start in the class setup. It finds the SWT Display the
 * launcher created by scanning every live thread, and keeps that display, the login screen and the
 * OSGi framework in static fields shared by all tests. A self-rescheduling timer on the UI thread
 * answers popups and records them in a list that each test clears first. Tests reach widgets
 * through private fields and methods by reflection, post events with asyncExec, and poll UI state
 * with syncExec queries until a timeout. The settings and logout tests wait for the user signed in
 * by the test sorted before them.
 */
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
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.otx.services.token.command.GetUserSubscription;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.config.ApplicationPreferences;

import java.io.File;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.apache.felix.framework.Felix;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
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
 * The host window as the launcher runs it: the splash screen, the local web server, and then the
 * login screen, where the user signs in through the sign-in
 * stand-in. Needs a display (xvfb-run) and the environment variable ProgramFiles naming a folder
 * for the stand-in's login program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationHostFrameTest {

    /**
     * One timeout in milliseconds for every wait here: the display search, waitFor, the search for
     * sign-in programs and the framework stop.
     */
    private static final long WAIT_MS = 30000;

    /**
     * A ClassRule, because the accounts file and the framework and user data folders it makes are
     * used until tearDown, not just within one test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Felix framework;
    private static Display display;
    private static LoginScreen login;
    private static SignInServer signIn;

    /**
     * Written from the UI thread by answerPopups, and read and cleared from the test thread, hence
     * a copy-on-write list. Its toString, such as "[offline login, notice]", is what the tests
     * compare.
     */
    private static final List<String> popupsAnswered = new CopyOnWriteArrayList<>();

    /**
     * Starts the sign-in stand-in with the account dealer1, then the program: the launcher opens the
     * host window on its own thread. The platform's singletons hold on to the first framework, so
     * one window serves the tests, which run in the order of their names and end with the sign-in.
     */
    @BeforeClass
    public static void openLoginScreen() throws Exception {
        // The properties file gives the sign-in server one account, with its password and two
        // expiry values.
        File accounts = folder.newFile("accounts.properties");
        Files.write(accounts.toPath(), ("dealer1.password=secret\ndealer1.subscriptionExpiry=2099-01-01\n"
                + "dealer1.offlineExpiry=2099-01-01\n").getBytes(StandardCharsets.UTF_8));
        // The server's getLocation is read before each test to build the sign-in address.
        signIn = new SignInServer(accounts, 0);
        signIn.start();
        // Framework storage and user data go to fresh temporary folders, so the run starts with
        // empty program state.
        System.setProperty(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        System.setProperty("USER_DATA_DIRECTORY", folder.newFolder().getPath());
        // Main.start returns the framework but not the window's Display, which the loop below
        // finds.
        framework = Main.start();

        long end = System.currentTimeMillis() + WAIT_MS;
        // Display.findDisplay returns the display bound to a thread, or null. Polling all live
        // threads every 100 ms finds the launcher's UI thread once it has made its display, and
        // the conditional keeps the first hit.
        while (display == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                display = display == null ? Display.findDisplay(thread) : display;
            }
        }
        assertNotNull("the launcher opens the host window", display);
        // The login screen appears only after the splash, so waiting for it here lets the first
        // test check that the splash is already gone.
        waitFor(() -> find(display, LoginScreen.class) != null);
        login = ui(() -> find(display, LoginScreen.class));
        // answerPopups is started once on the UI thread and from then on reschedules itself.
        display.asyncExec(() -> answerPopups());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Clears the sign-in address set before each test, so later test classes in the same JVM
        // do not see it.
        System.clearProperty("ADFS_FDSP_LOCATION");
        signIn.stop();
        if (display != null && !display.isDisposed()) {
            // Shells are closed inside syncExec because SWT widgets may only be touched from the
            // display's thread.
            display.syncExec(() -> {
                for (Shell shell : display.getShells()) {
                    shell.close();
                }
            });
        }
        if (framework != null) {
            // waitForStop bounds how long teardown blocks while the framework stops the program's
            // bundles.
            framework.stop();
            framework.waitForStop(WAIT_MS);
        }
    }

    @Before
    public void pointAtTheSignInStandIn() {
        // Reset before every test because some tests overwrite the address, as the offline test
        // does with port 1. The popup record is cleared so each test sees only its own popups.
        System.setProperty("ADFS_FDSP_LOCATION", signIn.getLocation() + "/fdsp");
        popupsAnswered.clear();
    }

    @Test
    public void createShowsTheSplashStartsTheWebServerAndThenTheLoginScreen() throws Exception {
        assertNotNull("login screen after the splash", login);
        assertNull("splash closed before the login screen", ui(() -> find(display, SplashScreen.class)));

        // getResponseCode needs only some HTTP reply. A refused connection throws instead of
        // returning, so a positive code shows something listening on the webapps port.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + FdtConfiguration.getWebappsPort() + "/").openConnection();
        assertTrue("local web server answers", connection.getResponseCode() > 0);
    }

    @Test
    public void displayAnswersWhileTheSignInWindowIsOpen() throws Exception {
        // no password given: the sign-in program waits in its window for the user
        LoginProgram.install(System.getenv("ProgramFiles"));
        // The response label is emptied first, so text appearing later can only come from this
        // sign-in attempt.
        Label response = (Label) field(login, "responselabel");
        display.syncExec(() -> response.setText(""));
        clickSignIn();
        CountDownLatch answer = new CountDownLatch(1);
        boolean answered;
        try {
            long end = System.currentTimeMillis() + WAIT_MS;
            // Polls for a descendant process running the login program. After WAIT_MS it goes on
            // even if none was found.
            while (signInPrograms().count() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // The posted runnable counts the latch down only when the UI thread is free to run it.
            // Waiting five seconds therefore tells whether the window stays responsive while the
            // sign-in program is still running.
            display.asyncExec(answer::countDown);
            answered = answer.await(5, TimeUnit.SECONDS);
        } finally {
            // Destroyed in finally, so the sign-in programs never outlive the test; the wait after
            // it then expects the login screen to report a response.
            signInPrograms().forEach(ProcessHandle::destroy);
        }
        waitFor(() -> !response.getText().isEmpty());
        assertTrue("the window answers while the sign-in window is open", answered);
    }

    /**
     * Matches child processes at any depth whose command line names the LoginProgram class. A
     * command line the platform does not report becomes an empty string and matches nothing.
     */
    private static java.util.stream.Stream<ProcessHandle> signInPrograms() {
        return ProcessHandle.current().descendants()
                .filter(p -> p.info().commandLine().orElse("").contains(LoginProgram.class.getName()));
    }

    @Test
    public void entraIdSignInWhoseRequestIsRefusedOffersTheOfflineLogin() throws Exception {
        // the sign-in service refuses the Entra ID request (no redirect): the popup closes and
        // offers the offline login
        System.setProperty("ENTRAID_SUPPORTED", "true");
        // The property is cleared in finally, so later tests run without it even when the wait
        // times out.
        try {
            clickSignIn();
            // Two popups are expected: the offline login, then a notice, in the order answerPopups
            // handles them within a pass.
            waitFor(() -> popupsAnswered.size() == 2);
        } finally {
            System.clearProperty("ENTRAID_SUPPORTED");
        }
        assertEquals("[offline login, notice]", popupsAnswered.toString());
        // Although answerPopups submits the offline login as dealer1, no user may be signed in
        // afterwards.
        assertNull(userService().getUser());
    }

    @Test
    public void offlineLoginIsRefusedWhileTheBaseDataIsNotValid() throws Exception {
        // the sign-in service does not answer: the popup offers the offline login
        System.setProperty("ADFS_FDSP_LOCATION", "http://localhost:1/fdsp");
        clickSignIn();

        waitFor(() -> popupsAnswered.size() == 2);
        assertEquals("[offline login, notice]", popupsAnswered.toString());
        // The login screen must stay open, since the offline login does not get through.
        assertFalse(ui(() -> login.isDisposed()));
        assertNull(userService().getUser());
    }

    @Test
    public void refusedSignInIsReportedAndStaysOnTheLoginScreen() throws Exception {
        // The login program types a password that does not match the accounts file, so the sign-in
        // is refused.
        installLoginProgram("wrong password");
        Label response = (Label) field(login, "responselabel");
        display.syncExec(() -> response.setText(""));
        clickSignIn();

        waitFor(() -> !response.getText().isEmpty());
        assertFalse(ui(() -> login.isDisposed()));
        assertNull(userService().getUser());
        // After the refusal, the token check with no arguments is expected to report the token as
        // expired.
        assertTrue(CommandHelper.getCommandInvoker().invoke(new IsSecureTokenExpired()));
    }

    @Test
    public void refusedSignInWithNoCountrySelectedIsReported() throws Exception {
        // a saved country that is not in the list leaves the country combo without a selection
        installLoginProgram("wrong password");
        Combo country = (Combo) field(login, "afterMarketCountryCombo");
        Label response = (Label) field(login, "responselabel");
        // The current selection is saved on the UI thread and restored below, so the tests sorted
        // after this one still have a country selected.
        int selected = ui(() -> country.getSelectionIndex());
        Control button = (Control) field(login, "adfsLoginButton");
        AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        display.syncExec(() -> {
            country.deselectAll();
            response.setText("");
        });
        // The listener runs on the UI thread, where an exception would not reach the test thread,
        // so it is caught there and handed back through the reference.
        display.asyncExec(() -> {
            try {
                button.notifyListeners(SWT.MouseDown, new Event());
            } catch (RuntimeException e) {
                thrown.set(e);
            }
        });

        // Stops waiting as soon as either outcome shows: an exception from the click, or text in
        // the response label.
        waitFor(() -> thrown.get() != null || !response.getText().isEmpty());
        // Restored before the assertions, so a failure still leaves the combo as it was.
        display.syncExec(() -> country.select(selected));
        assertNull("the sign-in click fails", thrown.get());
        assertNull(userService().getUser());
    }

    @Test
    public void signInThroughTheSignInStandInLogsTheUserIn() throws Exception {
        // "secret" matches the password in the accounts file written in the class setup.
        installLoginProgram("secret");
        clickSignIn();

        // The login screen must be disposed and the user service must hold a user; either one
        // alone keeps waiting.
        waitFor(() -> login.isDisposed() && userService().getUser() != null);
        // Only the notice is expected, with no offline login popup, so sign-in went through the
        // online path.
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

    @Test
    public void theUserSettingsPopupStoresTheSettingsThroughTheUserService() throws Exception {
        // Relies on the sign-in done by the test sorted before this one.
        waitFor(() -> userService().getUser() != null);
        ApplicationPreferences stored = userService().getUserPreferences().getApplicationPreferences();
        // Missing preferences count as not expanded. The test takes combo index 0 to mean
        // expansion on and index 1 off, so the selection below flips the stored value.
        boolean expanded = stored != null && stored.isTsbDtcExpansion();
        ApplicationHostHeader header = ui(() -> find(display, ApplicationHostHeader.class));
        // Opened with asyncExec so the test thread does not wait on doModal; the popup is then
        // found by polling.
        display.asyncExec(() -> new UserSettingsPopup(false, header, false).doModal());
        waitFor(() -> find(display, UserSettingsPopup.class) != null);

        UserSettingsPopup popup = ui(() -> find(display, UserSettingsPopup.class));
        Combo tsbExpansion = (Combo) field(popup, "tsbExpansionCombo");
        @SuppressWarnings("unchecked")
        java.util.Map<String, Combo> units = (java.util.Map<String, Combo>) field(popup, "unitComboMap");
        // applyNewSettings is private; invoking it stands in for pressing OK.
        java.lang.reflect.Method ok = UserSettingsPopup.class.getDeclaredMethod("applyNewSettings");
        ok.setAccessible(true);
        // The selections, the apply and the dispose all run in one syncExec, so the preferences
        // are read below only after all of them have finished.
        display.syncExec(() -> {
            tsbExpansion.select(expanded ? 1 : 0);
            // every quantity takes its first unit (pressure: kPa), as a user choosing units does
            for (Combo unit : units.values()) {
                unit.select(0);
                // A programmatic select fires no Selection event in SWT, so the popup's listener
                // is notified by hand.
                unit.notifyListeners(SWT.Selection, new Event());
            }
            try {
                ok.invoke(popup);
            } catch (ReflectiveOperationException e) {
                // Wrapped as unchecked because a Runnable cannot throw checked exceptions, so the
                // failure surfaces through syncExec.
                throw new IllegalStateException(e);
            }
            popup.dispose();
        });
        assertEquals(!expanded, userService().getUserPreferences().getApplicationPreferences().isTsbDtcExpansion());
        // Index 0 of every unit combo is expected to store Pressure-kPa for the Pressure quantity.
        assertEquals("Pressure-kPa",
                userService().getUserPreferences().getUnitTypesSettings().getUnitPreferences("Pressure"));
    }

    @Test
    public void userLogsOutFromTheHeaderAndSignsInAgain() throws Exception {
        waitFor(() -> userService().getUser() != null);
        ApplicationHostHeader header = ui(() -> find(display, ApplicationHostHeader.class));
        // doLogout is private and is invoked on the UI thread without waiting for it.
        java.lang.reflect.Method logout = ApplicationHostHeader.class.getDeclaredMethod("doLogout");
        logout.setAccessible(true);
        display.asyncExec(() -> {
            try {
                logout.invoke(header);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });

        // The field is replaced because the earlier sign-in disposed the old login screen, and
        // clickSignIn reads its button from this field.
        waitFor(() -> find(display, LoginScreen.class) != null && userService().getUser() == null);
        login = ui(() -> find(display, LoginScreen.class));
        // The login program installed by the earlier sign-in test, with the right password, is
        // reused here.
        clickSignIn();
        waitFor(() -> login.isDisposed() && userService().getUser() != null);
        assertEquals("dealer1", userService().getUser().getId());
    }

    /**
     * Installs the stand-in's login program where the login popup looks for it (the ProgramFiles
     * folder), typing in dealer1 and the password given.
     */
    private static void installLoginProgram(String password) throws Exception {
        // Fails early with a message when the variable is not set, instead of failing later inside
        // the install.
        String programFiles = System.getenv("ProgramFiles");
        assertNotNull("the environment variable ProgramFiles must name the folder of the login program", programFiles);
        LoginProgram.install(programFiles, "-Dsignin.user=dealer1", "-Dsignin.password=" + password);
    }

    /**
     * Answers the popups of the login as a user would, on the window's thread: the offline login
     * with the user dealer1, and any notice (the first-time notice, a refusal) with its button.
     */
    private static void answerPopups() {
        // Within one pass the offline login is handled before the notice, and each find takes only
        // the first match.
        OfflineLoginPopup offline = find(display, OfflineLoginPopup.class);
        if (offline != null) {
            popupsAnswered.add("offline login");
            // The first Text found in the popup is taken as the user name field.
            find(offline, Text.class).setText("dealer1");
            offline.doLogin();
        }
        SimplePopup notice = find(display, SimplePopup.class);
        if (notice != null) {
            popupsAnswered.add("notice");
            notice.dispose();
        }
        // Rescheduling every 100 ms keeps the popup answerer running for the rest of the class.
        display.timerExec(100, () -> answerPopups());
    }

    /**
     * Posts a MouseDown event to the UI thread and returns without waiting, so results must be
     * polled with waitFor.
     */
    private static void clickSignIn() throws Exception {
        Control button = (Control) field(login, "adfsLoginButton");
        display.asyncExec(() -> button.notifyListeners(SWT.MouseDown, new Event()));
    }

    /**
     * syncExec takes a Runnable with no result, so the value comes back through an
     * AtomicReference.
     */
    private static <T> T ui(Supplier<T> query) {
        AtomicReference<T> result = new AtomicReference<>();
        display.syncExec(() -> result.set(query.get()));
        return result.get();
    }

    /**
     * Polls every 100 ms up to WAIT_MS, then checks once more inside the assertion, so a timeout
     * fails with the popups answered so far in its message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!ui(condition::getAsBoolean) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("timed out; popups answered: " + popupsAnswered, ui(condition::getAsBoolean));
    }

    /**
     * Looks the service up in the framework's registry on every call instead of keeping a
     * reference.
     */
    private static UserService userService() {
        BundleContext context = framework.getBundleContext();
        return context.getService(context.getServiceReference(UserService.class));
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Searches the shells in order and returns the first match, so when two matches are open the
     * one in the earlier shell wins.
     */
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
        // Disposed controls are skipped, so a closed login screen is not returned and a wait for a
        // new one sees only the new one.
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
