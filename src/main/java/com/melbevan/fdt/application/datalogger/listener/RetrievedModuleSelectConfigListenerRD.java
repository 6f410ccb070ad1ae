/*
 * Same behaviour as RetrievedModuleSelectConfigListener but for DataLoggerRDImpl: each event's
 * signal configuration map is copied into one long-lived map that is then passed to the data
 * logger.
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

public class RetrievedModuleSelectConfigListenerRD implements GuardedValueChangeListener {
	private static final transient Logger LOG = LoggerFactory.getLogger(RetrievedModuleSelectConfigListenerRD.class);
	private final DataLoggerRDImpl dataLogger;
	/**
	 * Never reassigned after construction; each event refills this map in place, so any holder of
	 * it observes the newest configuration.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> configMap;

	public RetrievedModuleSelectConfigListenerRD(final DataLoggerRDImpl datalogger) {
		this.configMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
		this.dataLogger = datalogger;
	}
	
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void valueChanged(final GuardedValueChangeEvent event) {
		LOG.trace("Datalogger :retrieved Config: Variable changed!");
		// Unchecked cast; a value that is not a map wrapper throws before the existing map is
		// cleared, leaving the old configuration intact.
		MapWrapper<SignalId, SignalLiveDisplayConfiguration> signalconfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)event.getNewValue().getValue();
		
		configMap.clear();
		// Entries are copied one by one, which gives the same result as putAll: the map ends up
		// holding exactly the event's entries.
		for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalconfigMapWrapper.entrySet()){
		    configMap.put(entry.getKey(), entry.getValue());
		}
		dataLogger.setRetrievedSignalConfigMap(this.configMap);
		
	}

}
