/*
 * Exposes two JavaScript functions in an SWT Browser so that page scripts can start and close
 * applications through the application manager. createFunctions builds both functions, which
 * registers them with the browser, and keeps them in a list; disposeFunctions disposes every one
 * and clears the list. Each function takes exactly one JSON string argument, maps it with Jackson
 * onto HmiApplicationConfiguration or onto TargetApplicationOptions, and hands the result to the
 * manager. The manager's boolean result goes back to the script, and false is returned when the
 * arguments are wrong or the JSON cannot be mapped.
 */
package com.melbevan.fdt.hmi.host;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationManagerBrowserFunctions implements
		CustomBrowserFunctions {

	private static final transient Logger LOG;
	/**
	 * Holds the registered functions so disposeFunctions can dispose them; the getter returns this
	 * same list.
	 */
	private ArrayList<BrowserFunction> browserFunctions;
	private HmiApplicationManager hmiApplicationManager;
	/**
	 * The application that owns this browser; it is passed to closeApplications as the context for
	 * resolving the target.
	 */
	private HmiApplication hmiApplication;

	static {
		LOG = LoggerFactory
				.getLogger(ApplicationManagerBrowserFunctions.class);
	}

	/**
	 * Jackson builds this through the no-argument constructor and fills it through the setters, so
	 * when the JSON leaves a field out the target stays THIS and the result stays 0.
	 */
	static class TargetApplicationOptions {

		private int result;

		private HmiApplicationTarget hmiApplicationTarget;

		public TargetApplicationOptions() {
			super();

			result = 0;

			hmiApplicationTarget = HmiApplicationTarget.THIS;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int aResult) {
			result = aResult;
		}

		public HmiApplicationTarget getTarget() {
			return hmiApplicationTarget;
		}

		public void setTarget(String aTarget) {
			if (aTarget != null) {
				if (aTarget.startsWith("@")) {
					hmiApplicationTarget = HmiApplicationTarget.WITH_ID;
					hmiApplicationTarget.setTargetApplicationId(aTarget
							.substring(1));
				} else {
					hmiApplicationTarget = HmiApplicationTarget
							.valueOf(aTarget);
				}
			}
		}
	}

	public ApplicationManagerBrowserFunctions(
			final HmiApplicationManager aAppManager,
			final HmiApplication aApplication) {
		super();
		browserFunctions = new ArrayList<BrowserFunction>();

		hmiApplicationManager = aAppManager;

		hmiApplication = aApplication;
	}

	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	public boolean createFunctions(final Browser aBrowser) {
		boolean status = true;

		// Building each BrowserFunction registers it with the browser under its JS_FUNCTION_NAME;
		// status is false if either add reports failure.
		status &= browserFunctions.add(new LaunchApplicationFunction(aBrowser));

		status &= browserFunctions
				.add(new CloseApplicationFunction(aBrowser));

		if (!status) {
			System.err
					.println(String
							.format("ERROR (ApplicationManagerBrowserFunctions.createFunctions) : Failed to register functions!"));
		}

		return status;
	}

	public void disposeFunctions() {
		System.out
				.println("ApplicationManagerBrowserFunctions.disposeFunctions: Disposing fdt-app-man.js browser functions...");

		// Disposing a function removes it from the browser, so page scripts can no longer call it.
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}
		// The list is emptied so a later createFunctions call starts from an empty list.
		browserFunctions.clear();
	}

	private class LaunchApplicationFunction extends BrowserFunction {

		/**
		 * Global name that page scripts call to start an application.
		 */
		private static final String JS_FUNCTION_NAME = "__fdtAppManLaunchApplication";

		public LaunchApplicationFunction(final Browser aBrowser) {
			super(aBrowser, LaunchApplicationFunction.JS_FUNCTION_NAME);

			LOG.debug("JS Function \"{}\" registered.",
					LaunchApplicationFunction.JS_FUNCTION_NAME);
		}

		@Override
		public Object function(final Object[] aArguments) {
			boolean status = false;

			// Exactly one non-null argument is required; anything else is logged to standard error
			// and the function returns false.
			if ((aArguments != null) && (aArguments.length == 1)
					&& (aArguments[0] != null)) {
				String json = (String) aArguments[0];

				LOG.debug(json);

				// A new ObjectMapper is built on each call; the JSON is mapped directly onto the
				// configuration class.
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					HmiApplicationConfiguration applicationConfiguration = objectMapper
							.readValue(json,
									HmiApplicationConfiguration.class);

					LOG.debug("applicationConfiguration = "
							+ applicationConfiguration);

					status = hmiApplicationManager
							.startApplication(applicationConfiguration);
				} catch (JsonParseException jpe) {
					System.err.println(jpe);
				} catch (JsonMappingException jme) {
					System.err.println(jme);
				} catch (IOException me) {
					System.err.println(me);
				}
			} else {
				System.err
						.println(String
								.format("ERROR (%s) : Incorrect parameters!",
										LaunchApplicationFunction.JS_FUNCTION_NAME));
			}

			// SWT turns the returned Boolean into a JavaScript boolean for the calling script.
			return status;
		}
	}

	private class CloseApplicationFunction extends BrowserFunction {

		/**
		 * Global name that page scripts call to close one or more applications.
		 */
		private static final String JS_FUNCTION_NAME = "__fdtAppManCloseApplication";

		public CloseApplicationFunction(final Browser aBrowser) {
			super(aBrowser, CloseApplicationFunction.JS_FUNCTION_NAME);

			LOG.debug("JS Function \"{}\" registered.",
					CloseApplicationFunction.JS_FUNCTION_NAME);
		}

		@Override
		public Object function(final Object[] aArguments) {
			boolean status = false;

			if ((aArguments != null) && (aArguments.length == 1)
					&& (aArguments[0] != null)) {
				String json = (String) aArguments[0];

				LOG.debug(json);

				ObjectMapper objectMapper = new ObjectMapper();
				try {
					// For example, {"target":"@42"} selects WITH_ID with the id "42", while {}
					// keeps the default target THIS.
					TargetApplicationOptions targetApplicationOptions = objectMapper
							.readValue(json, TargetApplicationOptions.class);

					HmiApplicationTarget applicationTarget = targetApplicationOptions
							.getTarget();

					LOG.info("{}", applicationTarget);

					// The target is resolved relative to the application that owns this browser.
					status = hmiApplicationManager.closeApplications(
							hmiApplication, applicationTarget);
				} catch (JsonParseException jpe) {
					System.err.println(jpe);
				} catch (JsonMappingException jme) {
					System.err.println(jme);
				} catch (IOException me) {
					System.err.println(me);
				}
			} else {
				System.err
						.println(String
								.format("ERROR (%s) : Incorrect parameters!",
										CloseApplicationFunction.JS_FUNCTION_NAME));
			}

			return status;
		}
	}
}
