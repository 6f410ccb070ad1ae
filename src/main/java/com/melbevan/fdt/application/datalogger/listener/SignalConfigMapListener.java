/*
 * Collects signal live-display configurations delivered through a guarded variable change and
 * passes the accumulated map to the data logger. Each valueChanged copies every entry of the
 * event's MapWrapper into configMap, replacing entries with equal keys and keeping keys the update
 * lacks, then hands the same map instance to setSignalConfigMap.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalConfigMapListener implements GuardedValueChangeListener {
	private static final transient Logger LOG = LoggerFactory.getLogger(SignalConfigMapListener.class);
	private final DataLoggerImpl dataLogger;
	/**
	 * Grows across events and is never cleared here, so a signal left out of a later update keeps
	 * its earlier configuration; the data logger and getConfigMap callers receive this same
	 * instance.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> configMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();

	public SignalConfigMapListener(DataLoggerImpl dataLogger) {
		this.dataLogger = dataLogger;
	}

	public void valueChanged(GuardedValueChangeEvent evt) {
		LOG.trace("Datalogger : proceedButtonVariable: Variable changed!");
		// A new value that is not a MapWrapper throws ClassCastException here.
		MapWrapper<SignalId,SignalLiveDisplayConfiguration> signalconfigMapWrapper=(MapWrapper<SignalId,SignalLiveDisplayConfiguration>)evt.getNewValue().getValue();
		
		for(Map.Entry<SignalId,SignalLiveDisplayConfiguration> entry :signalconfigMapWrapper.entrySet()){
			configMap.put(entry.getKey(), entry.getValue());
		}
		dataLogger.setSignalConfigMap(configMap);
	}

	public Map<SignalId, SignalLiveDisplayConfiguration> getConfigMap() {
		return configMap;
	}
	
}
