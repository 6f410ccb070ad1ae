package com.melbevan.fdt.application.cfr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Strategy running the CFR application in person.
 *
 */
public class InPersonCfrExecStrategy extends AbstractCFRExecStrategy  implements ICFRExecStrategy {
	private static final Logger LOG = LoggerFactory.getLogger(InPersonCfrExecStrategy.class);
	

	/**
	 * This strategy builds its own CFR, separate from the CFR that selected the strategy.
	 */
	private CFR cfr = new CFR();


	/**
	 * Runs the in-person CFR application.
	 */
	@Override
	public void runCfrApp() {
		cfr.runFordCfr();
	}
}
