/*
 * Starts setup on CFRRdImpl whenever the proceed Boolean changes, without looking at the event's
 * value.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.cfr.CFRRdImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProceedFromParamSelectListenerRd implements GuardedValueChangeListener<Boolean>{	
	private static final Logger LOG = LoggerFactory.getLogger(ProceedFromParamSelectListenerRd.class);
	
	private final CFRRdImpl cfr;
	
	public ProceedFromParamSelectListenerRd(CFRRdImpl cfr) {
		this.cfr = cfr;
	}
	
	@Override
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
		LOG.trace("ParamSelect : proceedButtonVariable: Variable changed!");
		// Called directly on the thread that delivers the change event, so that notification waits
		// until doSetup returns, and a change to false also runs setup.
		cfr.doSetup();
	}

}
