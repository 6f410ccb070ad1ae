/*
 * Single tabbed SWT view for the clutch anomaly detection test that hosts up to three web tabs,
 * for introduction, selection and result, each loading one local web app at a different Angular
 * route. Static display methods can be called from any thread: they switch to the UI thread, where
 * a tab and its own browser-function set are built lazily before the tab is pointed at its route.
 * The static instance and resultStatus are shared state guarded by class-level synchronization.
 * The result must be set before the result screen is shown, and the close and clear methods drop
 * tabs and references at the end.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.commands.AllClutchAnomalyDetectClutchTestCommand;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>AllClutchAnomalyDetectionTestApplicationView</code> handles displayScreens, BrowserFunctions and switching between tabs.
 *
 */
public class AllClutchAnomalyDetectionTestApplicationView extends TabbedSwtApplicationView {
	private static final transient Logger LOG = LoggerFactory.getLogger(AllClutchAnomalyDetectionTestApplicationView.class);
	/**
	 * Set by createSingleton and cleared by removeSingleton; each static display method checks it
	 * for null and disposal before use.
	 */
	private static AllClutchAnomalyDetectionTestApplicationView instance = null;
	/**
	 * Each Screen passed to a show method is appended, repeats included, and closeScreens later
	 * sends a ScreenClosed command for every entry.
	 */
	private ArrayList<Screen> screens= new ArrayList<Screen>();
	public static final String ALL_CLUTCH_TEST_INSTRUCTION_SCREEN = "AllClutchAnomalyDetectionTestInstructionScreen";
	public static final String ALL_CLUTCH_TEST_SELECTION_SCREEN = "AllClutchTestSelectionScreen";
	public static final String ALL_CLUTCH_TEST_RESULT_SCREEN = "AllClutchAnomalyDetectionTestResultScreen";
	private HmiApplication hmiApplication;
	/**
	 * browserFunctionsCT, browserFunctionSelection and browserFunctionsResult double as built
	 * flags: while one is null, the matching show method builds its tab again.
	 */
	private AllClutchAnomalyDetectTestBrowserFunction browserFunctionsCT;
	private WebApplicationTabPaneView allClutchTabView;
	private WebApplicationTabPaneView allClutchSelectionTabView;
	private AllClutchAnomalyDetectTestBrowserFunction browserFunctionsResult;
	private AllClutchAnomalyDetectTestBrowserFunction browserFunctionSelection;
	private WebApplicationTabPaneView allClutchResultTabView;
	private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
	private DefaultSwtTabbedHookupExecutor selectionHookupHmiExecutor;
	private DefaultSwtTabbedHookupExecutor resultHookupHmiExecutor;
	/**
	 * Route segment for the result page, written by setTestResult and read when the result screen
	 * is shown; it is static, so it can be set before the view exists.
	 */
	private static String resultStatus;

