/*
 * Copies each new map of signal ids to live display configurations from an event into a map this
 * listener owns, and hands that map to the data logger.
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

public class RetrievedModuleSelectConfigListener implements GuardedValueChangeListener {

	private static final transient Logger LOG = LoggerFactory.getLogger(RetrievedModuleSelectConfigListener.class);
	private final DataLoggerImpl dataLogger;
	
	/**
	 * One map instance is kept for the listener's lifetime and given to the data logger on every
	 * event, so the data logger sees later updates through the same reference.
	 */
	private Map<SignalId, SignalLiveDisplayConfiguration> configMap;

	public RetrievedModuleSelectConfigListener(final DataLoggerImpl datalogger) {
		this.configMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
		this.dataLogger = datalogger;
	}

	public void valueChanged(final GuardedValueChangeEvent event) {
		LOG.trace("Datalogger :retrieved Config: Variable changed!");
		MapWrapper<SignalId, SignalLiveDisplayConfiguration> signalconfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)event.getNewValue().getValue();
		
		// Clearing before copying makes the map mirror the event exactly: keys absent from the new
		// value are removed, and an empty event leaves it empty.
		configMap.clear();
		configMap.putAll(signalconfigMapWrapper);
		dataLogger.setRetrievedSignalConfigMap(this.configMap);
	}
}
