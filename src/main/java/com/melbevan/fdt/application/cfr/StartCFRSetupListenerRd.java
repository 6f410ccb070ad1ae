package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Starts the remote CFR setup when the proceed variable becomes true.
 * 
 *
 */
public class StartCFRSetupListenerRd implements GuardedValueChangeListener<Boolean> {

	private static final Logger LOG = LoggerFactory.getLogger(StartCFRSetupListenerRd.class);

	private final CFRRdImpl cfrImpl;

	/**
	 * Constructor.
	 *
	 * @param cfr instance of CFRRdImpl.
	 */
	public StartCFRSetupListenerRd(final CFRRdImpl cfr) {
		cfrImpl = cfr;
	}

	/**
	 * 
	 * This method listens for variable change.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
		LOG.info("proceedButtonVariable: Variable changed!");
		// Same handling as StartCFRSetupListener, but drives the remote CFRRdImpl. Setup starts on
		// each change to true, and a change to false is only logged.
		boolean startCfrSetup = event.getNewValue().getValue();
		if (startCfrSetup) {
			cfrImpl.startCfrSetup();
		}
	}
}
