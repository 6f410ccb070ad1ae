/*
 * Variant of SignalConfigMapListener that feeds DataLoggerRDImpl: it merges signal live-display
 * configurations from a guarded variable change into one accumulated map. Each valueChanged puts
 * every entry of the event's MapWrapper into configMap, overwriting equal keys and keeping absent
 * ones, then passes the same map instance to setSignalConfigMap.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalConfigMapListenerRD implements GuardedValueChangeListener {
	private static final transient Logger LOG = LoggerFactory.getLogger(SignalConfigMapListener.class);
	private final DataLoggerRDImpl dataLogger;
	/**
	 * Never cleared, so a signal left out of a later update keeps its earlier configuration;
	 * shared by reference with the data logger and getConfigMap callers.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> configMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();

	public SignalConfigMapListenerRD(DataLoggerRDImpl dataLogger) {
		this.dataLogger = dataLogger;
	}

	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void valueChanged(GuardedValueChangeEvent evt) {
		LOG.trace("Datalogger : proceedButtonVariable: Variable changed!");
		// The cast fails with ClassCastException if the new value is not a MapWrapper.
		MapWrapper<SignalId, SignalLiveDisplayConfiguration> signalconfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>) evt.getNewValue().getValue();

		for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalconfigMapWrapper.entrySet()) {
			configMap.put(entry.getKey(), entry.getValue());
		}
		dataLogger.setSignalConfigMap(configMap);
	}

	public Map<SignalId, SignalLiveDisplayConfiguration> getConfigMap() {
		return configMap;
	}
}
