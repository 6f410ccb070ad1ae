/*
 * Bootstraps the desktop application on the AWT event thread and keeps a second copy from running
 * alongside it. AppRunner first runs preflightChecks, which compares the .pid files in the
 * installation directory with the running processes, may ask the user to end the other instance,
 * and then locks a file named after this process id. It then creates an empty crash file and runs
 * the host frame's modal loop. On any throwable it writes the stack trace to the crash file and
 * records either an author log or an error report. On every path it then removes an empty crash
 * file and closes the device connections.
 */
package com.melbevan.fdt.application.launcher;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.ApplicationHostFrame;
import com.melbevan.fdt.services.vcmii.devicelist.StopVcmiiDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;
import com.melbevan.otx.services.soap.client.command.ReportError;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.RequestInstallationDirectory;
import com.melbevan.otx.services.system.command.RequestVersionNumber;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Application bootstrap.
 */
public class ApplicationLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationLauncher.class);
    /**
     * Static so that the lock, and through it the channel, stay referenced after lockPid returns;
     * the pid file goes away when that channel closes.
     */
    private static FileLock processLock;

    public ApplicationLauncher() { }

    /**
     * Schedules the application runner on the event queue.
     */
    public void run() {
        // Returns at once; all startup and error handling below runs later on the AWT event
        // thread.
        EventQueue.invokeLater(new AppRunner());
    }

    /**
     * The application runnable.
     */
    private static class AppRunner implements Runnable {

        @Override
        public void run() {
            // Started in launchApplicationHostFrame and marked succeeded after the modal loop, or
            // failed with the throwable's message in the catch block.
            final Operation operation = OperationManager
                    .getOperation(ApplicationLauncher.class.getName(), "AppRunner");
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            try {
                ApplicationHostFrame.selectLastUsedLanguage();
                ApplicationHostFrame.selectLastUsedUnitTypesSettings();
                // False only when another instance is running and the user chooses abort; the
                // frame is then never built.
                if (preflightChecks()) {
                    LOG.info("Creating FDT application host frame...");
                    // The empty crash file marks this run; it survives the finally block only if
                    // storeThrowableToCrashFile has written a stack trace into it.
                    createCrashFile();
                    // Create and run the application host frame.
                    launchApplicationHostFrame(operation);
                } else {
                    SystemProperties.setProperty(SystemPropertyType.FDT_FINISHED, "true");
                }
            } catch (Throwable e) {
                // The trace is written first, so it is kept even if the baton lookup, the dialog
                // or the report below throws.
                storeThrowableToCrashFile(e);
                operation.fail(e.getMessage());
                LOG.error("FDT has encountered a fatal error and will exit!", e);

                final BatonOwner owner = commandInvoker.invoke(new GetBatonOwner());
                LOG.info("Baton Owner is {} ", owner);
                // With a baton owner the failure goes into that application's author log. Without
                // one, an error report is sent after the dialog instead.
                if (owner != null) createAuthorLog(e, owner);

                new UnknownErrorDialog().doModalInGuiThread();
                if (owner == null) {
                    try {

                        // Any exception while gathering these values or sending the report, such
                        // as a null user or settings object, is caught below and only logged, so
                        // shutdown goes on.
                        final String userName = commandInvoker.invoke(new GetUser()).getId();
                        String procTitle = "FDRS";
                        String procUid = "FDRS";
                        final String vin = commandInvoker.invoke(new GetCurrentVin());

                        final UserSettings settings = commandInvoker.invoke(new GetUserSettings());
                        final CountryCode country = settings.getRegionalSettings().getCountry();
                        final LanguageCode language = settings.getRegionalSettings().getLanguage();
                        final String fdrsVersion = commandInvoker.invoke(new RequestVersionNumber());

                        // With no running applications, both process fields keep the default
                        // "FDRS".
                        final List<Application> applications = (List) commandInvoker.invoke(
                                new GetRunningApplications());
                        for (final Application application : applications) {
                            // keeps the title and id of the last running application
                            procTitle = application.getTitle();
                            procUid = application.getProcUid();
                        }

                        final String stackTrace = ExceptionUtils.getFullStackTrace(e);
                        commandInvoker.invoke(new ReportError(userName, null, country, language,
                                fdrsVersion, stackTrace, procTitle, procUid, vin));
                    } catch (Exception e1) {
                        LOG.error("Unable to send report", e1);
                    }
                }
                // Set on both the failure path and the abort path, but not after a normal return
                // from the host frame.
                SystemProperties.setProperty(SystemPropertyType.FDT_FINISHED, "true");
            } finally {
                // Runs on every path. After a normal exit the crash file is still empty and gets
                // removed, while a stored stack trace keeps it.
                deleteCrashFileIfEmpty();
                // Stops the device manager before closing the vehicle connection. A runtime
                // failure is only logged, and if the first call throws, the second is skipped.
                closeAllConnections(commandInvoker);
            }
        }

        private void launchApplicationHostFrame(Operation operation) {
            operation.start();

            final ApplicationHostFrame appHost = new ApplicationHostFrame();
            appHost.create();

            // succeed is reached only if creating the frame and running its modal loop both return
            // without throwing; otherwise the outer catch fails the operation.
            appHost.runModalLoop();
            operation.succeed();
        }

        private void closeAllConnections(CommandInvoker commandInvoker) {
            try {
                commandInvoker.invoke(new StopVcmiiDeviceManager());
                commandInvoker.invoke(new CloseVehicleConnection());
            } catch (RuntimeException e) {
                LOG.error("Unable to close connections when application exits", e);
            }
        }

        private boolean preflightChecks() throws IOException {
            // Narrowed to int to match the pid file names, which are parsed back with
            // Integer.parseInt.
            final int pid = (int) ProcessHandle.current().pid();
            final File installDir = new File(CommandHelper.getCommandInvoker()
                    .invoke(new RequestInstallationDirectory()));
            final SuffixFileFilter filter = new SuffixFileFilter("pid");
            // Only running processes with this image name count as another instance, although
            // processes of both names are listed. A validation client therefore does not block a
            // regular client, and a regular client does not block a validation client.
            final String imageName = SystemProperties.getBoolean(SystemPropertyType.VALIDATION_CLIENT)
                    ? "FDRSVC.exe" : "FDRS.exe";

            // listFiles returns null if the directory cannot be read; isNotEmpty treats that like
            // an empty array, so startup goes straight to locking.
            final File[] pidFiles = installDir.listFiles((FileFilter) filter);
            boolean foundPid = false;
            if (ArrayUtils.isNotEmpty(pidFiles)) {
                LOG.info("Found a PID file.");

                // Get list of running windows process with image name FDRS.EXE or FDRSVC.exe
                final ArrayList<String> sampleList = new ArrayList<>();
                sampleList.add("FDRS.exe");
                sampleList.add("FDRSVC.exe");
                final List<WindowsProcess> processList = WindowsProcess.enumerateProcesses();
                final List<WindowsProcess> processes = WindowsProcess
                        .findInListByImageNames(processList, sampleList);
                //  check if PID in PID file matches one running PID in the windows process
                for (final WindowsProcess windowsProcess : processes) {
                    for (final File pidFile : pidFiles) {
                        // A file named 4120.pid yields 4120. A name that is not a number throws
                        // NumberFormatException, which ends preflightChecks and reaches the
                        // fatal-error handler in run.
                        final int pidFound = Integer.parseInt(FilenameUtils.getBaseName(pidFile.getName()));
                        if (windowsProcess.getImageName().equals(imageName)
                                && pidFound == windowsProcess.getProcessId()) {
                            foundPid = true;
                            break;
                        }
                    }
                }

                if (!foundPid) {
                    // Stale PID files are only removed here. The terminate branch also starts a
                    // ProcessTerminator for each PID named in the files.
                    for (final File pidFile : pidFiles) {
                        if (!pidFile.delete()) {
                            LOG.warn("Unable to delete PID file {}", pidFile.getName());
                        }
                    }
                } else if (askToTerminate()) {
                    // After deletePidFile, control falls through to lockPid just as on the
                    // stale-file path, so this instance claims its own pid file.
                    LOG.warn("Another FDRS instance is running, terminating another instance.");
                    deletePidFile(installDir, filter);
                } else {
                    LOG.warn("Another FDRS instance is running, aborting the start.");
                    return false;
                }
            }

            // CREATE_NEW throws if a file for this pid already exists, for example one that could
            // not be deleted above; the IOException leaves run through the fatal-error path.
            lockPid(pid, installDir);
            // Started after every successful preflight, whether or not other instances were found.
            new HmiThread(new ProcessTerminator("VcmiiApiProvider.exe")).start();
            return true;
        }

        @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
        private void deletePidFile(final File installDir, final FileFilter filter) {
            // Lists the directory again instead of reusing the earlier array; requireNonNull
            // throws if the listing fails.
            for (final File pidFile : Objects.requireNonNull(installDir.listFiles(filter))) {
                // Takes the text before the first dot, so "4120.pid" gives 4120 for the
                // terminator.
                final String pidName = pidFile.getName().substring(0, pidFile.getName().indexOf('.'));
                new HmiThread(new ProcessTerminator(Integer.parseInt(pidName))).start();
                pidFile.delete();
            }
        }

        private void lockPid(final int processId, final File installDir) throws IOException {
            final File pidFile = new File(installDir, processId + ".pid");
            // DELETE_ON_CLOSE removes the pid file when the channel closes, so a process that ends
            // cleanly leaves no pid file. A crash can leave one behind for the next start to clean
            // up.
            final FileChannel channel = FileChannel.open(pidFile.toPath(), StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE, StandardOpenOption.DELETE_ON_CLOSE);
            // Blocks until an exclusive lock on the whole file is held; nothing here releases it,
            // so it lasts as long as the channel.
            processLock = channel.lock();
        }

        private boolean askToTerminate() {
            ApplicationHostFrame.selectLastUsedLanguage();
            ApplicationHostFrame.selectLastUsedUnitTypesSettings();

            final String[] message = new String[]{
                    "multipleinstance.message1",
                    "multipleinstance.message2"
            };
            final MultipleInstanceDialog dialog = new MultipleInstanceDialog(
                    "fdrs.longProductName",
                    message,
                    "fdt.continue",
                    "fdt.abort"
            );

            // Any result other than CONTINUE, such as closing the dialog, counts as abort.
            if (dialog.doModal() == MultipleInstanceDialog.Action.CONTINUE) {
                LOG.info("User requested that the other instances should be terminated...");
                return true;
            } else {
                LOG.info("User requested to abort this instance.");
                return false;
            }
        }

        private void createAuthorLog(final Throwable throwable, final BatonOwner owner) {
            // An Error or other non-Exception throwable, or an owner without an application,
            // produces no author log. No error report is sent either in that case, because an
            // owner exists.
            if (throwable instanceof Exception && owner.getApplication() != null) {
                AuthorLogUtil.createAuthorErrorLogSnapshot(
                        owner.getApplication(), "FDT has encountered a fatal error and will exit!",
                        (Exception) throwable);
                AuthorLogUtil.storeApplicationError(
                        owner.getApplication(), (Exception) throwable,
                        ApplicationState.APP_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.APP_FATAL);
                AuthorLogUtil.closeApplication(owner.getApplication());
            }
        }

        private File getCrashFile() {
            // Worked out again on each call from the current pid and the installation directory,
            // so creating, writing and deleting all resolve the same path.
            final int pid = (int) ProcessHandle.current().pid();
            final File installDir = new File(CommandHelper.getCommandInvoker()
                    .invoke(new RequestInstallationDirectory()));

            // For pid 4120 this gives crash_4120.log in the installation directory.
            final String crashPath = "crash_" + pid + ".log";
            return new File(installDir, crashPath);
        }

        @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
        private void createCrashFile() {
            try {
                getCrashFile().createNewFile();
            } catch (IOException e) {
                LOG.error("Error while creating crash file.", e);
            }
        }

        private void storeThrowableToCrashFile(Throwable throwable) {
            final String stackTrace = ExceptionUtils.getFullStackTrace(throwable);
            try {
                // Creates the file if it is missing or truncates it, so the trace replaces any
                // earlier content.
                final PrintWriter writer = new PrintWriter(getCrashFile(), "UTF-8");
                writer.write(stackTrace);
                writer.close();
            } catch (FileNotFoundException | UnsupportedEncodingException e) {
                LOG.error("Crash file not found.", e);
            }
        }

        @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
        private void deleteCrashFileIfEmpty() {
            final File crashFile = getCrashFile();
            // A file that holds a stack trace is never deleted here.
            if (crashFile.exists() && crashFile.length() == 0) {
                crashFile.delete();
            }
        }
    }
}
