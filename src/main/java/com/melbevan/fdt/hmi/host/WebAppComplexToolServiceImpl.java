/*
 * Launches a complex tool on request from the web application layer. On a first launch outside the
 * ETIS client it runs the tool on the SWT display thread through RunToolRunner, records the
 * outcome in the runResult field, then waits on a latch and turns a failed or erroring run into a
 * RuntimeException. When the tool was already launched, or the client is ETIS, it instead
 * refreshes the application and complex tool lists and the toolbox, then tells LoginScreen that
 * the tool has run.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.otx.services.application.command.GetApplicationClient;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.vehicle.command.PopulateApplicationsAndComplexTools;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.web.WebAppComplexToolService;

import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAppComplexToolServiceImpl implements WebAppComplexToolService {

	private static final Logger LOG = LoggerFactory.getLogger(WebAppComplexToolServiceImpl.class);

	private RunToolRunner runToolRunner = new RunToolRunner();

	/**
	 * Set to FALSE before each launch and overwritten by the display-thread runnable; it stays
	 * FALSE if the run throws.
	 */
	private Boolean runResult;

	@Override
	public void launchClientWindow(final String complexToolId, boolean alreadyLaunched) {
		if (!alreadyLaunched && !isEtisClient()) {
			// Counted down in finally, so the wait in reportToolResult ends whether the run
			// succeeds or throws; because syncExec returns only after the runnable finishes, the
			// count is normally already zero by then.
			final CountDownLatch latch = new CountDownLatch(1);
			runResult = Boolean.FALSE;

			// Run the tool on the SWT Main thread
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						runResult = Boolean.valueOf(runToolRunner.run(complexToolId, false, true));
					} catch (Exception e) {
						LOG.error("Error while running tool {}", complexToolId, e);
					} finally {
						latch.countDown();
					}
				}
			});
			reportToolResult(complexToolId, latch);
		} else {
			loadToolboxInformation(true);
			LoginScreen.complexToolHasBeenRun(complexToolId);			
		}
	}

	private void reportToolResult(String complexToolId, final CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			LOG.error("Error while running tool {}", complexToolId, e);
		}
		// A false result, or a run that threw, raises a RuntimeException naming the tool; an
		// interrupted wait is only logged and still reaches this check.
		if (!runResult.booleanValue()) {
			throw new RuntimeException("Unable to run the complextool " + complexToolId);
		}
	}

	/**
	 * Compares with ETIS.equals, so a null client yields false.
	 */
	public static boolean isEtisClient() {
		Client c = CommandHelper.getCommandInvoker().invoke(new GetApplicationClient());
		return Client.ETIS.equals(c);
	}

	private void loadToolboxInformation(boolean forceRefresh) {
		try {
			// A VehicleServiceException is only logged; the toolbox load below still runs.
			CommandHelper.getCommandInvoker().invoke(new PopulateApplicationsAndComplexTools());
		} catch (VehicleServiceException e) {
			LOG.error("error invoking PopulateApplicationsAndComplexTools ", e);
		}
		ToolboxUtils.loadToolboxInformation(forceRefresh);
	}

}
