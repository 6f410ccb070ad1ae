package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperModuleController {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(SuperModuleController.class);

    private int nodeAddr;
    private HashMap<Integer, SuperDidController> didControllerMap;
    private ModuleController moduleController = null;
    private boolean inExtendedSession = false;
    private boolean singleRate;
    private static final String DATALOGGER_ALGORITHM = "DATALOGGER_ALGORITHM";
    /**
     * Holds the last failure from any request. It is overwritten by each new failure and never
     * cleared on success.
     */
    private NRCodeOrError nrcOrError;
    protected NetworkType networkType;

    /**
     * Constructor
     *
     * @param nodeAddr address of the module
     * @param moduleController controller used to talk to the module
     * @param singleRate true if the module is not on a rapidRate network
     */
    public SuperModuleController(final int nodeAddr,
            final ModuleController moduleController, final boolean singleRate) {
        // This constructor leaves networkType null until setNetworkType is called.
        this.nodeAddr = nodeAddr;
        this.moduleController = moduleController;
        this.didControllerMap =
                new HashMap<Integer, SuperDidController>();
        this.singleRate = singleRate;
    }

    /**
     * Constructor
     *
     * @param nodeAddr address of the module
     * @param networkType network the module is on
     * @param moduleController controller used to talk to the module
     * @param singleRate true if the module is not on a rapidRate network
     */
    public SuperModuleController(final int nodeAddr,
            final NetworkType networkType, final ModuleController moduleController,
            final boolean singleRate) {
        this.nodeAddr = nodeAddr;
        this.networkType = networkType;
        this.moduleController = moduleController;
        this.didControllerMap =
                new HashMap<Integer, SuperDidController>();
        this.singleRate = singleRate;
    }

    public void setExtendedSession(final boolean inExtendedSession) {
        this.inExtendedSession = inExtendedSession;
    }

    public int getNodeAddress() {
        return this.nodeAddr;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * Returns the live cache itself, the same map as getDidControllerMap, so changes made by
     * callers affect later lookups.
     */
    public HashMap<Integer, SuperDidController> getDidMap() {
        return this.didControllerMap;
    }

    public ModuleController getModuleController() {
        return this.moduleController;
    }

    public boolean isSessionExtended() {
        return this.inExtendedSession;
    }

    public SuperDidController getDidController(
            final Signal signal) {
        SuperDidController newSuperDC = null;
        // Only successful creations are cached, so after a failure the next request for this
        // signal tries createDidController again.
        if (this.didControllerMap
                .containsKey(signal.getName())) {
            newSuperDC = this.didControllerMap.get(signal
                    .getName());
        } else {
            // This is the first request for this datalogger,
            // so we need a new DidController from the ModuleController
            DidController didController;
            try {
                didController =
                        this.moduleController.createDidController(signal
                                .getName());
                newSuperDC = new SuperDidController(didController);
                newSuperDC
                        .setParameter(CommonParamUtils.getSignalParameter(signal,
                                DATALOGGER_ALGORITHM));

                // cache the controller for later requests of this signal
                this.didControllerMap.put(signal.getName(), newSuperDC);
            } catch (FdtCommsException e) {
                LOG.info(e + ":Failed to create DidController for DID:"
                        + signal.getName());
                // Records the failure for getNrcOrError; callers get null and must check it before
                // use.
                nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
                return null;
            }
        }

        return newSuperDC;

    }

    public HashMap<Integer, SuperDidController> getDidControllerMap() {
        return this.didControllerMap;
    }

    /**
     * Sends a securityAccess request to a module.
     *
     * If the request fails with a code that calls for a new diagnostic
     * session, the session is re-entered and the request is sent once more.
     *
     * @return true if security access request succeeds, false otherwise
     */
    public boolean sendSecurityAccess() {
        try {
            getModuleController().requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException e) {
            LOG.info(e.getMessage() + ":Security Request failed for module: "
                    + getNodeAddress());
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            LOG.info("Error code ->" + nrcOrError.getNegResCode());
            LOG.error("sendSecurityAccess failed", e);

            if (retryDiagnosticSessionOnFail(nrcOrError.getNegResCode())) {
                // The second attempt uses the no-retry variant so a repeated failure cannot loop
                // back into another session change.
                return sendSecurityAccessNoRetry();
            }

            return false;
        }

        return true;
    }

    /**
     * Sends a securityAccess request to a module without retry
     *
     * @return true if security access request succeeds, false otherwise
     */
    public boolean sendSecurityAccessNoRetry() {
        try {
            getModuleController().requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException e) {
            LOG.info(e.getMessage() + ":Security Request failed for module: "
                    + getNodeAddress());
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            LOG.info("Error code ->" + nrcOrError.getNegResCode());
            LOG.error("sendSecurityAccessNoRetry failed", e);
            return false;
        }

        return true;
    }

    /**
     * Retries diagnostic session for the error codes defined in the method
     *
     * @param errorCode negative response code of the failed request
     * @return true if the diagnostic session was entered again, false otherwise
     */
    public boolean retryDiagnosticSessionOnFail(final int errorCode) {

        // Only this one code triggers a session re-entry; every other code returns false without
        // contacting the module.
        switch (errorCode) {
        case 0x7f:
            // Clearing the flag first is required: enterDiagnosticSession returns early while the
            // flag is set, so without this no session request would be sent.
            setExtendedSession(false);
            return enterDiagnosticSession();
        default:
            return false;
        }

    }

    /**
     * Put module in diagnostic session if it hasn't already
     * and not a rapidRate network
     * @return true means success, false means fail
     */
    public boolean enterDiagnosticSession() {
        boolean retval = false;

        // Modules that are not single rate are never sent a session request, and callers are told
        // it succeeded.
        if (isSessionExtended() || !this.singleRate) {
            return true;
        }

        try {
            getModuleController().enterDiagnosticSession(
                    SessionName.EXTENDED, false);
            // The flag is set only after the module accepts, so a failed attempt will be retried
            // on the next call.
            setExtendedSession(true);
            retval = true;

        } catch (FdtCommsException e) {
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            if (e instanceof NegativeResponsesException) {
                // module refused the session change
                SimplePopup fdtPopup = new SimplePopup("negative.response",
                        new String[] { "vehicle.module.does.not.allow" },
                        "fdt.close", false);
                // This blocks until the user closes the popup, so a refused session change stops
                // the calling thread.
                fdtPopup.doModal();
            }
            LOG.info(e
                    + "Non-RapidRate Module failed to enter Extended Diagnostic Session...");
        }
        return retval;
    }

    /**
     * Exit diagnostic session if it hasn't already
     *
     * @return true means success, false means fail
     */
    public boolean exitDiagnosticSession() {
        // The flag is cleared only when the switch to the default session succeeds. On failure it
        // stays set and nrcOrError is left unchanged.
        if (!isSessionExtended()) {
            return true;
        }

        boolean retval = false;

        try {
            getModuleController().enterDiagnosticSession(SessionName.DEFAULT,
                    false);
            setExtendedSession(false);
            retval = true;

        } catch (FdtCommsException e) {
            LOG.info(e
                    + "Non-RapidRate Module failed to enter DEFAULT Diagnostic Session...");
        }

        return retval;
    }

    public boolean isSingleRate() {
        return this.singleRate;
    }

    public NRCodeOrError getNrcOrError() {
        return nrcOrError;
    }

    public void setNrcOrError(NRCodeOrError nrcOrError) {
        this.nrcOrError = nrcOrError;
    }

}
