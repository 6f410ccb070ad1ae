package com.melbevan.otx.services.application;

import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.baton.ApplicationBatonListener;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationContext;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.Client;
import java.util.List;

/**
 * Application service: the receiver of the application commands. It runs applications and hands the application baton, which grants the use of the vehicle connection, to one application at a time.
 */
public interface ApplicationService {

    /**
     * Starts the application.
     */
    void startApplication(Application application);

    /**
     * Aborts a running application.
     *
     * @param comment the user's comment on the abort, or null
     */
    void abortApplication(Application application, String comment) throws AbortFailedException;

    List<Application> getRunningApplications();

    /**
     * @return true when any application is running
     */
    boolean checkRunningApplications();

    /**
     * @return true when any application holds the application baton
     */
    boolean checkAnyApplicationActive();

    /**
     * @return how the running application with the procedure uid was started, or null when it is not running
     */
    ApplicationContext getApplicationContext(String procUid);

    /**
     * Gives the application baton to the application. The current holder is asked through its listener to let
     * the baton go.
     *
     * @param exclusiveResource true when the application needs the vehicle resources for itself alone
     * @return true when the application holds the baton
     */
    boolean acquireApplicationBaton(Application application, boolean exclusiveResource, ApplicationBatonListener listener)
            throws ApplicationBatonException;

    void releaseApplicationBaton(Application application) throws ApplicationBatonException;

    /**
     * @return the holder of the baton, or null when nobody holds it
     */
    BatonOwner getBatonOwner();

    /**
     * Takes the meta baton, which keeps other programs sharing the vehicle connection from taking the baton.
     *
     * @return true when this program holds the meta baton
     */
    boolean acquireMetaBaton();

    void releaseMetaBaton();

    /**
     * Aborts every application of the running application queue.
     */
    void abortApplicationQueue() throws ApplicationServiceException;

    /**
     * Goes on with the next application of the queue after one failed.
     */
    void resumeApplicationQueue() throws ApplicationServiceException;

    /**
     * Runs the application of the queue that failed last once more.
     */
    void retryLastFailedApplicationInQueue() throws ApplicationServiceException;

    /** The client program the applications run in. */
    Client getApplicationClient();

    void setApplicationClient(Client client);
}
