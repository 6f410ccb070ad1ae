package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to the Send To CFR button events and notifies the Datalogger that the user has pressed it.
 */
public class SendToCfrListenerRD implements GuardedValueChangeListener<Boolean> {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(SendToCfrListener.class);
	private final DataLoggerRDImpl dataLogger;
	private boolean sendToCfr;

	public SendToCfrListenerRD(final DataLoggerRDImpl datalogger) {
		this.dataLogger = datalogger;
	}

	//Suppress SIC inner should be static
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void valueChanged(final GuardedValueChangeEvent<Boolean> event) {
		LOG.trace("sendToCfrVariable: Variable changed!");
		
		// Auto-unboxing requires a non-null value in the event.
		sendToCfr = event.getNewValue().getValue();
		
		// The send happens only on true. A false value only updates the state returned by
		// isSendToCfr.
		if(sendToCfr){
			this.dataLogger.sendToCfr();
		}
	}

	/**
	 * This reports the value from the most recent event, or false before any event.
	 */
	public boolean isSendToCfr() {
		return sendToCfr;
	}
}
