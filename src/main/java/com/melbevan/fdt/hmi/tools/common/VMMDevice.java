/*
 * Builds a module for the VCMM with fixed names, then loads its signals once, during construction,
 * through the command invoker, and wraps each signal as an HMI signal owned by this device. The
 * PVT pressure and vacuum signals are removed unless the enable.dl.pvt property is non-zero. A
 * failed fetch is logged and leaves the list empty. When the failure's cause has an
 * MdxServiceException as its own cause, the data-missing flag is set for callers to read.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.api.complextool.command.GetVcmmSignals;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HMI module representing the VCMM device and its signals.
 */
public class VMMDevice extends HmiModule {

	private List<HmiSignal> vmmSignals = new ArrayList<>();
	private static final String VCMM_NAME = "VCMM";
	private static final String VCMM_SPEC = VCMM_NAME;
	private final Module module;
	private static final Logger LOG = LoggerFactory.getLogger(VMMDevice.class);
	private boolean isVcmmDataMissing = false;
	
	/**
     * Constructs the VCMM module and loads its signals.
     */
    public VMMDevice(Application application) {
    	// The id is read as hexadecimal, so "9999" gives 39321.
    	module = new Module(VCMM_NAME, VCMM_SPEC, "Vehicle Communication and Measurement Module",
                		VCMM_SPEC, Integer.parseInt("9999", 16), VCMM_SPEC, false);

    	module.setAcronym(VCMM_NAME);
    	setRuntimeModule(module);
    	setVMMSignals(application);
    }

    public String getTitle() {
		return module.getTitle();
	}

	@Override
	public List<HmiSignal> getHmiSignals() {
		return vmmSignals;
	}

	@SuppressWarnings("unchecked")
	public void setVMMSignals(Application application) {
		List<Signal> signalList = new ArrayList<>();
		 try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			// With no invoker the list stays empty, so no signals are added and the data-missing
			// flag stays false.
			if(commandInvoker!=null) {
				signalList = commandInvoker.invoke(new GetVcmmSignals(application));
			}
			
			// PVT signals are removed unless enabled by property
			boolean isPvtPressureEnable = PropertyManager.getIntProperty("enable.dl.pvt",0)!=0;
			if(!isPvtPressureEnable) {
				Iterator<Signal> iterator=signalList.iterator();
				boolean pvtPressureSigFound=false, pvtVacuumSigFound = false;
				
				// The loop stops once both ids have been seen, ignoring case. A repeat of one id
				// seen before the other is still removed, but any copy after both are found stays.
				while (iterator.hasNext() && (!pvtPressureSigFound || !pvtVacuumSigFound)) {
					Signal signal = iterator.next();
					if(signal.getSignalId().equalsIgnoreCase("PVT_Pressure")) {
						pvtPressureSigFound = true;
						iterator.remove();
					}else if (signal.getSignalId().equalsIgnoreCase("PVT_Vacuum")){
						pvtVacuumSigFound = true;
						iterator.remove();
					}
				}
			}
		 }catch (CommandInvokerException | ComplexToolException e) {
			LOG.error("GetVcmmSignals failed", e);
			// Only a cause two levels deep is checked; any other failure is only logged.
			if(e.getCause() != null && e.getCause().getCause() instanceof MdxServiceException) {
				isVcmmDataMissing = true;
			}
		}
		LOG.debug("VCMM Signals count : " + signalList.size());
		// This runs even after a failure and adds whatever list it has. Calling the public method
		// again appends to the existing signals rather than replacing them.
		addHMIModulesVMMSignal(application, signalList);
	}

	private void addHMIModulesVMMSignal(Application application, List<Signal> signalList) {
		for (Signal signal : signalList) {
			// A missing acronym is filled in on the signal's own module before wrapping, so every
			// wrapped signal's module carries one.
			if(signal.getModule().getAcronym() == null){
				signal.getModule().setAcronym(VCMM_NAME);
			}
			MMSignal diagnosticSignal = new MMSignal(signal);
			VMMSignal hmiSignal = new VMMSignal(diagnosticSignal, application);
			hmiSignal.setHmiModule(this);
			vmmSignals.add(hmiSignal);
		}
	}

	public boolean isVcmmDataMissing() {
		return isVcmmDataMissing;
	}

}
