package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.command.GetStoredApplicationStatus;
import com.melbevan.otx.services.appstatus.command.StoreApplicationStatus;
import com.melbevan.otx.services.appstatus.command.SubmitApplicationStatus;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.otx.services.log4j2.config.snapshot.LogFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.ApplicationStatus;
import com.melbevan.service.application.model.Severity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper util class for application error handling/logging
 */
public class AuthorLogUtil {

    private static final transient Logger LOG = LoggerFactory.getLogger(AuthorLogUtil.class);

    /**
     * Keyed by procUid and shared by every application in this JVM. An entry exists from the first
     * stored error until closeApplication removes it.
     */
    private static Map<String, Application> subErrorMap = new HashMap<>();

    /**
     * Resolved once when the class loads and reused by every call except createStartEvent, which
     * fetches its own invoker.
     */
    private static CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

    /**
     * Prepended to the application title to form the package id sent with a status.
     */
    private static final String FDRS_PACKAGE = "Ford Diagnosis and Repair System: ";

    /**
     * This method creates an entry in the app author logger.
     * 
     * @param application
     * @param message
     */
    public static void createAuthorLogInfo(Application application, String message) {
        // The property is read again on every call, so changing it affects the next call without a
        // restart.
        if (isAuthorLogEnabled()) {
            if (application != null) {
                Logger logger = LogFactory.getAuthorLogger(application.getProcUid());
                logger.info(message);
            }
        }
    }

    /**
     * This method checks if there is an application that has already noted started state.
     * If not, the started state is recorded
     * 
     * @param application
     */
    public static void createStartEvent(Application application) {
        // The application must not be null, and every running application must have a procUid, or
        // this throws NullPointerException.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        List<Application> applications = commandInvoker.invoke(new GetRunningApplications());
        boolean found = false;
        for (Application runningApplication : applications) {
            if (runningApplication.getProcUid().equals(application.getProcUid())) {
                found = true;
                break;
            }
        }
        if (!found) {
            ApplicationState startState = ApplicationState.REQUESTED_START;
            ApplicationStatus applicationStatus = new ApplicationStatus(null);
            applicationStatus.setState(startState);
            try {
                // A submit failure is only logged. The caller is not told, and no retry follows.
                commandInvoker.invoke(new SubmitApplicationStatus(application, applicationStatus, null));
            } catch (ApplicationStatusServiceException e) {
                LOG.error("Error during submitting application state", e);
            }
        }
    }

    /**
     * This method creates an Exception stack trace entry in the app author logger, then it creates an output of the
     * trace and current state of app logs.
     * 
     * @param application
     * @param errorMessage
     * @param exception
     */
    public static void createAuthorErrorLogSnapshot(Application application, String errorMessage, Exception exception) {
        if (isAuthorLogEnabled()) {
            if (application != null) {
                // The trace and message are written before the snapshots so that both snapshots
                // include them.
                String st = ExceptionUtils.getFullStackTrace(exception);
                Logger logger = LogFactory.getAuthorLogger(application.getProcUid());
                logger.info(st);
                logger.info(errorMessage);

                LogFactory.createAuthorLogSnapshot(application.getProcUid());
                LogFactory.createErrorLogSnapshot(application.getProcUid());
            }
        }
    }

    /**
     * This method deletes output of the current state of the app's author/error logs.
     * 
     * @param application
     */
    public static void resetSnapshot(Application application) {
        // Unlike the other entry points, this ignores the author-log switch and does not check for
        // null.
        LogFactory.resetSnapshots(application.getProcUid());
    }

    /**
     * This method returns whether an application has recorded an error.
     * 
     * @param procUid
     * @return
     */
    public static boolean hasAppFailed(String procUid) {
        // True from the first stored error until closeApplication removes the entry, whatever the
        // stored status is.
        return subErrorMap.containsKey(procUid);
    }

    /**
     * Bundle subError information that needs to be submitted to web Application Status Service.
     * This method verifies whether an exception should be logged, if so it stores the resulting
     * application status, keeping the highest severity and state combination, and marks the
     * application in the subError map (static collection which resides in the JVM instance).
     * 
     * @param application
     * @param exception
     * @param state
     * @param severity
     * @param subState
     */
    public static void storeApplicationError(Application application, Exception exception, ApplicationState state, Severity severity,
        ApplicationStateSubtype subState) {

        if (isAuthorLogEnabled()) {
            if (application != null) {
                ApplicationStatus appStatus = createApplicationStatus(application, exception, state, severity, subState);
                if (appStatus != null) {
                    // The application is marked as failed only after the store returns. If the
                    // store throws, the map is left unchanged.
                    cmdInvoker.invoke(new StoreApplicationStatus(application, appStatus));
                    subErrorMap.put(application.getProcUid(), application);
                    LOG.warn("AuthorLogUtil: " + application.getTitle() + " Store application status: " + appStatus.getState());
                } else {
                    LOG.warn("AuthorLogUtil: Error chosen not to be stored due to its Severity or State. New Exception Severity: " + severity + " State: "
                        + state);
                }
            }
        }
    }

    /**
     * This method sends the stored app error status to webservice. When no status is stored for the
     * corresponding application, nothing is submitted.
     * 
     * @param application
     */
    public static void submitApplicationError(Application application) {
        if (isAuthorLogEnabled()) {
            if (application != null) {
                ApplicationStatus appStatus = appCurrentStatus(application);
                if (appStatus != null) {
                    try {
                        cmdInvoker.invoke(new SubmitApplicationStatus(application, appStatus));
                    } catch (ApplicationStatusServiceException e) {
                        LOG.error("Unable to Submit Application Status for Application " + application.getUid(), e);
                    }
                    // This warning is written after the try block, so it also appears when the
                    // submit above failed.
                    LOG.warn("AuthorLogUtil: " + application.getTitle() + " submitted application status: " + appStatus.getState());
                }
            }
        }
    }

