package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for PrintVehicleHistoryScreenFunction. Prints the current
 * screen through the application host header.
 * 
 */
public class PrintVehicleHistoryScreenFunctionImpl {

	private static final Logger LOG = LoggerFactory.getLogger(PrintVehicleHistoryScreenFunctionImpl.class);

	private VehicleIdTabbedApplicationView applicationView;

	/**
	 * Instantiates a new PrintVehicleHistoryScreenFunctionImpl.
	 * @param applicationView the application view.
	 */
	public PrintVehicleHistoryScreenFunctionImpl(final VehicleIdTabbedApplicationView applicationView) {
		this.applicationView = applicationView;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public Object function(final Object[] arguments) {

		LOG.debug("PrintSelfTestScreenFunctionImpl Getting test results."); //$NON-NLS-1$

		// Requires the view, application, manager and host header all to be non-null. Otherwise
		// this chain throws NullPointerException.
		applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);

		// Hands the incoming arguments back to JavaScript unchanged.
		return arguments;
	}
}
