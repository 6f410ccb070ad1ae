/*
 * Connects the theme engine to an SWT Browser page in two directions. A registered JavaScript
 * function returns the current theme id to page scripts. As a ThemeEngineListener, the class also
 * calls a page function with the new id whenever the theme changes. The constructor requires
 * ThemeEngine to be initialized already, because it registers itself as a listener right away.
 * disposeFunctions undoes both the listener and the registered functions.
 */
package com.melbevan.fdt.hmi.core.theme;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeEngineBrowserFunctions implements CustomBrowserFunctions, ThemeEngineListener {

	private static final transient Logger LOG = LoggerFactory.getLogger(ThemeEngineBrowserFunctions.class);

	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	private ThemeEngine themeEngine;
	private Browser browser;
	
	public ThemeEngineBrowserFunctions(Browser browser) {
		this.browser = browser;
		// This uses the no-argument getInstance, so ThemeEngine.getInstance(display, shell) must
		// have run first, or themeEngine is null here.
		themeEngine = ThemeEngine.getInstance();
		themeEngine.addThemeEngineListener(this);
	}

	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return null;
	}

	@Override
	public boolean createFunctions(Browser browser) {
		boolean success = true;
		// Register Browser Functions
		success &= browserFunctions.add(new GetCurrentThemeFunction(browser));

		if(!success)
			LOG.error("ERROR (ApplicationManagerBrowserFunctions.createFunctions) : Failed to register functions!");
		
		return success;
	}

	@Override
	public void disposeFunctions() {
		// Removing the listener first means later theme changes queue no more script calls for
		// this browser.
		themeEngine.removeThemeEngineListener(this);
		for(BrowserFunction function : browserFunctions){
			function.dispose();
		}
		browserFunctions.clear();
	}

	@Override
	public void themeChanged(ThemeEngineEvent event) {
		final String JS_FUNCTION_NAME = "__fdtThemeEngineThemeChanged";
		final String jsCode = String.format("%s(\"%s\")", JS_FUNCTION_NAME, themeEngine.getThemeId());
		Display display = Display.getDefault();
		if (display != null) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					LOG.info("Executing: \"" + jsCode + "\"");
					boolean success = browser.execute(jsCode);
					if(!success) {
						LOG.error("*** CALL FAILED ***");
					}
				}
			});
		}			
	}
	
	private class GetCurrentThemeFunction extends BrowserFunction{

		private static final String JS_FUNCTION_NAME = "__fdtThemeEngineGetCurrentThemeId";
		
		public GetCurrentThemeFunction(Browser browser) {
			// Constructing a BrowserFunction makes a JavaScript function with this name callable
			// from the browser's page.
			super(browser, JS_FUNCTION_NAME);
			LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		}
		
		@Override
		public Object function(Object[] arguments) {
			// Returns null to the page while the engine has no current theme.
			return themeEngine.getThemeId();
		}
	}

}
