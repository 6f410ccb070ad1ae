package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * KOER command supported by FuelSystemTestApplicationView.
 *
 * <p>Leveraging command design pattern to interact with web front-end
 *
 *
 */
public class HmiFtKoerCommandReceiver implements FTKoerCommandReceiver {

	// Logger for this class.
	private static final transient Logger LOG = LoggerFactory.getLogger(HmiFtKoerCommandReceiver.class);

	private final FuelSystemTestApplicationView applicationView;

	public HmiFtKoerCommandReceiver(FuelSystemTestApplicationView applicationView) {
		this.applicationView = applicationView;
	}

	/**
	 * Passes the request to the view, which notifies the browser. This method does not switch to
	 * the UI thread.
	 */
	@Override
	public void startKOERHMIBuffer(){		
		LOG.info("Start KOER HMI Buffer");
		applicationView.notifyBrowserToStartHMIBuffer();
	}
}
