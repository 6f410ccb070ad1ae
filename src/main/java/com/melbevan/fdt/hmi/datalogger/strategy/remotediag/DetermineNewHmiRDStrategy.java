package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class of {@link DetermineNewHmiRDStrategy }.
 */
public class DetermineNewHmiRDStrategy extends AbstractHmiDataLoggerExecStrategy {
    
    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(DetermineNewHmiRDStrategy.class);   
    
    /** The data logger execute strategy. */
    private static IDataLoggerNewHmiExecStrategy dataLoggerExecuteStrategy;
    
    /** The cfr execute strategy. */
    private static IDataLoggerNewHmiExecStrategy cfrExecuteStrategy;

    /** The cfr upload execute strategy. */
    private static IDataLoggerNewHmiExecStrategy cfrUploadExecuteStrategy;
    
    /** The is cfr running. */
    private static boolean isCFRRunning = false;
    
    /** The is dl running. */
    private static boolean isDLRunning = false;
    
    /** The is cfr upload. */
    private static boolean isCfrUpload = false;   
       
    
    /** 
     * Method getStrategy
     *@param isCFRMode the is CFR mode
     * @return the strategy
     */
    public static synchronized IDataLoggerNewHmiExecStrategy getStrategy(boolean isCFRMode) {
    	// Creation runs whenever the requested mode has no strategy yet. The other mode's
    	// field is left as it stands.
    	if ((isCFRMode ? getCfrExecuteStrategy() : dataLoggerExecuteStrategy) == null) {
    		createStrategy(isCFRMode);
    	}
    	// The CFR slot follows this class's own upload flag, which is set separately from the one
    	// in DetermineHmiRDStrategy.
    	return isCFRMode ? getCfrExecuteStrategy() : dataLoggerExecuteStrategy;
    }
    
    /**
     * Gets the cfr execute strategy.
     *
     * @return the cfr execute strategy
     */
    private static IDataLoggerNewHmiExecStrategy getCfrExecuteStrategy() {
        return isCfrUpload ? cfrUploadExecuteStrategy : cfrExecuteStrategy;
    }
    
    /**
     * Create strategy.
     *
     * @param isCFRMode the is CFR mode
     */
    public static synchronized void createStrategy(boolean isCFRMode) {
        // DetermineHmiRDStrategy.createStrategy calls this on every creation, so both classes mark
        // running and replace strategies in step.
        if (isCFRMode) {
            setCFRRunning(true);
            boolean isRemoteDiag = RemoteDiagManager.isRemoteDiag();
            setCFRStrategy(isRemoteDiag);
        } else {
            // DL running is set here without checking the running applications, unlike in
            // DetermineHmiRDStrategy.
            setDLRunning(true);
            if (RemoteDiagManager.isRemoteDiag()) {    //Remote Diag
                dataLoggerExecuteStrategy = new RemoteDiagNewHmiDLExecStrategy();
            } else {   //In Person
                dataLoggerExecuteStrategy = new InPersonNewHmiDLExecStrategy();
            }
        }
    }

    /**
     * Sets the CFR strategy.
     *
     * @param isRemoteDiag the is remote diag
     */
    private static synchronized void setCFRStrategy(boolean isRemoteDiag) {
        // The upload flag picks the one CFR slot written per call.
        if (isRemoteDiag) {
            if (!isCfrUpload) {
                cfrExecuteStrategy = new RemoteDiagNewHmiDLExecStrategy(); 
            } else {
                cfrUploadExecuteStrategy = new RemoteDiagNewHmiDLExecStrategy();
            }
        }
        // inPerson
        else {  
            if (!isCfrUpload) {
                cfrExecuteStrategy = new InPersonNewHmiDLExecStrategy();
            } else {
                cfrUploadExecuteStrategy = new InPersonNewHmiDLExecStrategy();             
            }
        }
    }

    /**
     * Sets the CFR running.
     *
     * @param isCFR the new CFR running
     */
    public static void setCFRRunning(boolean isCFR) {
        isCFRRunning = isCFR;
    }

    /**
     * Sets the DL running.
     *
     * @param isDL the new DL running
     */
    public static void setDLRunning(boolean isDL) {
        isDLRunning = isDL;
    }

    /**
     * Checks if is CFR running.
     *
     * @return true, if is CFR running
     */
    public static boolean isCFRRunning() {
        return isCFRRunning;
    }

    /**
     * Sets the cfr flag.
     *
     * @param isCfrUpload the new cfr flag
     */
    public static void setCfrFlag(boolean isCfrUpload) {   
        DetermineNewHmiRDStrategy.isCfrUpload = isCfrUpload;
    }

    /**
     * Checks if is DL running.
     *
     * @return true, if is DL running
     */
    public static boolean isDLRunning() {
        return isDLRunning;
    }

    /**
     * Reset data logger execute strategy.
     *
     * @param cfrRunning the cfr running
     */
    public static synchronized void resetDataLoggerExecuteStrategy(boolean cfrRunning) {
        if (cfrRunning) {
            // Clearing the upload slot also resets the upload flag, so a following CFR reset
            // clears the normal slot.
            if (isCfrUpload) {
                cfrUploadExecuteStrategy = null;
                setCfrFlag(false);
            } else {
                cfrExecuteStrategy = null;
            }
            // CFR running is cleared only once both CFR slots are empty.
            if (cfrExecuteStrategy == null && cfrUploadExecuteStrategy == null) {
                setCFRRunning(false);
            }
        } else {
            dataLoggerExecuteStrategy = null;
            setDLRunning(false);
        }       
    }     
   

}
