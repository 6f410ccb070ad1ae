package com.melbevan.fdt.hmi.datalogger.parameterselect;

/**
 * Interface specific for the ParameterSelectScreen that notifies the ParameterSelectScreen upon parameter view change and selection confirmation.
 */
public interface ParameterSelectScreenListener {
    /**
     * Method will be called upon parameter selection change
     */
    void parameterSelectionChanged(ParameterSelectScreenEvent parameterSelectScreenEvent);

    /**
     * Method will be called upon parameter selection confirmation
     */
    void parameterSelectionConfirmed(ParameterSelectScreenEvent parameterSelectScreenEvent);

    /**
     * Method will be called upon Send to CFR
     */
    void parameterSelectionSendToCfr(ParameterSelectScreenEvent parameterSelectScreenEvent);

    /**
     * Method will return to the launch control screen.
     */
    void goBack(ParameterSelectScreenEvent parameterSelectScreenEvent);

}
