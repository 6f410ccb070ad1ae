/*
 * Records the latest boolean from the send-to-CFR event and asks the data logger to send to CFR
 * only when that value is true; a false value just updates the stored flag.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to the Send To CFR button events and notifies the Datalogger that the user has pressed it.
 */
public class SendToCfrListener implements GuardedValueChangeListener<Boolean> {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(SendToCfrListener.class);
	private final DataLoggerImpl dataLogger;
	private boolean sendToCfr;

	public SendToCfrListener(final DataLoggerImpl datalogger) {
		this.dataLogger = datalogger;
	}

	public void valueChanged(final GuardedValueChangeEvent<Boolean> event) {
		LOG.trace("sendToCfrVariable: Variable changed!");
		
		// Auto-unboxing: a null event value would throw NullPointerException here before the flag
		// changes.
		sendToCfr = event.getNewValue().getValue();
		
		if(sendToCfr){
			this.dataLogger.sendToCfr();
		}
	}

	/**
	 * Reports the value from the most recent event, and false before any event.
	 */
	public boolean isSendToCfr() {
		return sendToCfr;
	}
}
