/*
 * Runs the CATL battery health tool as a complex-tool application. Starting it writes an author
 * log entry, creates the worker object, hands it this application, and then calls its initialize
 * and startApp in that order. Stopping logs, asks the worker to stop if one was created, and
 * finally lets the base class stop.
 */
package com.melbevan.fdt.application.catl.batthealth;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CatlBattHealth.
 * 
 */
public class CatlBattHealth extends HmiComplexToolApplication {

	private static final Logger LOG = LoggerFactory
			.getLogger(CatlBattHealth.class);
	private CatlBattHealthImpl catlBattHealthImpl = null;

	/**
	 *
	 * @see com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication#runApplication()
	 */
	@Override
	protected void runApplication() throws Exception {
		LOG.info("gen app has started.");

		AuthorLogUtil
				.createAuthorLogInfo(
						getApplication(),
						"CatlBatteryHealthApp  : CATL Battery Health  Run application Triggered.");
		catlBattHealthImpl = new CatlBattHealthImpl();
		catlBattHealthImpl.setComplexToolApplication(this);

		catlBattHealthImpl.initialize();
		catlBattHealthImpl.startApp();

	}

	@Override
	public void stopApplication() {
		LOG.info("CATL batt health app has stopped.");
		// A failure to write this log entry is only recorded, so the worker and the base class are
		// still stopped.
		try {
			AuthorLogUtil
					.createAuthorLogInfo(
							getApplication(),
							"CatlBatteryHealthApp : CATL Battery Health application has stopped.");
		} catch (ComplexToolException e) {
			LOG.error("CatlBatteryHealthApp: Unable to get application while closing CATL Battery Health.");
			LOG.error(e.getMessage(), e);
		}

		// The worker is still null when stop arrives before runApplication has created it.
		if (catlBattHealthImpl != null)
			catlBattHealthImpl.stopApp();

		super.stopApplication();

	}

}
