package com.melbevan.fdt.hmi.core.commands;

/**
 * Provides an interface for notifying executor if update has completed/failed.
 */
public interface VcmiiUpdateOperationListener {

    /**
     * Called if updating VCMII has started.
     * 
     * @param serialNumber
     *            Serial Number of target VCMII.
     * @param totalSteps
     *            Total steps required for updating VCMII.
     * @param currentStep
     *            current step for updating VCMII.
     * @param progress
     *            progress of current step.
     */
    void onUpdateStarted(String serialNumber, int totalSteps, int currentStep, int progress);

    /**
     * Called if updating VCMII has successfully completed.
     * 
     * @param serialNumber
     *            Serial Number of target VCMII that updated.
     */
    void onUpdateCompleted(String serialNumber);

    /**
     * Called if updating VCMII failed.
     * 
     * @param serialNumber
     *            Serial Number of target VCMII that failed to update.
     */
    void onUpdateFailed(String serialNumber);

    /**
     * Called if updating VCMII aborted.
     * 
     * @param reason
     *            Reason of VCMII update abortion.
     */
    void onUpdateAborted(AbortReason reason);

    /**
     * Called during update of VCMII.
     * 
     * @param serialNumber
     *            Serial Number of target VCMII that updated.
     * @param currentStep
     *            current step for updating VCMII.
     * @param totalSteps
     *            Total steps required for updating VCMII.
     * @param progress
     *            progress of current step.
     */
    void onUpdateProgress(String serialNumber, int currentStep, int totalSteps, int progress);

    /**
     * reason for abortion of VCMII update.
     */
    enum AbortReason {

        /**
         * Canceled i.e. user requested cancel.
         */
        CANCELLED,

        /**
         * Device Canceled.
         */
        SELECT_DEVICE
    }

}
