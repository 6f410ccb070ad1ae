package com.melbevan.otx.services.application;

import com.melbevan.etis.runtime.apps.otx.core.OtxProcedure;
import com.melbevan.otx.resource.ResourceService;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.baton.ApplicationBatonListener;
import com.melbevan.otx.services.application.baton.ApplicationBatonState;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationContext;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.application.notification.ApplicationBatonNotification;
import com.melbevan.otx.services.application.notification.ApplicationNotification;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.service.application.model.ApplicationState;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link ApplicationService}: keeps the running applications and hands the application baton to one application at a time. This program is the only user of the vehicle connection, so the meta baton is always available.
 */
public class DefaultApplicationService implements ApplicationService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultApplicationService.class);

    /** Running applications by procedure uid, in start order. */
    private final Map<String, Application> running = new LinkedHashMap<String, Application>();
    private final Map<String, ApplicationContext> contexts = new HashMap<String, ApplicationContext>();
    /** The threads of the running OTX applications' procedures, by procedure uid. */
    private final Map<String, Thread> procedures = new HashMap<String, Thread>();
    private volatile Client client;

    private Application batonHolder;
    private ApplicationBatonListener batonListener;

    /**
     * @param client the client program this service runs in
     */
    public DefaultApplicationService(Client client) {
        this.client = client;
    }

    /**
     * Records the application as running. The application holding the baton, if another, is its parent.
     * An OTX application's procedure runs on its own thread until it ends or the application is aborted.
     */
    @Override
    public synchronized void startApplication(Application application) {
        String procUid = application.getProcUid();
        Application parent = (batonHolder != null && !batonHolder.equals(application)) ? batonHolder : null;
        running.put(procUid, application);
        contexts.put(procUid, new ApplicationContext(client, parent));
        if (parent != null && contexts.containsKey(parent.getProcUid())) {
            contexts.get(parent.getProcUid()).getChildren().add(application);
        }
        LOG.info("Application {} started", procUid);
        if (application.isOtx()) {
            Thread procedure = new Thread(() -> runProcedure(application), "OTX_" + procUid);
            procedures.put(procUid, procedure);
            procedure.start();
        }
    }

    /**
     * Downloads the application's OTX document, runs its main procedure and tells the application
     * listeners that it started and, once it has ended, no longer runs and has let go of the baton,
     * how it ended (ABORTED when the application was aborted).
     */
    private void runProcedure(Application application) {
        List<Application> queue = Collections.singletonList(application);
        ApplicationState state = ApplicationState.FINISHED;
        try {
            Notifier notifier = ServiceManagerFactory.getInstance().getServiceManager().getService(Notifier.class);
            notifier.pushNotification(PushNotificationType.APPLICATION, new ApplicationNotification(
                    ApplicationNotification.EventType.APPLICATION_STARTED, application, queue, ApplicationState.REQUESTED_START));
            try {
                URI document = ServiceManagerFactory.getInstance().getServiceManager().getService(ResourceService.class)
                        .requestResource(new ResourceKey(application.getResourceType(), application.getResourceUid()));
                new OtxProcedure(new File(document)).main();
            } catch (Exception e) {
                LOG.error("Procedure of {} failed", application.getProcUid(), e);
                state = ApplicationState.ERROR;
            }
            synchronized (this) {
                if (procedures.remove(application.getProcUid()) == null) {
                    state = ApplicationState.ABORTED;
                }
                running.remove(application.getProcUid());
                contexts.remove(application.getProcUid());
                if (application.equals(batonHolder)) {
                    batonHolder = null;
                    batonListener = null;
                }
            }
            LOG.info("Application {} ended: {}", application.getProcUid(), state);
            notifier.pushNotification(PushNotificationType.APPLICATION_BATON,
                    new ApplicationBatonNotification(application, ApplicationBatonState.RELEASED));
            notifier.pushNotification(PushNotificationType.APPLICATION, new ApplicationNotification(
                    ApplicationNotification.EventType.APPLICATION_STOPPED, application, queue, state));
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException e) {
            LOG.error("No notifier for the procedure of {}", application.getProcUid(), e);
        }
    }

    @Override
    public synchronized void abortApplication(Application application, String comment) throws AbortFailedException {
        if (application == null || running.remove(application.getProcUid()) == null) {
            throw new AbortFailedException("Application is not running: " + application);
        }
        contexts.remove(application.getProcUid());
        Thread procedure = procedures.remove(application.getProcUid());
        if (procedure != null) {
            procedure.interrupt();
        }
        if (application.equals(batonHolder)) {
            batonHolder = null;
            batonListener = null;
        }
        LOG.info("Application {} aborted{}", application.getProcUid(), comment == null ? "" : ": " + comment);
    }

    @Override
    public synchronized List<Application> getRunningApplications() {
        return new ArrayList<Application>(running.values());
    }

    @Override
    public synchronized boolean checkRunningApplications() {
        return !running.isEmpty();
    }

    @Override
    public synchronized boolean checkAnyApplicationActive() {
        return batonHolder != null;
    }

    @Override
    public synchronized ApplicationContext getApplicationContext(String procUid) {
        return contexts.get(procUid);
    }

    /**
     * The baton is taken when it is free, already held by the application, or let go by its holder.
     */
    @Override
    public synchronized boolean acquireApplicationBaton(Application application, boolean exclusiveResource,
            ApplicationBatonListener listener) throws ApplicationBatonException {
        if (application == null) {
            throw new ApplicationBatonException("No application to give the baton to");
        }
        if (batonHolder != null && !batonHolder.equals(application)
                && (batonListener == null || !batonListener.acquireApplicationBaton())) {
            LOG.info("Baton kept by {}, refused to {}", batonHolder.getProcUid(), application.getProcUid());
            return false;
        }
        batonHolder = application;
        batonListener = listener;
        LOG.info("Baton acquired by {}{}", application.getProcUid(), exclusiveResource ? " (exclusive)" : "");
        return true;
    }

    @Override
    public synchronized void releaseApplicationBaton(Application application) throws ApplicationBatonException {
        if (batonHolder == null || !batonHolder.equals(application)) {
            throw new ApplicationBatonException("Application does not hold the baton: " + application);
        }
        batonHolder = null;
        batonListener = null;
        LOG.info("Baton released by {}", application.getProcUid());
    }

    @Override
    public synchronized BatonOwner getBatonOwner() {
        return batonHolder == null ? null : new BatonOwner(batonHolder.getTitle(), batonHolder);
    }

    @Override
    public boolean acquireMetaBaton() {
        return true;
    }

    @Override
    public void releaseMetaBaton() {
        // No other program shares the vehicle connection, so there is nobody to hand it to.
    }

    /**
     * Aborts every running OTX application.
     */
    @Override
    public synchronized void abortApplicationQueue() throws ApplicationServiceException {
        for (Application application : getRunningApplications()) {
            if (application.isOtx()) {
                try {
                    abortApplication(application, null);
                } catch (AbortFailedException e) {
                    throw new ApplicationServiceException("Could not abort " + application.getProcUid(), e);
                }
            }
        }
    }

    /**
     * Applications start one at a time here, so no queue waits to go on.
     */
    @Override
    public void resumeApplicationQueue() throws ApplicationServiceException {
        throw new ApplicationServiceException("No application queue to resume");
    }

    /**
     * Applications start one at a time here, so no queued application failed.
     */
    @Override
    public void retryLastFailedApplicationInQueue() throws ApplicationServiceException {
        throw new ApplicationServiceException("No failed application in a queue");
    }

    @Override
    public Client getApplicationClient() {
        return client;
    }

    @Override
    public void setApplicationClient(Client client) {
        this.client = client;
    }
}
