package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class of {@link DetermineHmiRDStrategy }.
 */
public class DetermineHmiRDStrategy extends AbstractHmiDataLoggerExecStrategy {
    
    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(DetermineHmiRDStrategy.class);
      
    /** The is CFR running. */
    private static boolean isCFRRunning = false;
    
    /** The is DL running. */
    private static boolean isDLRunning = false;
    
    /** The is cfr upload. */
    private static boolean isCfrUpload = false;

    /** The data logger execute strategy. */
    private static IDataLoggerHmiExecStrategy dataLoggerExecuteStrategy;

    /** The data logger executehelper strategy. */
    private static IDataLoggerHmiExecStrategyHelper dataLoggerExecuteStrategyhelper;

    /** The cfr execute strategy helper. */
    private static IDataLoggerHmiExecStrategyHelper cfrExecuteStrategyHelper;

    /** The cfr upload execute strategy helper. */
    private static IDataLoggerHmiExecStrategyHelper cfrUploadExecuteStrategyHelper;

    /** The cfr execute strategy. */
    private static IDataLoggerHmiExecStrategy cfrExecuteStrategy;

    /** The cfr upload execute strategy. */
    private static IDataLoggerHmiExecStrategy cfrUploadExecuteStrategy;
    
    
    /** 
     * Method getStrategy
     *@param isCfrMode the is cfr mode
     * @return the strategy
     */
    public static synchronized IDataLoggerHmiExecStrategy getStrategy(boolean isCfrMode) {
        // Creation runs while no strategy exists for the requested mode and, in CFR mode, for the
        // slot selected by the upload flag.
        if (isCfrMode ? getCfrExecuteStrategy() == null : dataLoggerExecuteStrategy == null) {
            createStrategy(isCfrMode);
        }
        // The CFR slot is chosen by the upload flag at call time, so setCfrFlag must match the
        // slot that was filled.
        return isCfrMode ? getCfrExecuteStrategy() : dataLoggerExecuteStrategy;
    }

    /**
     * Gets the cfr execute strategy.
     *
     * @return the cfr execute strategy
     */
    private static IDataLoggerHmiExecStrategy getCfrExecuteStrategy() {

        return isCfrUpload ? cfrUploadExecuteStrategy : cfrExecuteStrategy;
    }
    
    /**
     * Method getStrategyHelper
     *@param isCfrMode the is cfr mode
     * @return the strategy helper
     */
    public static synchronized IDataLoggerHmiExecStrategyHelper getStrategyHelper(boolean isCfrMode) {
        // Like getStrategy, this check looks only at the requested mode, so a helper can be
        // created while the other mode already has a strategy.
        if (checkStrategyHelper(isCfrMode)) {
            createStrategy(isCfrMode);
        }
        return isCfrMode ? getCfrExecuteStrategyHelper() : dataLoggerExecuteStrategyhelper;
    }

    /**
     * Gets the cfr execute strategy helper.
     *
     * @return the cfr execute strategy helper
     */
    private static IDataLoggerHmiExecStrategyHelper getCfrExecuteStrategyHelper() {

        return isCfrUpload ? cfrUploadExecuteStrategyHelper : cfrExecuteStrategyHelper;

    }

    /**
     * Check strategy helper.
     *
     * @param isCfrMode the is cfr mode
     * @return true, if successful
     */
    private static boolean checkStrategyHelper(boolean isCfrMode) {

        // In CFR mode, creation runs when the helper of the slot selected by the upload flag is
        // null.
        return isCfrMode ? getCfrExecuteStrategyHelper() == null
                : dataLoggerExecuteStrategyhelper == null;
    }
    

