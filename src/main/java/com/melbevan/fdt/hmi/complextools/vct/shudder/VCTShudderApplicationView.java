package com.melbevan.fdt.hmi.complextools.vct.shudder;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.complextools.common.ComplextoolsBrowserFunctions;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.ApplicationManagerBrowserFunctions;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.services.ui.command.CloseScreen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VCTShudderApplicationView is the view for the VCT shudder application
 */
public class VCTShudderApplicationView extends TabbedSwtApplicationView {
	private static final transient Logger LOG = LoggerFactory.getLogger(VCTShudderApplicationView.class);

	/**
	 * Singleton instance.
	 */
	private static VCTShudderApplicationView instance = null;

	/** The tabbed hookup hmi executor. */
	private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;

	/**
	 * List of opened screens
	 */
	private ArrayList<Screen> screens = new ArrayList<Screen>();

	/**
	 * The screen ID for the information screen.
	 */
	private static final String VCT_INSTRUCTIONS = "VCT_Information_screen";

	/**
	 * Start engine screen.
	 */
	public static final String VCT_SHUDDER_START_ENGINE = "VCTStartEngine";

	/**
	 * Precondition screen.
	 */
	public static final String VCT_SHUDDER_PRECONDITION = "VCTShudderPrecondition";

	/**
	 * The screen ID for screen pertaining to Mismatch.
	 */
	private static final String VCT_MISMATCH = "VCT_Mismatch_screen";

	/** The tabbed Mismatch hookup hmi executor. */
	private DefaultSwtTabbedHookupExecutor mismatchHookupHmiExecutor;

	/** This hashmap holds the precondition values. */
	private Map<String, Double> preconditionMap = new HashMap<String, Double>();

	/** The shudder tab view. */
	private WebApplicationTabPaneView shudderTabView;

	/**
	 * The browser complex tool functions
	 */
	private VCTShudderBrowserFunctions browserFunctions;

	/**
	 * Browser functions
	 */
	private ComplextoolsBrowserFunctions browserFunctionsCT;

	/**
	 * No public constructor for singleton. Use the static createSingleton method instead.
	 *
	 * @param parent
	 *            the parent composite
	 * @param hmiApplication
	 *            hmiApplication object.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	private VCTShudderApplicationView(Composite parent, HmiApplication hmiApplication) {
		// The application is not passed to the superclass here;
		// VCTShudderHmiApplication.createView attaches it with setHmiApplication right after
		// construction.
		super(parent, null);

		// Register listener for tab selection events
		tabBar.addTabSelectionListener(this);

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				VCTShudderApplicationView.this.widgetDisposed();
			}
		});
		// Two hookup executors are registered once per view: one for the information screen and
		// one for the mismatch screen. Each shows its screen as a tab of this view.
		tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, VCT_INSTRUCTIONS,
				Translator.getMessage("datalogger.introduction"));

		HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);

		mismatchHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, VCT_MISMATCH,
				Translator.getMessage("fdt.vctshudder"));
		HookupHmiManager.getInstance().addHookupHmiExecutor(mismatchHookupHmiExecutor);
	}

	/**
	 * @param screen
	 *            Screen to show.
	 * @param arguments
	 *            Arguments for the screen passed in the OTX screen display operation.
	 * @return true iff app view is ready.
	 */
	public static synchronized boolean displayStartEngineScreen(final Screen screen, final Argument[] arguments) {

		// Returns true whenever the singleton exists, even when no display was found and nothing
		// was shown.
		boolean ret = false;
		if (instance != null) {
			Display display = Display.getDefault();
			if (display != null) {
				// syncExec blocks the OTX caller until the tab exists. A later
				// displayPreconditionScreen therefore finds shudderTabView already set.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showStartEngineScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * @param screen
	 *            Screen to show.
	 * @param arguments
	 *            Arguments for the screen passed in the OTX screen display operation.
	 * @return true iff app view is ready.
	 */
	public static synchronized boolean displayPreconditionScreen(final Screen screen, final Argument[] arguments) {

		boolean ret = false;
		if (instance != null && !instance.isDisposed()) {
			Display display = Display.getDefault();
			if (display != null && !display.isDisposed()) {
				// asyncExec returns at once, so the screen is shown later on the UI thread. It
				// relies on showStartEngineScreen having created shudderTabView first.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						VCTShudderApplicationView view = VCTShudderApplicationView.instance;
						if (view != null) {
							view.showPreconditionScreen(screen, arguments);
						}
					}
				});
			}
			ret = true;
		}
		return ret;
	}