	/**
	 * Constructor of this class
	 * @param parent
	 */
	private AllClutchAnomalyDetectionTestApplicationView(Composite parent) {
		// tabBar is an inherited field, so it can be used only after the super call.
		super(parent, null);
		tabBar.addTabSelectionListener(this);
		// The dispose listener delegates to the private widgetDisposed below, which unregisters
		// the three hookup executors when the view goes away.
		this.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					AllClutchAnomalyDetectionTestApplicationView.this.widgetDisposed(e);
				}
			});
		// One hookup executor is registered with the shared HookupHmiManager for each screen name;
		// the selection and result executors use the same translated label key.
		tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
				ALL_CLUTCH_TEST_INSTRUCTION_SCREEN, Translator.getMessage("datalogger.introduction"));
		HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);
		selectionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
				ALL_CLUTCH_TEST_SELECTION_SCREEN, Translator.getMessage("mode6.results"));
		HookupHmiManager.getInstance().addHookupHmiExecutor(selectionHookupHmiExecutor);
		resultHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
				ALL_CLUTCH_TEST_RESULT_SCREEN, Translator.getMessage("mode6.results"));
		HookupHmiManager.getInstance().addHookupHmiExecutor(resultHookupHmiExecutor);
	}

	/**
	 * <code>createSingleton</code> method that implements the singleton pattern
	 * for the All ClutchAnomalyDetectionTest application view.
	 *
	 * @param parent
	 *            <code>Composite</code> of the application view.
	 * @return the singleton application view.
	 */
	public static synchronized AllClutchAnomalyDetectionTestApplicationView createSingleton(Composite parent) {
		// parent is used only on the first call; later calls return the existing view and ignore
		// the argument.
		if (instance == null) {
			LOG.info("Creating AllClutchAnomalyDetection Test application view singleton...");
			instance = new AllClutchAnomalyDetectionTestApplicationView(parent);
		}
		return instance;
	}

	/**
	 * <code>removeSingleton</code> method to remove the singleton application
	 * view for All ClutchAnomalyDetectionTest.
	 */
	protected static synchronized void removeSingleton() {
		// Only the static reference is dropped; the widget itself is not disposed here, so a later
		// createSingleton builds a fresh view.
		if (instance != null) {
			instance = null;
		}
	}

	private void widgetDisposed(DisposeEvent e) {
		// Each executor is removed before its field is nulled, because removal needs the same
		// reference that the constructor added.
		HookupHmiManager.getInstance().removeHookupHmiExecutor(tabbedHookupHmiExecutor);
		tabbedHookupHmiExecutor = null;
		HookupHmiManager.getInstance().removeHookupHmiExecutor(selectionHookupHmiExecutor);
		selectionHookupHmiExecutor = null;
		HookupHmiManager.getInstance().removeHookupHmiExecutor(resultHookupHmiExecutor);
		resultHookupHmiExecutor = null;
	}

	/**
	 * Static method to display Introduction screen
	 *
	 * @param screen
	 * @param arguments
	 *
	 * @return boolean
	 */
	public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
		// Holding the class lock keeps instance from being replaced or removed between the null
		// check and the UI call, and syncExec blocks the caller until showIntroductionScreen has
		// run on the UI thread.
		boolean ret = false;
		if (instance != null && !instance.isDisposed()) {
			Display display = Display.getDefault();
			if(display!=null && !display.isDisposed()) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showIntroductionScreen(screen, arguments);
					}
				});
			}
			// true is returned whenever a live instance exists, even if no usable display was
			// found and nothing was shown; false means there is no view to show into.
			ret = true;
		}
		return ret;
	}

	/**
	 * Static method to display selection screen
	 *
	 * @param screen
	 * @param arguments
	 *
	 * @return boolean
	 */
	public static synchronized boolean displaySelectionScreen(final Screen screen, final Argument[] arguments) {
		boolean ret = false;
		if (instance != null && !instance.isDisposed()) {
			Display display = Display.getDefault();
			if(display!=null && !display.isDisposed()) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showSelectionScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Static method to display result screen
	 *
	 * @param screen
	 * @param arguments
	 *
	 * @return boolean
	 */
	public static synchronized boolean displayTestResultScreen(final Screen screen, final Argument[] arguments) {
		// Callers should call setTestResult before this, so that the route built in
		// showTestResultScreen carries the intended status.
		boolean ret = false;
		if (instance != null && !instance.isDisposed()) {
			Display display = Display.getDefault();
			if(display!=null && !display.isDisposed()) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showTestResultScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Method to show the Introduction screen
	 *
	 * @param screen
	 * @param arguments
	 */
	private void showIntroductionScreen(Screen screen, Argument[] arguments) {
		hmiApplication = getHmiApplication();
		// The guard needs both an unbuilt tab and an owning application of the expected type, so
		// the tab is built only after AllClutchAnomalyDetectionTestHmiApplication.createView has
		// linked itself.
		if (browserFunctionsCT == null && hmiApplication instanceof AllClutchAnomalyDetectionTestHmiApplication) {
			allClutchTabView = addWebApplicationTabView("CClutchIntroductionScreen", Translator.getMessage("datalogger.introduction"), null, true);
			browserFunctionsCT = new AllClutchAnomalyDetectTestBrowserFunction(this);
			allClutchTabView.registerCustomBrowserFunctions(browserFunctionsCT);
			// When the tab widget is disposed, its browser functions are deregistered from it; the
			// null check covers a field already cleared by closeIntroductionScreen or
			// clearObjectsFromView.
			allClutchTabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (allClutchTabView != null) {
						allClutchTabView.deregisterCustomBrowserFunction(browserFunctionsCT);
					}
				}
			});
		}
		screens.add(screen);
		LOG.info("called Introduction screen");
		// The tab is navigated even when it already existed, so each call reloads the precondition
		// route; the screen is recorded first, so closeScreens includes it.
		setAngularViewUri("#!/precondition", allClutchTabView);
	}

	/**
	 * Method to show the selection screen
	 *
	 * @param screen
	 * @param arguments
	 */
	private void showSelectionScreen(Screen screen, Argument[] arguments) {
		hmiApplication = getHmiApplication();
		if (browserFunctionSelection == null && hmiApplication instanceof AllClutchAnomalyDetectionTestHmiApplication) {
			allClutchSelectionTabView = addWebApplicationTabView("CClutchSelectionScreen", Translator.getMessage("program.param.option"), null, true);
			browserFunctionSelection = new AllClutchAnomalyDetectTestBrowserFunction(this);
			allClutchSelectionTabView.registerCustomBrowserFunctions(browserFunctionSelection);
			allClutchSelectionTabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (allClutchSelectionTabView != null) {
						allClutchSelectionTabView.deregisterCustomBrowserFunction(browserFunctionSelection);
					}
				}
			});
		}
		screens.add(screen);
		LOG.info("called Selection screen");
		setAngularViewUri("#!/selection", allClutchSelectionTabView);
	}

	/**
	 * Method to show the result screen
	 *
	 * @param screen
	 * @param arguments
	 *
	 */
	private void showTestResultScreen(Screen screen, Argument[] arguments) {
		hmiApplication = getHmiApplication();
		if (browserFunctionsResult == null && hmiApplication instanceof AllClutchAnomalyDetectionTestHmiApplication) {

			// Unlike the other two tabs, this one is named with the same result screen constant
			// that its hookup executor uses.
			allClutchResultTabView = addWebApplicationTabView(ALL_CLUTCH_TEST_RESULT_SCREEN, Translator.getMessage("mode6.results"), null, true);
			browserFunctionsResult = new AllClutchAnomalyDetectTestBrowserFunction(this);
			allClutchResultTabView.registerCustomBrowserFunctions(browserFunctionsResult);
			allClutchResultTabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (allClutchResultTabView != null) {
						allClutchResultTabView.deregisterCustomBrowserFunction(browserFunctionsResult);
					}
				}
			});
		}
		screens.add(screen);
		LOG.info("called Result screen");
		// Example: after setTestResult("abc", false) the route is #!/result/abc/; after an abort
		// or a null result, resultStatus is null and string concatenation gives #!/result/null/.
		setAngularViewUri("#!/result/" + resultStatus + "/", allClutchResultTabView);
	}

	/**
	 * Method to call angular base URI
	 *
	 * @param location
	 * @param tabView
	 */
	private void setAngularViewUri(String location, WebApplicationTabPaneView tabView) {
		// All three screens load the same page and differ only in the route fragment appended
		// here; for example #!/selection is appended to the html path, which is then resolved
		// against the local server web apps root.
		final String baseAppUri = "apps/complextools/allclutchanomalydetectiontest/allclutch-anomaly-detect-initial.html" + location;
		URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
		LOG.info(tabUri.toString());
		tabView.setUri(tabUri);
	}

	/**
	 * Retrieves the current instance of the singleton
	 *
	 * @return the instance of the singleton
	 */
	public static synchronized AllClutchAnomalyDetectionTestApplicationView getSingleton() {
		return instance;
	}

	/**
	 * Method to close specific Screen
	 *
	 * @param targetScreen
	 *          --> Screen that needs to be closed
	 */
	private void closeScreen(Screen targetScreen) {
		try {
			// A failed invoke is logged and swallowed, so closeScreens goes on with the remaining
			// screens.
			CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
	}

	/**
	 * To close all the tabs of this Application
	 *
	 * @param result
	 */
	public void closeAllScreens(final boolean result) {
		// The introduction and result tabs are matched by their browser widget and removed if
		// present; afterwards the whole application is closed through its manager.
		TabBar tabBar = getTabBar();
		if (tabBar != null && allClutchTabView != null) {
			TabItem webApplicationTabItem = tabBar.findTab(allClutchTabView.getBrowser());
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
			}
		}
		if (tabBar != null && allClutchResultTabView != null) {
			TabItem webApplicationTabItem = tabBar.findTab(allClutchResultTabView.getBrowser());
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
			}
		}
		hmiApplication = getHmiApplication();
		hmiApplication.getHmiApplicationManager().closeApplication(hmiApplication);
	}

	/**
	 * To close the first tab of this application
	 */
	public void closeIntroductionScreen() {
		TabBar tabBar = getTabBar();
		if (tabBar != null && allClutchTabView != null) {
			// Removes whatever tab is at position 0, relying on the introduction tab being first;
			// clearing both fields lets the next showIntroductionScreen rebuild the tab.
			TabItem webApplicationTabItem = tabBar.getTabItems().get(0);
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
				allClutchTabView = null;
				browserFunctionsCT = null;
			}
		}
	}

	/**
	 * To close the second tab of this application
	 */
	public void closeTestResultScreen() {
		final TabBar tabBar = getTabBar();
		if (tabBar != null && allClutchResultTabView != null && !allClutchResultTabView.isDisposed()) {
			// Removes whatever tab is at position 1, relying on tab order rather than matching the
			// result view; clearing browserFunctionsResult is enough for showTestResultScreen to
			// build a new result tab.
			TabItem webApplicationTabItem = tabBar.getTabItems().get(1);
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
				browserFunctionsResult = null;
			}
		}
	}

	/**
	 * Method closing screens
	 */
	protected void closeScreens() {
		// The loop runs over a copy, so changes made to screens while a ScreenClosed command runs
		// cannot disturb it.
		List<Screen> openScreens = new ArrayList<Screen>(screens);
		for (Screen openScreen : openScreens) {
			closeScreen(openScreen);
		}
	}

	/**
	 * Invokes the clutch test command asynchronously
	 */
	public void showSelectionScreen(final boolean isShowScreen) {
		// The command is only started from the UI thread; invokeCommandAsync returns without
		// waiting for it, so this method does not block on the test.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new AllClutchAnomalyDetectClutchTestCommand(isShowScreen));
			}
		});
	}

	/**
	 * To convert hex data into enum values
	 *
	 * @param hex
	 * @param enumParams
	 * @return String
	 * @throws NumberFormatException
	 */
	public String convertWithEnumeratedParams(String hex,
			EnumeratedParameters enumParams) throws NumberFormatException {
		// Example: hex "1A" parses to 26, and the description of the first enum member whose value
		// is 26 is returned; a non-hex string throws NumberFormatException.
		int enumValue = Integer.parseInt(hex, 16); //Parse hex string to int value
		// A single space is returned when no member matches or the member list is empty.
		String enumValueStr = " ";
		// check if value is in within the list of defined enum values
		for (EnumMember enumMember : enumParams.getEnumMember()) {
			if (enumMember.getEnumValue() == enumValue) {
				enumValueStr = enumMember.getDescription(); //Store the description if found match in enum list
				break;
			}
		}
		return enumValueStr;
	}

	/**
	 * Method to clear objects from view
	 */
	public void clearObjectsFromView() {
		// Each function set disposes its BrowserFunctions before the references are nulled, so the
		// next show call builds its tab from scratch.
		if (browserFunctionsCT != null) {
			browserFunctionsCT.disposeFunctions();
		}
		if (browserFunctionsResult != null) {
			browserFunctionsResult.disposeFunctions();
		}
		if (browserFunctionSelection !=null) {
			browserFunctionSelection.disposeFunctions();
		}
		browserFunctionsCT = null;
		browserFunctionsResult = null;
		browserFunctionSelection = null;
		allClutchTabView = null;
		allClutchResultTabView = null;
	}

	/**
	 * Method to set the test result
	 *
	 * @param result
	 * @param isTestAborted
	 */
	public static synchronized void setTestResult(String result, boolean isTestAborted){
		// An aborted run or a null result stores null instead of the given text.
		if((!isTestAborted) && (result!=null)){
			resultStatus=result;
		}
		else{
			resultStatus=null;
		}
	}
}
