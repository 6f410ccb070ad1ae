package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Starts the CFR setup when the proceed variable becomes true.
 * 
 *
 */
public class StartCFRSetupListener implements GuardedValueChangeListener<Boolean> {

	private static final Logger LOG = LoggerFactory.getLogger(StartCFRSetupListener.class);

	private final CFRImpl cfrImpl;

	/**
	 * Constructor.
	 *
	 * @param cfr instance of CFRImpl.
	 */
	public StartCFRSetupListener(final CFRImpl cfr) {
		cfrImpl = cfr;
	}

	/**
	 * 
	 * This method listens for variable change.
	 */
	@Override
	public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
		LOG.info("proceedButtonVariable: Variable changed!");
		// Setup starts on each change to true; a change to false is only logged.
		boolean startCfrSetup = event.getNewValue().getValue();
		if (startCfrSetup) {
			cfrImpl.startCfrSetup();
		}
	}
}