	protected void showPreconditionScreen(final Screen screen, final Argument[] arguments) {
		screens.add(screen);
		LOG.info("called precondition screen");
		// The hash fragment picks the Angular route. This loads
		// ".../vctshudder-initial.html#!/precondition" from the local web app server.
		setAngularViewUri("#!/precondition");
	}

	/**
	 * Does nothing when shudderTabView is null.
	 */
	private void setAngularViewUri(final String location) {
		if (shudderTabView == null) {
			LOG.warn("Shudder tab not available, cannot show {}", location);
			return;
		}
		String baseAppUri = "apps/complextools/vctshudder/vctshudder-initial.html" + location;
		URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);

		LOG.info(tabUri.toString());
		shudderTabView.setUri(tabUri);
	}

	/**
	 * @param screen
	 *            Screen to show.
	 * @param arguments
	 *            Arguments for the screen passed in the OTX screen display operation.
	 * @return true for success else false
	 */
	protected boolean showStartEngineScreen(final Screen screen, final Argument[] arguments) {
		LOG.info("Start Engine Screen started");
		// Recorded so that closeScreens can close it when the application ends.
		screens.add(screen);
		HmiApplication hmiApplication = getHmiApplication();

		// add VCT Shudder Browser functions for communication with web angular
		if (hmiApplication instanceof VCTShudderHmiApplication && browserFunctions == null) {
			browserFunctions = new VCTShudderBrowserFunctions(this);
		}

		// The tab is built only when none exists. Later calls only navigate to the start engine
		// route.
		if (this.shudderTabView == null) {
			StringBuilder tabTitle = new StringBuilder();
			tabTitle.append("vct.shudder.tab");
			this.shudderTabView = addWebApplicationTabView("VCT_SHUDDER_TAB",
					Translator.getMessage(tabTitle.toString()), null, true, true);
			this.shudderTabView.registerCustomBrowserFunctions(browserFunctions);

			EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions =
					new EmbeddedWebHookupBrowserFunctions();
			this.shudderTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

			ApplicationManagerBrowserFunctions appManBrowserFunctions =
					new ApplicationManagerBrowserFunctions(hmiApplication.getHmiApplicationManager(),
							getHmiApplication());
			this.shudderTabView.registerCustomBrowserFunctions(appManBrowserFunctions);

			// The complextools functions give every page of the tab its Close (__fdtCloseAllScreen).
			if (browserFunctionsCT == null && hmiApplication instanceof VCTShudderHmiApplication) {
				browserFunctionsCT =
						new ComplextoolsBrowserFunctions((VCTShudderHmiApplication) hmiApplication);
			}
			this.shudderTabView.registerCustomBrowserFunctions(browserFunctionsCT);

			this.shudderTabView.addWebBrowserViewListener(new WebBrowserViewListener() {
				@Override
				public void browserContentReady(WebBrowserViewEvent webBrowserViewEvent) {
					// This readiness flag is static on HmiApplicationView, so it is set for every
					// view, not just this tab.
					HmiApplicationView.setBrowserReady(true);
					LOG.debug("The web browser is now ready");
				}

			});

			// When the tab is disposed, the function sets are deregistered and the field is
			// cleared. The next start engine screen then builds a new tab.
			this.shudderTabView.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					shudderTabView
							.deregisterCustomBrowserFunction(VCTShudderApplicationView.this.browserFunctions);
					shudderTabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
					shudderTabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
					shudderTabView
							.deregisterCustomBrowserFunction(VCTShudderApplicationView.this.browserFunctionsCT);
					shudderTabView.dispose();
					shudderTabView = null;
				}
			});

		}
		// appUri is only logged. The URI actually loaded is built from the same literal on the
		// next line.
		String appUri = "apps/complextools/vctshudder/vctshudder-initial.html#!/startengine";
		URI tabUri = Installation.getLocalServerWebAppsUri("apps/complextools/vctshudder/vctshudder-initial.html#!/startengine");
		shudderTabView.setUri(tabUri);
		shudderTabView.layout(true);
		LOG.info("URL:{}", appUri);

		return true;
	}

	/**
	 * This method will be invoked from the Angular component and triggers the vct shudder engine command.
	 */
	protected void startEngine() {
		// The command is handed to CommandUtil.invokeCommandAsync, and nothing waits here for its
		// result.
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new VCTShudderEngineCommand());
			}
		});
	}

	/**
	 * Creates and returns singleton instance.
	 *
	 * @param parent
	 *            the parent composite
	 * @param hmiApplication
	 *            hmiApplication object.
	 * @return singleton instance
	 */
	public static synchronized VCTShudderApplicationView createSingleton(Composite parent,
	        HmiApplication hmiApplication) {
		// Only the first call creates the view. Later calls return the existing instance and
		// ignore their arguments.
		if (instance == null) {
			LOG.info("Creating VCT Shudder application view singleton...");
			instance = new VCTShudderApplicationView(parent, hmiApplication);
		}
		return instance;
	}

	/**
	 * Get singleton instance.
	 *
	 * @return singleton instance
	 */
	public static synchronized VCTShudderApplicationView getSingleton() {
		return instance;
	}

	/**
	 * Remove singleton instance.
	 */
	protected static synchronized void removeSingleton() {
		// Only drops the reference, so the display methods return false afterwards. The widget
		// itself is not disposed here.
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Closes every screen recorded by the show methods. The list ends empty even if some
	 * CloseScreen commands fail.
	 */
	protected void closeScreens() {

		// Iterate over a copy because closeScreen removes entries from the list
		ArrayList<Screen> screensCopy = new ArrayList<Screen>(screens);
		for (Screen targetScreen : screensCopy) {
			closeScreen(targetScreen);
		}
	}

	private void widgetDisposed() {
	}

	protected void closeScreen(Screen targetScreen) {
		// A failed close is logged and swallowed.
		try {
			LOG.info("Close screen: " + targetScreen);
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}

		// The screen is removed whether or not the close worked, so a failed close is never
		// retried.
		screens.remove(targetScreen);
	}



	/**
	 * @return the preconditionMap
	 */
	public Map<String, Double> getPreconditionMap() {
		// Returns the live map, so changes by the caller show up in the next
		// updatePreconditionData.
		return preconditionMap;
	}

	/**
	 * Sets the precondition map
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value as double
	 */
	public void setPreconditionMap(String key, Double value) {
		// An existing key is overwritten.
		this.preconditionMap.put(key, value);
	}

	/**
	 * This method pushes the precondition values as JSON to the pre-condition screen
	 */
	public void updatePreconditionData() {

		// Serializes the whole map as pretty-printed JSON. For example, {a=1.5} is sent as
		// __fdtUpdateData({ "a" : 1.5 }).
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			mapper.writeValue(jg, preconditionMap);

		} catch (IOException e) {
			LOG.info("exception:{}", e);
		}
		final String jsonString = sw.toString();

		LOG.trace(jsonString);

		// The data is silently dropped when there is no tab, browser or live display.
		if (shudderTabView != null) {
			final Display display = Display.getDefault();
			final Browser browser = shudderTabView.getBrowser();
			if (display != null && !display.isDisposed()) {
				if (browser != null) {
					// syncExec makes the caller wait until the script has run in the browser.
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							String jsCodeToExec = String.format("__fdtUpdateData(%s)", jsonString);
							BrowserHelper.executeJs(browser, jsCodeToExec);
						}
					});
				}
			}
		}
	}

	/**
	 * Close all screens.
	 */
	public void closeAllScreens() {
		// The shudder tab is removed from the tab bar before the whole application is closed.
		TabBar tabBar = getTabBar();
		if (tabBar != null) {
			if (shudderTabView != null) {
				TabItem webApplicationTabItem = tabBar.findTab(shudderTabView.getBrowser());
				if (webApplicationTabItem != null) {
					tabBar.removeTab(webApplicationTabItem);
				}
			}
		}
		HmiApplication hmiApplication = getHmiApplication();
		// Assumes the application was attached by createView.
		hmiApplication.getHmiApplicationManager().closeApplication(hmiApplication);

	}
}
