/*
 * Remote-diagnosis strategy: runCfrApp calls runRemoteCfr on a CFR that this object creates when
 * it is constructed.
 */
package com.melbevan.fdt.application.cfr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagCfrExecStrategy extends AbstractCFRExecStrategy implements ICFRExecStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteDiagCfrExecStrategy.class);
	private CFR cfr = new CFR();
	
	@Override
	public void runCfrApp() {
		cfr.runRemoteCfr();
		
	}

}