    /**
     * Create strategy.
     *
     * @param isCFRMode the is CFR mode  
     */
    public static synchronized void createStrategy(boolean isCFRMode) {

        // Every call, in either mode, also builds the strategy in DetermineNewHmiRDStrategy. That
        // class keeps its own upload flag, so callers must set both flags.
        if (isCFRMode) {
            // CFR running is set before the strategy exists. The upload flag decides which CFR
            // slot gets filled.
            setCFRRunning(true);
            boolean isRemoteDiag = RemoteDiagManager.isRemoteDiag();
            setCFRStrategy(isRemoteDiag);
        } else {
            // Check the running application GUIDs via the GetRunningApplications command.
            List<Application> runningApplications = CommandUtil.invokeCommand(new GetRunningApplications());
            // A null or empty list leaves the DL running flag as it was. This path never sets it
            // to false.
            if (runningApplications != null && !runningApplications.isEmpty()) {
                for (Application app : runningApplications) {
                    // Any matching entry sets the flag. Repeated matches only set it again.
                    if ("G1823197".equals(app.getProcUid())) {
                        setDLRunning(true);
                    }
                }
            }
            // The strategy and its helper are replaced together, so both follow the same remote or
            // in-person choice.
            if (RemoteDiagManager.isRemoteDiag()) {    //Remote Diag
                dataLoggerExecuteStrategy = new RemoteDiagHmiDLExecStrategy();
                dataLoggerExecuteStrategyhelper = new RemoteDiagHmiDLExecStrategyHelper();
            } else {   //In Person
                dataLoggerExecuteStrategy = new InPersonHmiDLExecStrategy();
                dataLoggerExecuteStrategyhelper = new InPersonHmiDLExecStrategyHelper();
            }

        }
        //Create the New Implementation Strategy
        DetermineNewHmiRDStrategy.createStrategy(isCFRMode);
    }

    /**
     * Sets the CFR strategy.
     *
     * @param isRemoteDiag
     *            the is remote diag
     */
    private static synchronized void setCFRStrategy(boolean isRemoteDiag) {

        // Only one CFR slot is written per call, and the upload flag chooses which. setCfrFlag
        // must therefore run before createStrategy.
        if (isRemoteDiag) {
            if (!isCfrUpload) {
                cfrExecuteStrategy = new RemoteDiagHmiDLExecStrategy();
                cfrExecuteStrategyHelper = new RemoteDiagHmiDLExecStrategyHelper();
            } else {
                cfrUploadExecuteStrategy = new RemoteDiagHmiDLExecStrategy();
                cfrUploadExecuteStrategyHelper = new RemoteDiagHmiDLExecStrategyHelper();
            }
        }
        // inPerson
        else {  
            if (!isCfrUpload) {
                cfrExecuteStrategy = new InPersonHmiDLExecStrategy();
                cfrExecuteStrategyHelper = new InPersonHmiDLExecStrategyHelper();
            } else {
                cfrUploadExecuteStrategy = new InPersonHmiDLExecStrategy();
                cfrUploadExecuteStrategyHelper = new InPersonHmiDLExecStrategyHelper();
            }
        }
    }

    /**
     * Sets the cfr running.
     *
     * @param isCFR
     *            the new cfr running
     */
    public static void setCFRRunning(boolean isCFR) {

        isCFRRunning = isCFR;
    }

    /**
     * Sets the dl running.
     *
     * @param isDL
     *            the new dl running
     */
    public static void setDLRunning(boolean isDL) {
        isDLRunning = isDL;
    }

    /**
     * Checks if is cFR running.
     *
     * @return true, if is cFR running
     */
    public static boolean isCFRRunning() {

        return isCFRRunning;
    }

    /**
     * Sets the cfr flag.
     *
     * @param isCfrUpload
     *            the new cfr flag
     */
    public static void setCfrFlag(boolean isCfrUpload) {

        DetermineHmiRDStrategy.isCfrUpload = isCfrUpload;
    }

    /**
     * Checks if is dL running.
     *
     * @return true, if is dL running
     */
    public static boolean isDLRunning() {

        return isDLRunning;
    }

    /**
     * reset DataLogger ExecuteStrategy.
     *
     * @param cfrRunning
     *            the cfr running
     */
    public static synchronized void resetDataLoggerExecuteStrategy(boolean cfrRunning) {

        if (cfrRunning) {
            // When the upload flag is set, the upload slot is cleared and the flag is reset. A
            // later CFR reset then clears the normal slot.
            if (isCfrUpload) {
                cfrUploadExecuteStrategy = null;
                cfrUploadExecuteStrategyHelper = null;
                setCfrFlag(false);
            } else {
                cfrExecuteStrategy = null;
                cfrExecuteStrategyHelper = null;
            }
            // CFR running stays true while either CFR slot still holds a strategy.
            if (cfrExecuteStrategy == null && cfrUploadExecuteStrategy == null) {
                setCFRRunning(false);
            }
        } else {
            // The DL path clears the strategy, the helper and the running flag together, whatever
            // the CFR state.
            dataLoggerExecuteStrategy = null;
            dataLoggerExecuteStrategyhelper = null;
            setDLRunning(false);
        }
    } 

}
