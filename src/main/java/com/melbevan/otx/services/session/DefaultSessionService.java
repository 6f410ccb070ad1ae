package com.melbevan.otx.services.session;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.rest.client.RestClient;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link SessionService}: a client of the session service of the dealer back end (FORD_FDSP_LOCATION).
 */
public class DefaultSessionService implements SessionService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultSessionService.class);

    private final RestClient backEnd = new RestClient(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION));

    /**
     * Posts the event to the session service of the dealer back end; a network test event also
     * marks its vehicle as tested in this run.
     */
    @Override
    public void storeEvent(Event event) throws SessionException {
        try {
            if (NETWORK_TEST_EVENT.equals(event.getType()) && event.getVin() != null) {
                networkTestedVins.add(event.getVin());
            }
            backEnd.post("/session/events", event);
        } catch (IOException e) {
            throw new SessionException("Unable to store the session event", e);
        }
    }

    /**
     * Gets the auxiliary data from the session service of the dealer back end.
     */
    @Override
    public byte[] downloadAuxiliaryData(AuxiliaryDataType type, String id) throws AuxiliaryServiceException {
        try {
            return backEnd.get(auxiliaryPath(type, id));
        } catch (IOException e) {
            throw new AuxiliaryServiceException("Unable to download auxiliary data " + id, e);
        }
    }

    /**
     * Puts the file's content to the session service of the dealer back end.
     */
    @Override
    public void sendAuxiliaryData(URI file, AuxiliaryDataType type, String id)
            throws AuxiliaryServiceException {
        try {
            storeAuxiliaryData(type, id, Files.readAllBytes(Paths.get(file)));
        } catch (IOException e) {
            throw new AuxiliaryServiceException("Unable to read auxiliary data " + id, e);
        }
    }

    /**
     * Puts the content to the session service of the dealer back end.
     */
    @Override
    public void storeAuxiliaryData(AuxiliaryDataType type, String id, byte[] content) throws AuxiliaryServiceException {
        try {
            backEnd.put(auxiliaryPath(type, id), content);
        } catch (IOException e) {
            throw new AuxiliaryServiceException("Unable to store auxiliary data " + id, e);
        }
    }

    /**
     * Deletes the auxiliary data from the session service of the dealer back end.
     */
    @Override
    public void deleteAuxiliaryData(AuxiliaryDataType type, String id) throws AuxiliaryServiceException {
        try {
            backEnd.delete(auxiliaryPath(type, id));
        } catch (IOException e) {
            throw new AuxiliaryServiceException("Unable to delete auxiliary data " + id, e);
        }
    }

    private static String auxiliaryPath(AuxiliaryDataType type, String id) throws IOException {
        return "/session/auxiliary/" + type + "/" + URLEncoder.encode(id, "UTF-8");
    }

    /**
     * Posts the log text to the session service of the dealer back end; a failure is only logged.
     */
    @Override
    public void saveLog(String log) {
        try {
            backEnd.post("/session/logs", Collections.singletonMap("log", log));
        } catch (IOException e) {
            LOG.error("Unable to save the session log", e);
        }
    }

    /** The event type recorded when a vehicle's modules have been read. */
    public static final String NETWORK_TEST_EVENT = "NETWORK_TEST";

    /** The VINs whose modules were read in this run of the program. */
    private final Set<String> networkTestedVins = ConcurrentHashMap.newKeySet();

    /**
     * The sessions of the vehicle, grouped from the events the back end holds for it.
     */
    @Override
    public List<SessionKey> getSessionKeys(String vin, String userFilter) throws SessionException {
        TreeSet<Date> dates = new TreeSet<>(Collections.reverseOrder());
        for (Event event : vehicleEvents(vin, userFilter)) {
            dates.add(sessionDateOf(event));
        }
        List<SessionKey> keys = new ArrayList<>();
        for (Date date : dates) {
            keys.add(new SessionKey(vin, date));
        }
        return keys;
    }

    @Override
    public List<Event> retrieveEvents(SessionKey key, String userFilter) throws SessionException {
        List<Event> events = new ArrayList<>();
        for (Event event : vehicleEvents(key.getVin(), userFilter)) {
            if (sessionDateOf(event).equals(key.getCreationDate())) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing(e -> e.getTimestamp() == null ? 0L
                : e.getTimestamp().toGregorianCalendar().getTimeInMillis()));
        return events;
    }

    @Override
    public boolean isNetworkTestRequired(String vin) {
        return !networkTestedVins.contains(vin);
    }

    /**
     * True unless the back end holds a network test event of the vehicle; also true when the back
     * end cannot be asked.
     */
    @Override
    public boolean isFullNetworkTestRequired(String vin) {
        try {
            for (Event event : vehicleEvents(vin, null)) {
                if (NETWORK_TEST_EVENT.equals(event.getType())) {
                    return false;
                }
            }
        } catch (SessionException e) {
            LOG.warn("Network test record of {} not available", vin, e);
        }
        return true;
    }

    /** Every event the back end holds for the VIN, of one user when the filter is not null. */
    private List<Event> vehicleEvents(String vin, String userFilter) throws SessionException {
        List<Event> events;
        try {
            events = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(backEnd.get("/session/events"),
                            new TypeReference<List<Event>>() { });
        } catch (IOException e) {
            throw new SessionException("Unable to retrieve the session events", e);
        }
        List<Event> selected = new ArrayList<>();
        for (Event event : events) {
            if (vin != null && vin.equalsIgnoreCase(event.getVin())
                    && (userFilter == null || userFilter.equals(event.getUser()))) {
                selected.add(event);
            }
        }
        return selected;
    }

    private static Date sessionDateOf(Event event) {
        if (event.getSessionDate() != null) {
            return event.getSessionDate();
        }
        return event.getTimestamp() == null ? new Date(0) : event.getTimestamp().toGregorianCalendar().getTime();
    }
}
