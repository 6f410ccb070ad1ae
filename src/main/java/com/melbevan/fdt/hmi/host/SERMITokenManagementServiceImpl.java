/*
 * Obtains a SERMI token for the current user. It reuses the text cached in sermi_auth.txt in the
 * user's directory while that file is younger than the expiry window, and otherwise launches an
 * external login program and caches its output. getSERMIToken drives the flow: it looks up the
 * user and directory through the command invoker, shows a busy screen, tries
 * checkForExistingToken, and falls back to executeJar. executeJar runs the process, validates its
 * output with checkExitValue and checkToken, and rewrites the file. The shared token field carries
 * the result between these methods, and an empty value means failure.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.authentication.PATSCredentials;
import com.melbevan.otx.services.token.exception.TokenManagementException;
import com.melbevan.otx.services.token.management.SERMITokenManagementService;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserDir;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SERMITokenManagementServiceImpl implements SERMITokenManagementService {

    private static final Logger LOG = LoggerFactory.getLogger(SERMITokenManagementServiceImpl.class);
    /**
     * Holds raw text, either from the cache file or from process output, until getSERMIToken
     * extracts the token from it; the check methods reset it to empty on failure.
     */
    private String token;
    /**
     * Reader over the child's standard output, opened in executeJar, consumed by getExecutionLog
     * and closed in executeJar's finally block.
     */
    private BufferedReader op;
    /**
     * Exit code of the latest login process, set in executeJar and read by checkExitValue.
     */
    private int exitVal;
    private CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    /**
     * Cache lifetime in milliseconds: 36,000,000 ms is 10 hours, compared against the time since
     * the auth file was last modified.
     */
    private static final long EXPIRY_TIME = 36_000_000;
    private PATSCredentials patsCredentials;


    /**
     * Starts the login jar with a bundled Java runtime and JavaFX modules; executeJar appends
     * environment and username arguments to it.
     */
    private static final String COMMAND_STRING = "\"C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\java17\\bin\\javaw.exe\" --module-path \"C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\" --add-modules=javafx.graphics,javafx.fxml,javafx.web -Dfile.encoding=windows-1252 -classpath \"C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\\javafx.base.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\\javafx.controls.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\\javafx.fxml.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\\javafx.web.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\org.eclipse.swt.win32.win32.x86_64-3.124.0.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\jsoup-1.16.1.jar;C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\lib\\javafx.graphics.jar\" -jar \"C:\\Program Files (x86)\\Example Vendor\\FDRS\\3rdParty\\sermi\\SermiLogin.jar\"";

    /**
     * Uses the SERMI Login Jar to retrieve the SERMI Token.
     * Checks to see if there is a retrievable token in the 'sermi_auth.txt' file first. If the token is not expired, then it is returned.
     * If there is no token in the file or the token is expired, the process attempts to create a new token.
     * @return the SERMI Token
     * @throws TokenManagementException
     *          Thrown if the attempt to get a token was unsuccessful.
     */
    @Override
    public String getSERMIToken() throws TokenManagementException {

        // The field initializer may have found no invoker, so one is fetched again here.
        if (this.commandInvoker == null) {
            LOG.info("Command invoker is null, attempting to obtain from command helper...");
            this.commandInvoker = CommandHelper.getCommandInvoker();
        }

        ViewUserData user = (ViewUserData) this.commandInvoker.invoke(new GetUser());
        Path userDirectory = ((File) this.commandInvoker.invoke(new GetUserDir(user))).toPath();
        File existingSermiAuthFile = new File(userDirectory.toFile() + "\\sermi_auth.txt");
        // syncExec runs on the display thread and waits, so the busy screen is shown before a
        // possibly long login starts.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().showBusyScreen("SERMI LOGIN",  "Retrieving token...");
            }
        });
        try {
            // A fresh, readable cache file with empty content also leads to a new login.
            token =  checkForExistingToken(existingSermiAuthFile);
            if (token.isEmpty()) {
                executeJar(existingSermiAuthFile,user.getId());
            }
        } catch (IOException e) {
            // A failed cache read is not fatal: the token is cleared and a new login is tried
            // instead.
            LOG.error("Error while trying to read Sermi Auth File: " + e.getMessage());
            token = "";
            executeJar(existingSermiAuthFile,user.getId());
        }
        // Closed before the empty-token check, so the busy screen is gone even when the exception
        // below is thrown.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().closeAllBusyScreens();
            }
        });

        if (!token.isEmpty()) {
            // Cached and fresh text are both raw process output; the token is cut from index 12 up
            // to the last double quote, so text like {"token" : "abc"} gives abc.
            if (token.contains("token")){
                token = (token.substring(12, token.lastIndexOf('\"')));
            }
            LOG.info("Returning token.");
            patsCredentials = new PATSCredentials(user.getId(),token);
        } else {
            // Reached when neither the cache nor the login process produced any text.
            throw new TokenManagementException("Cannot get SERMI Token");
        }

        return token;
    }

    /**
     * Failures are logged, not thrown, so callers see them only as an empty token field; on
     * success the raw output is written to sermiFile for later reuse.
     */
    private void executeJar(File sermiFile, String username){
        try {
            Runtime rt = Runtime.getRuntime();
            LOG.info("Attempting to launch SERMI application...");
            Charset charset = Charset.defaultCharset();
            Process process;
            String envForSERMI = System.getProperty("ford.fdsp.location");
            LOG.info("ENVIRONMENT: " + envForSERMI + " username: " + username);
            String sermiExecutionString = COMMAND_STRING + " environment:" + envForSERMI + " username:" + username;

            process = rt.exec(sermiExecutionString);
            // Closing standard input tells the child no input will arrive.
            process.getOutputStream().close();
            // Standard error is drained on its own thread, so the child cannot stall writing to it
            // while standard output is read here.
            drainStream(process.getErrorStream());
            op = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));
            // The output is read before waiting so the child cannot block on a full pipe.
            String output = getExecutionLog();
            // An interrupt while waiting is logged in the catch like an I/O error, and token keeps
            // its earlier value.
            process.waitFor();
            exitVal = process.exitValue();
            token = output;
            // On a non-zero exit the output read above goes into the exception message and the
            // token is cleared.
            checkExitValue();
            // Output that exits cleanly but lacks "token" is still treated as a failed login.
            checkToken();
            LOG.debug("Token successfully retrieved.");
            // Deleting first lets createNewFile succeed and restarts the expiry window through the
            // new modification time; if deletion fails, createNewFile returns false and nothing is
            // written.
            handleFileDeletion(sermiFile);
            if (sermiFile.createNewFile()) {
                Writer w = new OutputStreamWriter(new FileOutputStream(sermiFile),charset);
                try {
                    w.write(token);
                } finally {
                    w.close();
                }
            }
        } catch (IOException | InterruptedException e) {
            LOG.info("Error detected in sermi process: " + e.getMessage());
        } finally {
            // op stays null if the process could not be started before any reader was opened.
            if (op != null) {
                try {
                    op.close();
                } catch (IOException e) {
                    LOG.error("Could not close sermi login process: " + e);
                }
            }
        }
    }

    /**
     * Reads and discards the stream in 1024-byte chunks until end of stream, then closes it; the
     * daemon flag keeps this thread from holding the JVM open.
     */
    private static void drainStream(final InputStream in) {
        Thread drainer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (in.read(buffer) != -1) {
                        LOG.trace("Discarding sermi login process error output");
                    }
                } catch (IOException e) {
                    LOG.debug("Could not read sermi login process error output: " + e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.debug("Could not close sermi login process error output: " + e);
                    }
                }
            }
        });
        drainer.setDaemon(true);
        drainer.start();
    }

    /**
     * Clears token and puts the captured output into the exception message, so the log shows what
     * the process printed.
     */
    private void checkExitValue() throws IOException {
        if (exitVal != 0) {
            String log = token;
            token = "";
            throw new IOException("Failed to execute jar, " + log);
        }
    }

    /**
     * Only checks that the text contains "token"; the value itself is extracted later in
     * getSERMIToken.
     */
    private void checkToken() throws IOException{
        if (!token.contains("token")) {
            token = "";
            throw new IOException("Token not retrieved, login failed");
        }
    }

    /**
     * A failed delete is not reported beyond the missing debug line.
     */
    private void handleFileDeletion(File sermiFile){
        if (sermiFile.exists()) {
            LOG.debug("Deleting existing auth file...");
            if (sermiFile.delete()) {
                LOG.debug("Sermi token file successfully deleted");
            }
        }
    }
    /**
     * Lines are joined without separators; on a read error the partial output is dropped and an
     * empty string is returned.
     */
    private String getExecutionLog() {
        String executionLog = "";
        try {
            StringBuilder outputBuilder = new StringBuilder(executionLog);
            String read;
            while ((read = op.readLine()) != null) {
                outputBuilder.append(read);
            }
            executionLog = outputBuilder.toString();
        }
        catch (IOException e) {
            LOG.error("Could not read sermi login process output: " + e);
        }
        return executionLog;
    }


    /**
     * Checks for an existing token in the file system. If an existing token has not expired, it is returned.
     * @param existingSermiTokenFile
     *          File where the SERMI token is stored.
     * @return String
     *          The stored token, or an empty string if there is no unexpired token file.
     * @throws IOException
     *          Thrown if the token file cannot be opened or closed.
     */
    private static String checkForExistingToken(File existingSermiTokenFile) throws IOException {
        // Returns empty when the file is missing or at least 10 hours old; lines are joined
        // without separators, and a read error also yields empty, since s is assigned only after
        // the loop.
        String s = "";
        Long current = new Date().getTime();
        if (existingSermiTokenFile.exists() && ((current - existingSermiTokenFile.lastModified()) < EXPIRY_TIME) ){
            LOG.info("Auth file exists and is not expired");
            Charset charset = Charset.defaultCharset();
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(existingSermiTokenFile), charset));
            try {
                StringBuilder line = new StringBuilder(s);
                String read;
                while ((read = in.readLine()) != null) {
                    line.append(read);
                    // Logged once per line read, not once per file.
                    LOG.info("Token retrieved from file");
                }
                s = line.toString();
            }
            catch (IOException e) {
                LOG.error("Could not read from token authorization file: " + e);
            }
            in.close();

        }
        return s;
    }

}
