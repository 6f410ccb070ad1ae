/*
 * Runs the HV battery shunt programming tool inside the complex-tool application framework.
 * runApplication writes an author log entry, then creates the programming implementation, hands it
 * this application and starts it. stopApplication logs, stops that implementation, unregisters its
 * sensor code receiver and then runs the parent's stop. The implementation field is the only
 * shared state and stays null until runApplication has run.
 */
package com.melbevan.fdt.application.hv.shunt;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HV Shunt Programming implementation
 *
 */
public class HVBatteryShuntProgramming extends HmiComplexToolApplication {

	/** The LOG. */
	private static final Logger LOG = LoggerFactory.getLogger(HVBatteryShuntProgramming.class);

	/** The HV Battery Shunt Programming implementation instance. */
	private HVBatteryShuntProgrammingImpl hvShuntProgrammingImpl = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melbevan.otx.api.complextool.ComplexToolApplication#runApplication()
	 */
	@Override
	protected void runApplication() throws Exception {
		LOG.info("HV battery Shunt Programming app has started.");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "HVBatteryShuntProgramming  : HV battery Shunt Programming  Run application Triggered.");
		
		hvShuntProgrammingImpl = new HVBatteryShuntProgrammingImpl();
		// Set before startApp so the implementation can reach this application; its execute later
		// calls getComplexToolApplication().stopAll().
		hvShuntProgrammingImpl.setComplexToolApplication(this);
		hvShuntProgrammingImpl.startApp();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melbevan.otx.api.complextool.ComplexToolApplication#stopApplication(
	 * )
	 */
	@Override
	public void stopApplication() {
		LOG.info("HV battery Shunt Programming app has stopped.");
		// A failure to fetch the application is only logged, so shutdown still goes on.
		try {
			AuthorLogUtil.createAuthorLogInfo(getApplication(),
					"HVBatteryShuntProgramming  : HV battery Shunt Programming application has stopped.");
		} catch (ComplexToolException e) {
            LOG.error("HVBatteryShuntProgramming: Unable to get application while closing HV battery Shunt Programming app.");
            LOG.error(e.getMessage(), e);
        }

		// Null when stopApplication runs before runApplication has created the implementation.
		if (hvShuntProgrammingImpl != null) {
			hvShuntProgrammingImpl.stopApp();
			hvShuntProgrammingImpl.unregisterSensorCodeCommandReceiver();
		}

		super.stopApplication();
	}
}
