package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.datalogger.livedisplay.FeedbackConfigurationData;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.List;

/**
 * Interface for a receiver to use to receive the data that is sent in a FeedbackConfigDataCommand object
 */
public interface FeedbackConfigDataCommandReceiver
{
    /**
     * method for implementor to use to receiver the feedback data from a FeedbackConfigDataCommand
     * @param data FeedbackConfigurationData(Header and the data records) representing all the live display data
     * @return null
     */
    @SuppressWarnings("UnusedReturnValue")
    Void feedbackConfigData(FeedbackConfigurationData data);


    /**
     * method for implementor to use to receiver the feedback data from a FeedbackConfigDataCommand
     * @param hmiSigs List of {@link com.melbevan.fdt.hmi.tools.common.HmiSignal HmiSignal} representing the live data
     * @return null
     */
    @SuppressWarnings("UnusedReturnValue")
    Void feedbackLiveData(List<HmiSignal> hmiSigs);
}
