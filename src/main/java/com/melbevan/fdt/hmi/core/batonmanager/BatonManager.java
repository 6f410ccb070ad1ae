/*
 * Wraps the command invoker's baton commands so a tool application can take and give back the
 * application baton and the metabaton. Acquiring and releasing the application baton run inside
 * runnables handed to DisplayUtils.syncExec, and the acquire result leaves its runnable only
 * through the static bAcquired field, so all callers share that field and the retry flag. Failures
 * are recorded through AuthorLogUtil and turned into one of three popups chosen from the current
 * baton owner. A successful application-baton acquire and every metabaton acquire post a
 * notification through MetabatonIconStatusHandler so icon listeners refresh.
 */
package com.melbevan.fdt.hmi.core.batonmanager;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.baton.ApplicationBatonListener;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.command.AcquireMetaBaton;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.command.ReleaseApplicationBaton;
import com.melbevan.otx.services.application.command.ReleaseMetaBaton;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.user.command.ShowPopup;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatonManager {

    private static final Logger LOG = LoggerFactory.getLogger(BatonManager.class);
    /**
     * True while one more acquire attempt is allowed; it is cleared before the single retry and
     * set back to true when the attempt chain ends.
     */
    private static boolean retry = true;
    /**
     * Outcome of the latest acquire attempt, written inside the runnable and returned to the
     * caller after syncExec; shared by every caller.
     */
    private static boolean bAcquired = false;

    /**
     * acquireApplicationBaton.
     * 
     * @param application
     *            Application
     * @param isExclusiveResource
     *            boolean
     * @param listener
     *            ApplicationBatonListener
     *
     * @return bAcquired
     */
    public static final boolean acquireApplicationBaton(final Application application, final boolean isExclusiveResource,
            final ApplicationBatonListener listener) {

        // The runnable reports its outcome only by writing bAcquired, which the return below
        // reads.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    bAcquired = CommandHelper.getCommandInvoker()
                            .invoke(new AcquireApplicationBaton(application, isExclusiveResource, listener));

                    // A plain false result clears retry before throwing, so the catch below skips
                    // the retry and goes straight to error handling; only an
                    // ApplicationBatonException thrown by the invoke itself is retried.
                    if (!bAcquired) {
                        retry = false;
                        throw new ApplicationBatonException("");
                    }
                    MetabatonIconStatusHandler.getInstance().postNotification();
                } catch (ApplicationBatonException e) {
                    bAcquired = false;
                    // First failure: retry is cleared so the nested call cannot retry again, then
                    // the whole acquire is attempted once more; on success the flag is restored
                    // and the error handling is skipped.
                    if (retry) {
                        retry = false;
                        if (acquireApplicationBaton(application, isExclusiveResource, listener)) {
                            retry = true;
                            return;
                        }
                    }
                    // Reached when no retry was allowed or the retry also failed; the failure is
                    // written to the author log, the application is closed there and the user gets
                    // a popup.
                    retry = true;
                    LOG.error("Problem acquire application baton", e);

                    AuthorLogUtil.createStartEvent(application);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(application, "Baton could not be acquired", e);
                    AuthorLogUtil.storeApplicationError(application, e, ApplicationState.APP_ERROR, Severity.HIGH,
                            ApplicationStateSubtype.BATON);
                    AuthorLogUtil.closeApplication(application);
                    handleErrorMessage(e, application);
                } catch (Exception e) {
                    // Any other exception only logs and reports false, with no author log entry
                    // and no popup.
                    bAcquired = false;
                    LOG.error("Problem acquire application Baton1 ", e);
                }
            }
        });
        return bAcquired;
    }

    /**
     * This API is to acquire MetaBaton.
     *
     */
    public static final boolean acquireMetaBaton() {
        boolean isMetaBatonAquired = CommandHelper.getCommandInvoker().invoke(new AcquireMetaBaton());
        // The notification is posted whether or not the metabaton was acquired, and the log line
        // reads either acquired or not acquired.
        MetabatonIconStatusHandler.getInstance().postNotification();
        LOG.info("Metabaton {} acquired successfully", isMetaBatonAquired ? "" : "not");
        return isMetaBatonAquired;
    }

    /**
     * Shows a popup naming the current baton owner, with an OK button key and the option to stop
     * showing the message again.
     */
    public static void showMetabatonWarning(BatonOwner batonOwner) {
        String title = Translator.getMessage("otx.launching.app");
        String label = String.format(Translator.getMessage("metabaton.not.acquired.warning"), batonOwner.getName());
        String key = "fdt.ok";
        boolean showDontDisplayThisMessageAgain = true;
        CommandHelper.getCommandInvoker()
                .invoke(new ShowPopup(title, new String[] { label }, key, showDontDisplayThisMessageAgain));
    }

    private static void handleErrorMessage(ApplicationBatonException e, Application application) {
        // The current owner is fetched fresh here, so the popup reflects who holds the baton after
        // the failed attempt.
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());

        // Popup choice: an owner whose isFdrs() is false gets the metabaton warning; no owner at
        // all with a non-null application, or an owner holding an application from a different
        // procUid that is not OTX_APP, gets the baton warning naming this application; anything
        // else falls back to the launch error popup.
        if (!bAcquired && batonOwner != null && !batonOwner.isFdrs()) {
            showMetabatonWarning(batonOwner);
        } else if (!bAcquired && (batonOwner == null && application != null || batonOwner != null
                && batonOwner.getApplication() != null && !batonOwner.getApplication().getProcUid()
                        .equals(application.getProcUid())
                && !batonOwner.getApplication().getResourceType().equals(ResourceType.OTX_APP))) {

            String label = String.format(Translator.getMessage("baton.not.acquired.warning"), application.getTitle());
            String title = Translator.getMessage("baton.title");
            String key = "fdt.ok";
            boolean showDontDisplayThisMessageAgain = true;
            CommandHelper.getCommandInvoker()
                    .invoke(new ShowPopup(title, new String[] { label }, key, showDontDisplayThisMessageAgain));

        } else {
            showlaunchErrorPopup(e);
        }
    }

    /**
     * releaseApplicationBaton.
     * 
     * @param application
     *            Application
     */
    public static final void releaseApplicationBaton(final Application application) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
                    // The release is sent only when the current owner's application has the same
                    // procUid, compared ignoring case; with no owner or a different owner the call
                    // does nothing.
                    if (batonOwner != null && batonOwner.getApplication() != null
                            && batonOwner.getApplication().getProcUid().equalsIgnoreCase(application.getProcUid())) {
                        CommandHelper.getCommandInvoker().invoke(new ReleaseApplicationBaton(application));
                    }
                } catch (final ApplicationBatonException e) {
                    // A release failure is recorded in the author log like an acquire failure,
                    // then handed to the launch error popup.
                    AuthorLogUtil.createStartEvent(application);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(application, "Baton could not be released", e);
                    AuthorLogUtil.storeApplicationError(application, e, ApplicationState.APP_ERROR, Severity.HIGH,
                            ApplicationStateSubtype.BATON);
                    AuthorLogUtil.closeApplication(application);
                    LOG.error("Problem release Application Baton", e);
                    showlaunchErrorPopup(e);
                }
            }
        });

    }

    /**
     * This API is to release MetaBaton.
     *
     */
    public static final void releaseMetaBaton() {
        CommandHelper.getCommandInvoker().invoke(new ReleaseMetaBaton());
    }

    /**
     * Shows at most one popup, for the first running OTX_APP or OTX_APP_COMPILED application whose
     * invoker is available from the service manager; when no such application is found, nothing is
     * shown.
     */
    private static void showlaunchErrorPopup(ApplicationBatonException e) {

        try {
            @SuppressWarnings("unchecked")
            List<Application> appList = CommandHelper.getCommandInvoker()
                    .invoke(new GetRunningApplications());
            for (Application app : appList) {
                if (app.getResourceType() == ResourceType.OTX_APP
                        || app.getResourceType() == ResourceType.OTX_APP_COMPILED) {
                    CommandInvoker commandInvoker = ServiceManagerFactory.getInstance()
                            .getServiceManager().getService(CommandInvoker.class);
                    // A missing invoker moves on to the next running application instead of ending
                    // the search.
                    if (commandInvoker != null) {
                        String title = Translator.getMessage("otx.launching.app");
                        String label = null;
                        // A non-empty user message from the exception is shown as it is; otherwise
                        // the translated single-run warning is formatted with that application's
                        // title.
                        if ((e.getUserMessage() != null) && !e.getUserMessage().isEmpty()) {
                            label = e.getUserMessage();
                        } else {
                            label = String.format(Translator.getMessage("tools.warn.single.run.notification"),
                                    app.getTitle());
                        }
                        String key = "fdt.ok";
                        boolean showDontDisplayThisMessageAgain = true;
                        commandInvoker
                                .invoke(new ShowPopup(title, new String[] { label }, key, showDontDisplayThisMessageAgain));
                        return;
                    }
                }
            }
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException exception) {
            // A failed service lookup is only logged, and no popup is shown.
            LOG.error("FDT application not found", exception);
        }
    }
}
