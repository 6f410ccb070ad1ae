package com.melbevan.otx.services.session;

import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

import java.net.URI;

/**
 * Session service: the receiver of the session commands.
 */
public interface SessionService {

    /**
     * Stores the event with the session.
     */
    void storeEvent(Event event) throws SessionException;

    /**
     * @return the content of the auxiliary data with the id
     */
    byte[] downloadAuxiliaryData(AuxiliaryDataType type, String id) throws AuxiliaryServiceException;

    /**
     * Keeps the content of the file with the session as auxiliary data with the id, replacing any
     * kept before.
     */
    void sendAuxiliaryData(URI file, AuxiliaryDataType type, String id) throws AuxiliaryServiceException;

    /**
     * Keeps the content with the session as auxiliary data with the id, replacing any kept before.
     */
    void storeAuxiliaryData(AuxiliaryDataType type, String id, byte[] content) throws AuxiliaryServiceException;

    /**
     * Deletes the auxiliary data with the id.
     */
    void deleteAuxiliaryData(AuxiliaryDataType type, String id) throws AuxiliaryServiceException;

    /**
     * Stores a block of log text with the session.
     */
    void saveLog(String log);

    /** The sessions recorded for the vehicle, newest first; a null user filter means every user. */
    java.util.List<SessionKey> getSessionKeys(String vin, String userFilter) throws SessionException;

    /** The events of the session, oldest first; a null user filter means every user. */
    java.util.List<Event> retrieveEvents(SessionKey key, String userFilter) throws SessionException;

    /** Whether the vehicle's modules have not been read yet in this run of the program. */
    boolean isNetworkTestRequired(String vin);

    /** Whether no network test of the vehicle is on record at all. */
    boolean isFullNetworkTestRequired(String vin);
}
