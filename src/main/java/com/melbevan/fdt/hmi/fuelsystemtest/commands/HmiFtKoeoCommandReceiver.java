/*
 * Drives the KOEO page of the browser: each FTKOEOCommandReceiver step runs a matching __fdt
 * JavaScript function in the tab view on the SWT UI thread. The four stages from pumpOn through
 * start60secGrossLeakPressure first record a display-parameter key on the application view. pumpOn
 * and pumpOff also write an author log entry, while the completion and failure steps only call the
 * script.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * KOEO commands supported by FuelSystemTestApplicationView.
 *
 * <p>Leveraging command design pattern to interact with web front-end
 *
 *
 */
public class HmiFtKoeoCommandReceiver implements FTKOEOCommandReceiver {

	// Logger for this class.
	private static final transient Logger LOG = LoggerFactory.getLogger(HmiFtKoeoCommandReceiver.class);

	/**
	 * Set through setTabView, not the constructor; it must be set before any step runs, because
	 * every Runnable calls tabView.isDisposed() without a null check.
	 */
	private WebApplicationTabPaneView tabView;

	private final FuelSystemTestApplicationView applicationView;

	public HmiFtKoeoCommandReceiver(FuelSystemTestApplicationView applicationView) {
		this.applicationView = applicationView;
	}

	public void setTabView(WebApplicationTabPaneView tabView) {
		this.tabView = tabView;
	}

	@Override
	public void pumpOn() {
		LOG.info("pumpOn");
		AuthorLogUtil.createAuthorLogInfo(applicationView.getHmiApplication().getBundleApplication(), "pumpOn start");
		
		// Display params are updated on the calling thread before the script is queued, so the
		// view state is already in place when the script runs.
		applicationView.updateKoeoDisplayParams("pumpOn");
		final String jsCode = "__fdtPumpOn()";
		final Display display = Display.getDefault();

		if (display != null) {
			// asyncExec returns at once and the Runnable runs later on the UI thread, which is why
			// disposal is checked inside it rather than here.
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						// execute returns false when the browser could not run the script; the
						// failure is only logged, with no retry.
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}
				}
			});
		}

	}

	@Override
	public void pumpOff() {
		LOG.info("pumpOff");
		AuthorLogUtil.createAuthorLogInfo(applicationView.getHmiApplication().getBundleApplication(), "pumpOff start");
		final String jsCode = "__fdtPumpOff()";
		applicationView.updateKoeoDisplayParams("pumpOff");

		final Display display = Display.getDefault();

		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}
				}
			});
		}

	}

	@Override
	public void start10secGrossLeakPressure() {
		LOG.info("start10secGrossLeakPressure");
		applicationView.updateKoeoDisplayParams("start10sec");
		final String jsCode = "__fdtStart10sec()";
		final Display display = Display.getDefault();

		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}
				}
			});
		}

	}

	@Override
	public void start60secGrossLeakPressure() {
		LOG.info("start60secGrossLeakPressure");

		applicationView.updateKoeoDisplayParams("start60sec");
		final String jsCode = "__fdtStart60sec()";
		final Display display = Display.getDefault();

		if (display != null) {
			// Unlike the other steps this one uses syncExec, so the caller waits until the
			// start60sec script has run or the tab was found disposed.
			display.syncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}

				}
			});
		}
	}

	/**
	 * No display-param update here: only the script is run, and nothing is written to the author
	 * log.
	 */
	@Override
	public void measurementComplete() {
		LOG.info("measurementComplete");
		final String jsCode = "__fdtComplete()";
		final Display display = Display.getDefault();

		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}

				}
			});
		}
	}

	@Override
	public void failurePumpOn() {
		LOG.info("failurePumpOn");

		final String jsCode = "__fdtFailurePumpOn()";
		final Display display = Display.getDefault();

		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}

				}
			});
		}

	}

	/**
	 * Same pattern as failurePumpOn: a single asynchronous call to __fdtFailure60sec() with no
	 * view update.
	 */
	@Override
	public void failure60secGrossLeak() {
		LOG.info("failure60secGrossLeak");
		final String jsCode = "__fdtFailure60sec()";
		final Display display = Display.getDefault();

		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {

					if (!tabView.isDisposed()) {
						LOG.info("Executing: \"{}\"", jsCode);
						if (!tabView.getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}

				}
			});
		}

	}

}
