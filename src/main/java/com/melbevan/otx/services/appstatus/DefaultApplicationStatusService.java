package com.melbevan.otx.services.appstatus;

import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.otx.services.rest.client.RestClient;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.service.application.model.ApplicationStatus;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link ApplicationStatusService}: keeps each running application's stored status and submits statuses to the application status service of the dealer back end.
 */
public class DefaultApplicationStatusService implements ApplicationStatusService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultApplicationStatusService.class);

    private final RestClient backEnd = new RestClient(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION));
    private final Map<String, ApplicationStatus> stored = new ConcurrentHashMap<String, ApplicationStatus>();

    /**
     * Posts the status as JSON, with the application's uids and the comment, to the application status
     * service of the dealer back end named by FORD_FDSP_LOCATION.
     */
    @Override
    public void submitApplicationStatus(Application application, ApplicationStatus status, String comment)
            throws ApplicationStatusServiceException {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("procUid", application.getProcUid());
        body.put("appUid", application.getUid());
        body.put("comment", comment);
        body.put("status", status);
        try {
            backEnd.post("/application-status", body);
            LOG.info("Submitted status {} of {}", status.getState(), application.getProcUid());
        } catch (IOException e) {
            throw new ApplicationStatusServiceException("Unable to submit the application status", e);
        }
    }

    @Override
    public void storeApplicationStatus(Application application, ApplicationStatus status) {
        stored.put(application.getProcUid(), status);
    }

    @Override
    public ApplicationStatus getStoredApplicationStatus(Application application, boolean clear) {
        return clear ? stored.remove(application.getProcUid()) : stored.get(application.getProcUid());
    }
}