    /**
     * Determines if an application status should be submitted when an application is closed.
     * If has failed it submits the corresponded stored application status, otherwise it resets the exception snapshot.
     * Finally, it clears the current stored status for the closing application.
     * 
     * @param application
     */
    public static void closeApplication(Application application) {
        if (isAuthorLogEnabled()) {
            // The application must not be null. The stored status is submitted before the map
            // entry is removed. The stored status is cleared in both branches.
            if (hasAppFailed(application.getProcUid())) {
                submitApplicationError(application);
                subErrorMap.remove(application.getProcUid());
            } else {
                resetSnapshot(application);
            }
            appClearCurrentStatus(application);
        }
    }

    /**
     * This method returns the current Application Status bundled with the paired Application
     * 
     * @param application
     * @return ApplicationStatus
     */
    public static ApplicationStatus appCurrentStatus(Application application) {
        LOG.debug("AuthorLogUtil: Getting Application current Status for " + application.getTitle());
        // false reads the stored status without clearing it.
        return cmdInvoker.invoke(new GetStoredApplicationStatus(application, false));
    }

    /**
     * This method clears current Application Status bundled with the paired Application
     * 
     * @param application
     */
    public static void appClearCurrentStatus(Application application) {
        LOG.debug("AuthorLogUtil: Clearing Application current Status for " + application.getTitle());
        cmdInvoker.invoke(new GetStoredApplicationStatus(application, true)); // true indicates to clear the stored status
    }

    private static ApplicationStatus createApplicationStatus(Application application, Exception exception, ApplicationState state, Severity severity,
        ApplicationStateSubtype subState) {
        // The severity and state are merged only when a status with a state is already stored.
        // Either merge can yield null, and then the whole new status is discarded. For example,
        // with a stored APP_ERROR, a new ERROR merges to a null state and is dropped, even if its
        // severity is higher.
        String st = ExceptionUtils.getFullStackTrace(exception);
        ApplicationStatus appCurrentStatus = appCurrentStatus(application);
        ApplicationStatus appStatus = new ApplicationStatus(null);
        if (appCurrentStatus != null && appCurrentStatus.getState() != null) {
            appStatus.setErrorSeverity(determineAppErrorSeverity(appCurrentStatus.getErrorSeverity(), severity));
            appStatus.setState(determineAppState(appCurrentStatus.getState(), state));
        } else {
            appStatus.setErrorSeverity(severity);
            appStatus.setState(state);
        }
        appStatus.setStateSubtype(subState);
        appStatus.setPackageId(FDRS_PACKAGE + application.getTitle());
        appStatus.setErrorInfo(st);
        appStatus.setUserName(cmdInvoker.invoke(new GetUser()).getId());
        appStatus.setVin(cmdInvoker.invoke(new GetCurrentVin()));
        appStatus.setAppId(application.getUid());
        // if new errorStatus is completely the same that one that's currently being track, skip/discard latest one hence return null
        if (appStatus.equals(appCurrentStatus) || appStatus.getState() == null || appStatus.getErrorSeverity() == null) {
            return null;
        } else {
            return appStatus;
        }
    }

    /**
     * Method is used to keep track of the highest severity level in the current error status. This method doesn't
     * verify it being called in a comparison against an HMI status, it only verifies the current tracked severity
     * weight.
     * If the new severity is higher or equal, it is returned; otherwise null is returned.
     * 
     * @param appErrorSev
     * @param newErrorSeverity
     * @return
     */
    private static Severity determineAppErrorSeverity(Severity appErrorSev, Severity newErrorSeverity) {
        // newErrorSeverity must not be null. An equal severity counts as kept, so a repeated error
        // with the same severity is not rejected here.
        return (newErrorSeverity.isHigherThan(appErrorSev) || newErrorSeverity.equals(appErrorSev)) ? newErrorSeverity : null;
    }

    /**
     * Method is used to determine current tracked error status application state. This method doesn't
     * trigger any setting event, it only determines the lowest error state weight.
     * 
     * @param appState
     * @param newAppState
     * @return
     */
    private static ApplicationState determineAppState(final ApplicationState appState, ApplicationState newAppState) {
        ApplicationState acceptedState = newAppState;
        // A null newAppState throws NullPointerException in the switch. APP_ERROR and
        // DATA_FATAL_ERROR are always accepted. DATA_ERROR is rejected below DATA_FATAL_ERROR or
        // APP_ERROR. ERROR is rejected below any of the three.
        switch (acceptedState) {
            case ERROR:
                acceptedState = appState == ApplicationState.DATA_FATAL_ERROR || appState == ApplicationState.DATA_ERROR || appState == ApplicationState.APP_ERROR ? null : acceptedState;
                break;
            case DATA_ERROR:
                acceptedState = appState == ApplicationState.DATA_FATAL_ERROR || appState == ApplicationState.APP_ERROR ? null : acceptedState;
                break;
            case DATA_FATAL_ERROR:
            case APP_ERROR:
                break;
            default:
                // Other states are only logged and are still returned unchanged.
                LOG.error("AuthorLogUtil: Invalid supplied App State, " + acceptedState);
        }
        return acceptedState;
    }

    private static boolean isAuthorLogEnabled() {
        // Only "true", in any letter case, enables logging. A missing property or any other value
        // disables it.
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.AUTHOR_LOG_CT_ENABLED));
    }
}
