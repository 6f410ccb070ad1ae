/*
 * Paints a RIF cylinder result in the browser: the injector data is stored on the application view
 * first, then __fdtPaintCylinder() is run in the RIF tab on the SWT UI thread.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * RIF command supported by FuelSystemTestApplicationView.
 *
 * <p>Leveraging command design pattern to interact with web front-end
 *
 *
 */
@SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
public class HmiFTRifCommandReceiver implements FTRifCommandReceiver {

	// Logger for this class.
	private static final transient Logger LOG = LoggerFactory.getLogger(HmiFTRifCommandReceiver.class);

	private final FuelSystemTestApplicationView applicationView;

	public HmiFTRifCommandReceiver(FuelSystemTestApplicationView applicationView) {
		this.applicationView = applicationView;
	}


	@Override
	public void paintCylinder(final InjectorData injectorData) 
	{
		LOG.info("Paint Rif Cylinder" + injectorData.getInjectorNumber());
		final String jsCode = "__fdtPaintCylinder()";
		// A null or disposed RIF tab makes the call do nothing beyond logging, but the injector
		// data stays set on the view.
		final WebApplicationTabPaneView rifTabView = applicationView.getRifTabView();

		applicationView.setInjectorData( injectorData );
		final Display display = Display.getDefault();

		if (display != null) {
			// syncExec blocks the calling thread until the script has run on the UI thread, so
			// paintCylinder returns only after the browser was asked to repaint.
			display.syncExec(new Runnable() {
				public void run() {
					LOG.info("Executing: \"{}\"", jsCode);
					if (rifTabView != null && !rifTabView.isDisposed()) {
						if (!rifTabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}
				}
			});
		}

	}

	
}
