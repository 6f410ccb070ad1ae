/*
 * Complex tool application for Reset/Clear. When it runs, it writes to the author log, then builds
 * a ResetImpl with data-neutral support and a back reference to this application before starting
 * it. Stopping writes to the log, stops that ResetImpl if one exists, then hands over to the
 * superclass stop.
 */
package com.melbevan.fdt.application.reset;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Reset/Clear complex tool application.
 * 
 */
public class Reset extends HmiComplexToolApplication {

	/**
	 * The log.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(Reset.class);

	private ResetImpl resetImpl;

	@Override
	protected void runApplication() throws Exception {
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Reset/Clear application has started.");

		resetImpl = new ResetImpl();
		resetImpl.useDataNeutralSupport(true);
		resetImpl.setComplexToolApplication(this);
		resetImpl.startResetApp();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopApplication() {
		LOG.info("Reset/Clear application has stopped.");
		
		// Null when stopApplication is called before runApplication has created the
		// implementation, so only the superclass stop runs.
		if (resetImpl != null) {
			AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(),
					"Reset/Clear application has stopped.");
			resetImpl.stopApp();
		}

		super.stopApplication();
	}
}
