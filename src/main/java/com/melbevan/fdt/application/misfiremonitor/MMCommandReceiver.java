/*
 * Handles comms requests from the HMI for Misfire Monitor by acting on the shared CommsServices
 * object, which the constructor also casts to MisfireMonitorImpl when it is one. showPopup checks
 * the vehicle cable and then either records a cancel or refreshes. Pause, restart and resume drive
 * the implementation's comms session. Restart, retry, a lost session and a comms failure during
 * resume all lead to refresh, which flags a retry and closes the live results display. resetComms
 * and saveLastException pass through to the complex tool application.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MMCommsCommandReceiver;
import com.melbevan.otx.services.vci.exception.VCIException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is Command Receiver doing the final processing to comms commands/requests send by HMI.
 *
 */
public class MMCommandReceiver implements MMCommsCommandReceiver {

    /** The comms services. */
    private final CommsServices commsServices;

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(MMCommandReceiver.class);

    /**
     * Set only when the services object passed in is a MisfireMonitorImpl, and null otherwise; the
     * session methods below use it directly.
     */
    private MisfireMonitorImpl misfireMonitorImpl;

    /**
     * Constructor
     * 
     * @param commsServices
     */
    public MMCommandReceiver(CommsServices commsServices) {
        this.commsServices = commsServices;
        if (commsServices instanceof MisfireMonitorImpl) {
            this.misfireMonitorImpl = (MisfireMonitorImpl) commsServices;
        }
    }

    /**
     * Show Popup
     */
    @Override
    public boolean showPopup() {
        if (commsServices != null) {
            HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
            if (hmiComplexApp != null) {
                commsServices.checkVehicleCableConnection();
                // After the cable check, a CANCEL response marks USB as disconnected, and the loop
                // then spins, logging at debug, for as long as checkComplexToolApplication returns
                // true. Any other response is logged as a retry and triggers refresh.
                if (commsServices.getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
                    misfireMonitorImpl.setUsbConnected(false);
                    AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "User Selected CANCEL Button");
                    while (commsServices.checkComplexToolApplication()) {
                        LOG.debug("frozen display");
                    }
                } else {
                    AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "User Selected RETRY Button");
                    refresh();
                }
            }
        }
        // Returns false on every path.
        return false;
    }

    /**
     * Refresh
     */
    private void refresh() {
        if (commsServices instanceof MisfireMonitorImpl) {
            HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
            assert commsServices instanceof MisfireMonitorImpl:commsServices.getClass();
            MisfireMonitorImpl misfireMonitorImpl = (MisfireMonitorImpl) commsServices;
            ResultsDisplay resultDisplay = misfireMonitorImpl.getSystemSelect().getResultsDisplay();
            misfireMonitorImpl.setRetry(true);
            // A live-display refresh is requested only when the application's cancel status is
            // false, while retry and USB-connected are set either way. An existing results display
            // is then stopped, which interrupts and joins its thread, before its screen is closed.
            misfireMonitorImpl.setRefreshLD(!hmiComplexApp.getCancelStatus());
            misfireMonitorImpl.setUsbConnected(true);
            if (resultDisplay != null) {
                resultDisplay.stop();
                MisfireMonitorApplicationView.closeLiveDisplay(resultDisplay.getCurrentScreen());
            }
        }
    }

    /**
     * Reset Comms
     */
    @Override
    public void resetComms() {
        HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
        // The connection is reset only when the last saved exception is a VCIException; any other
        // exception, or none, leaves the connection as it is.
        if (hmiComplexApp != null && hmiComplexApp.getLastException() instanceof VCIException) {
            commsServices.resetCommsConnection();
        }
    }

    @Override
    public void saveLastException(Exception e) {
        HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
        if (hmiComplexApp != null) {
            hmiComplexApp.saveLastException(e);
        }
    }

    @Override
    public void pauseMisfire() {
        LOG.info("Pause Misfire");
        AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "Misfire Monitor : Pause Misfire.");
        misfireMonitorImpl.pauseCommsSession();
    }

    @Override
    public void restartMisfire() {
        // The session is stopped before refresh runs.
        misfireMonitorImpl.stopCommsSession();
        refresh();
    }

    @Override
    public void resumeMisfire() {
        try {
            // When resume is allowed, the display tab is handled directly. Otherwise the
            // diagnostic session is read: on failure the session is stopped and refreshed, and on
            // success RPM is read, the signal delay count is reset to zero and a new comms session
            // is started.
            if (Boolean.TRUE.equals(misfireMonitorImpl.getResumeAllowed())) {
                misfireMonitorImpl.handleMisfireMonitorDisplayTab();
            } else {
                if (!misfireMonitorImpl.readDiagSession(53504)) {
                    LOG.info("Lost session refresh");
                    AuthorLogUtil.createAuthorLogInfo(misfireMonitorImpl.getApplication(), "Lost session refresh.");
                    misfireMonitorImpl.stopCommsSession();
                    refresh();
                } else {
                    misfireMonitorImpl.readRPM();
                    misfireMonitorImpl.getSystemSelect().getProcessMMSignals().setDelayCount(0);
                    misfireMonitorImpl.startCommsSession();
                }
            }
        } catch (FdtCommsException e) {
            LOG.info("horay");
            refresh();
        }
    }
}
