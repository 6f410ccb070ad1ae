package com.melbevan.dsp.domain.selftest.service;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.otx.command.invoker.CommandInvoker;

import java.util.Map;

/**
 * The DTC service of the self test: the diagnostic services plus the OBD fuel trim support data
 * its freeze frames gathered.
 */
public interface RetrieveDTCService extends ServiceProcessor {

    /** The shared service; see {@link ServiceProcessorImpl#getSingleton(CommandInvoker)}. */
    static RetrieveDTCService getSingleton(CommandInvoker commandInvoker) {
        return ServiceProcessorImpl.getSingleton(commandInvoker);
    }

    /**
     * What the OBD freeze frames told about fuel trim data byte B: "PID_00" (PIDs 01-20 supported
     * bits), "PID_1D" (oxygen sensor locations) and "PID_1D_NumofECUsRES" (modules that answered
     * PID 1D).
     */
    Map<String, Integer> getFuelTrimDatabyteBpidData();
}
