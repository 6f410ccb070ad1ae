/*
 * Hosts the programmable-parameters tool as a tabbed SWT view whose tabs are embedded web pages. A
 * single instance is made through createSingleton, and the static display methods move onto the
 * SWT display thread to call the matching show method. Each show method creates or reuses a
 * browser tab, registers Java functions the page script can call, and points the tab at a route of
 * one shared HTML app. Page actions come back through the launch methods, which store the chosen
 * option or modules in fields before queuing commands; showParameterScreen later reads those
 * fields into its URI. The remaining state is held here for other classes through getters and
 * setters, and the update methods push data into open pages by running JavaScript.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.complextools.common.ComplextoolsBrowserFunctions;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetail;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ShowVSCS;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramParamApplicationView extends TabbedSwtApplicationView {
	private static final Logger LOG = LoggerFactory.getLogger(ProgramParamApplicationView.class);
	/**
	 * Process-wide instance set by createSingleton and cleared by removeSingleton; every static
	 * display method does nothing and returns false while it is null.
	 */
	private static ProgramParamApplicationView instance = null;
	/**
	 * Created and registered with the global HookupHmiManager in the constructor, bound to this
	 * view and the PROGRAMPARAM_INSTRUCTIONS id.
	 */
	private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
	private static final String PROGRAMPARAM_INSTRUCTIONS = "PROGRAMPARAM_Information_screen";
	private static final String PARAM_INSTRUCTIONS = "PARAM_INSTRUCTION";
	/**
	 * Each show call appends its screen and closeScreen removes it again, so closeScreens can
	 * close every screen still listed.
	 */
	private ArrayList<Screen> screens = new ArrayList<Screen>();
	private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;
	/**
	 * Tab shared by the instruction and system-select screens; each of those show calls replaces
	 * it, and closeInstructionScreen sets it back to null.
	 */
	private WebApplicationTabPaneView tabView;
	private ComplextoolsBrowserFunctions browserFunctions;
	/**
	 * Created lazily so the instruction, module and parameter tabs can share one object;
	 * closeInstructionScreen clears it, so a later show builds a new one.
	 */
	private ProgramParamBrowserFunctions programParamBrowserFunctions;
    /**
     * Built once and reused until its tab is disposed, whose listener resets the field to null;
     * the same holds for parameterDisplayTabView.
     */
    private WebApplicationTabPaneView parameterOptionTabView;
	private WebApplicationTabPaneView parameterDisplayTabView;
    /**
     * Option id set by launchParamOptionTab; showParameterScreen treats only "option3" as
     * editable, so the empty default yields a disabled screen.
     */
    private String parameterOption = "";
	/**
	 * Set by launchParameterScreen and copied verbatim into the parameter screen URI path.
	 */
	private String selectedModules = "";
	private ShowVSCS parsedXmlObject;
	/**
	 * The collections below are handed out by reference through the getters, and the setters
	 * replace the reference instead of copying.
	 */
	private List<ECUDetailsDisplay> parameterList = new ArrayList<ECUDetailsDisplay>();
	private List <ECUDetailsDisplay> featureParameterList = new ArrayList<ECUDetailsDisplay>();
	/**
	 * Modified entries are keyed by config item alone, error entries by config item, "_" and
	 * module address, matching how checkForUpdates reads them.
	 */
	private Set<String> modifiedDidList = new HashSet<String>();
	private Set<String> errorDidList = new HashSet<String>();
	private Map<String, byte[]> currentValueMap = new HashMap<String, byte[]>();
	private Map<String, List<ECUDetail>> featureCodeMap = new HashMap<String, List<ECUDetail>>();
	private boolean featureWriteSuccess = false;
	private String featureSelected = "";
	private ProgramParamHelper programParamHelper;
	private Map<String, Map<String, String>> filteredModuleMap = new HashMap<String, Map<String, String>>();

	/**
	 * Registers this view for tab selection events, builds the helper around this view, forwards
	 * disposal to widgetDisposed and registers a tabbed hookup executor with HookupHmiManager.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	private ProgramParamApplicationView(Composite parent, HmiApplication hmiApplication) {
		super(parent, null);
		tabBar.addTabSelectionListener(this);
		programParamHelper = new ProgramParamHelper(this);

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Forwards to the private widgetDisposed, whose body is empty.
				ProgramParamApplicationView.this.widgetDisposed();
			}
		});
		tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, PROGRAMPARAM_INSTRUCTIONS, Translator.getMessage("datalogger.introduction"));
		HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);

	}

	/**
	 * Runs showSystemSelectScreen on the SWT display thread through syncExec, blocking the caller
	 * until it returns. Returns true whenever the singleton exists, even if Display.getDefault
	 * gives null and nothing runs. Being static synchronized, it is serialized with
	 * createSingleton and removeSingleton.
	 */
	public static synchronized boolean displaySystemSelectScreen(final Screen screen, final Argument[] arguments) {
		boolean ret = false;
		if (instance != null) {
			Display display = Display.getDefault();
			if (display != null) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showSystemSelectScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same pattern as displaySystemSelectScreen, for the instruction screen.
	 */
	public static synchronized boolean displayInstructionScreen(final Screen screen, final Argument[] arguments) {
		boolean ret = false;
		if (instance != null) {
			Display display = Display.getDefault();
			if (display != null) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showInstructionScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}
	

	/**
	 * Runs the page's __fdtDisableContinueButton in the parameter display tab; the tab must
	 * already exist, and as SWT requires for browser access, the caller must be on the display
	 * thread.
	 */
	public void updateContinueButtonStatus() {
		Browser browser = parameterDisplayTabView.getBrowser();
		BrowserHelper.executeJs(browser, "__fdtDisableContinueButton()");
	}
	
	/**
	 * Creates a new tab under the PARAM_INSTRUCTIONS id on every call and stores it in tabView.
	 * ProgramParamBrowserFunctions is registered only on the call that creates it, so after that
	 * only a call following closeInstructionScreen registers it again.
	 */
	public void showInstructionScreen(Screen screen, Argument[] arguments) {
			screens.add(screen);
			HmiApplication hmiApplication = getHmiApplication();
			tabView = addWebApplicationTabView(PARAM_INSTRUCTIONS, Translator.getMessage("application.status.instruction"), null, true);

			if (hmiApplication instanceof ProgramParamHmiApplication) {
				if (browserFunctions == null) {
					browserFunctions = new ComplextoolsBrowserFunctions((ProgramParamHmiApplication) hmiApplication);
				}
				tabView.registerCustomBrowserFunctions(browserFunctions);
			}
			
			if (programParamBrowserFunctions == null){
				programParamBrowserFunctions = new ProgramParamBrowserFunctions((ProgramParamHmiApplication) hmiApplication, this);
				tabView.registerCustomBrowserFunctions(programParamBrowserFunctions);
			}
			embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
			tabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
			// Handle dispose events
			tabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (browserFunctions != null) {
						tabView.deregisterCustomBrowserFunction(browserFunctions);
					}
					if (programParamBrowserFunctions != null) {
						tabView.deregisterCustomBrowserFunction(programParamBrowserFunctions);
					}
					tabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
				}
			});
			tabView.layout(true);
			// Sets the shared HmiApplicationView browser-ready flag once the page content has
			// loaded.
			tabView.addWebBrowserViewListener(new WebBrowserViewListener() {
				@Override
				public void browserContentReady(WebBrowserViewEvent e) {
					HmiApplicationView.setBrowserReady(true);
					// Acknowledge that the browser screen is available.
					LOG.debug("The web browser is now ready");
				}
			});
			// Has to follow the tabView assignment, because setAngularViewUri loads the route into
			// that field.
			setAngularViewUri("programparamInstructionScreen");
	}

	/**
	 * Removes the instruction tab from the tab bar if it is still there, then nulls tabView and
	 * programParamBrowserFunctions so the next show method builds fresh ones. Does nothing when
	 * tabView is already null.
	 */
	public void closeInstructionScreen() {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				LOG.info("Close instruction screen.");
				if (tabView != null) {
					TabItem instructionTabItem = tabBar.findTab(tabView);
					if (instructionTabItem != null) {
						tabBar.removeTab(instructionTabItem, false);
					}
					tabView = null;
					programParamBrowserFunctions = null;
				}
			}
		});
	}
	
	/**
	 * Closes the instruction tab before opening the system-select page in a new PARAM_INSTRUCTIONS
	 * tab. When an instruction tab was open, that close also clears programParamBrowserFunctions,
	 * so a new instance is created and registered here.
	 */
	private void showSystemSelectScreen(Screen screen, Argument[] arguments) {
		closeInstructionScreen();
		screens.add(screen);
		HmiApplication hmiApplication = getHmiApplication();
		tabView = addWebApplicationTabView(PARAM_INSTRUCTIONS, Translator.getMessage("program.param.tab"), null, true);

		if (hmiApplication instanceof ProgramParamHmiApplication) {
			if (browserFunctions == null) {
				browserFunctions = new ComplextoolsBrowserFunctions((ProgramParamHmiApplication) hmiApplication);
			}
			tabView.registerCustomBrowserFunctions(browserFunctions);
		}
		
		if (programParamBrowserFunctions == null){
			programParamBrowserFunctions = new ProgramParamBrowserFunctions((ProgramParamHmiApplication) hmiApplication, this);
			tabView.registerCustomBrowserFunctions(programParamBrowserFunctions);
		}
		embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
		tabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
		// Handle dispose events
		tabView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (browserFunctions != null) {
					tabView.deregisterCustomBrowserFunction(browserFunctions);
				}
				if (programParamBrowserFunctions != null) {
					tabView.deregisterCustomBrowserFunction(programParamBrowserFunctions);
				}
				tabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
			}
		});
		tabView.layout(true);
		tabView.addWebBrowserViewListener(new WebBrowserViewListener() {
			@Override
			public void browserContentReady(WebBrowserViewEvent e) {
				HmiApplicationView.setBrowserReady(true);
				// Acknowledge that the browser screen is available.
				LOG.debug("The web browser is now ready");
			}
		});
		// Loads the entry-condition route of the shared app into the new tab.
		setAngularViewUri("entrycondition");

}
	/**
	 * Only the first call builds the view; later calls ignore both arguments and return the
	 * existing instance.
	 */
	public static synchronized ProgramParamApplicationView createSingleton(Composite parent, HmiApplication hmiApplication) {
		if (instance == null) {
			LOG.info("Creating Progammable Parameters application view singleton...");
			instance = new ProgramParamApplicationView(parent, hmiApplication);
		}
		return instance;
	}

	/**
	 * Drops only the static reference without disposing the view, so a later createSingleton
	 * builds a second view.
	 */
	public static synchronized void removeSingleton() {
		if (instance != null) {
			instance = null;
		}
	}
	public void closeScreens() {
		// Iterates over a copy because closeScreen removes each screen from the list, which would
		// otherwise throw ConcurrentModificationException.
		for (Screen screen : new ArrayList<Screen>(screens)) {
			closeScreen(screen);
		}
	}
	private void widgetDisposed() {
		
	}
	/**
	 * Example: location "entrycondition" gives
	 * "apps/complextools/programParam/programparam-initial.html#!/entrycondition", which
	 * Installation resolves against the local web apps server. Requires tabView to be set.
	 */
	private void setAngularViewUri(String location) {
		String baseAppUri = "apps/complextools/programParam/programparam-initial.html#!/" + location;
		URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
		LOG.info(" {} ", tabUri );
		tabView.setUri(tabUri);
	}
	/**
	 * Removes the screen from the list even when invoking CloseScreen throws, so a failed close is
	 * logged and not retried.
	 */
	private void closeScreen(Screen targetScreen) {
		try {
			LOG.info("Close screen: {}", targetScreen);
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
		screens.remove(targetScreen);
	}
	/**
	 * Stores the option before queuing the command so showParameterScreen can read it when it
	 * builds the URI; the "true" argument marks this path, while launchParameterScreen passes
	 * "false".
	 */
	public void launchParamOptionTab(String optionValue) {
		parameterOption = optionValue;
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new LaunchParamOptionTabCommand("true"));
            }
		});
	}
	/**
	 * Queues the entry-condition command from the display thread without waiting for it to run.
	 */
	public void launchParamEntryConditionScreen() {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new LaunchParamEntryConditionCommand());
            }
		});
	}
	/**
	 * Stores the module selection first, since the parameter screen URI built later reads
	 * selectedModules.
	 */
	public void launchParameterScreen(String selectedModule) 
	{
		selectedModules = selectedModule;
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				CommandUtil.invokeCommandAsync(new LaunchParamOptionTabCommand("false"));
			}
		});
	}
	/**
	 * Same pattern as displaySystemSelectScreen, for the module selection screen.
	 */
	public static synchronized boolean displayModulesScreen(final Screen screen, final Argument[] arguments) {
		boolean ret = false;
		if (instance != null) {
			Display display = Display.getDefault();
			if (display != null) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showModulesScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}
	/**
	 * Same pattern as displaySystemSelectScreen, for the parameter display screen.
	 */
	public static synchronized boolean displayParameterScreen(final Screen screen, final Argument[] arguments) {
		boolean ret = false;
		if (instance != null) {
			Display display = Display.getDefault();
			if (display != null) {
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						instance.showParameterScreen(screen, arguments);
					}
				});
			}
			ret = true;
		}
		return ret;
	}
	/**
	 * Creates the module tab with three sets of browser functions on first use, or selects the
	 * existing one. The URI is set on every call, so a reused tab reloads the modulesScreen route.
	 * Always returns true.
	 */
	private boolean showModulesScreen(Screen screen, Argument[] arguments) 
	{
		LOG.info("Creating tab for Module select");
		screens.add(screen);
		HmiApplication hmiApplication = getHmiApplication();
		if (hmiApplication instanceof ProgramParamHmiApplication) 
		{
			ProgramParamHmiApplication programParamHmiApplication = (ProgramParamHmiApplication) hmiApplication;
			if (programParamBrowserFunctions == null) {
				programParamBrowserFunctions = new ProgramParamBrowserFunctions(programParamHmiApplication, this);
			}
		}
		// create a tab
		if (parameterOptionTabView == null) 
		{
			parameterOptionTabView = addWebApplicationTabView("ST_CV_DTCDETAILVIEW_TAB", "Select Modules", null, true, true);
			parameterOptionTabView.registerCustomBrowserFunctions(programParamBrowserFunctions);
			// hookup to java functions that script running on webpage calls later
			EmbeddedWebHookupBrowserFunctions paramEmbeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
			parameterOptionTabView.registerCustomBrowserFunctions(paramEmbeddedWebHookupBrowserFunctions);
			ApplicationManagerBrowserFunctions appManBrowserFunctions = new ApplicationManagerBrowserFunctions(hmiApplication.getHmiApplicationManager(), getHmiApplication());
			parameterOptionTabView.registerCustomBrowserFunctions(appManBrowserFunctions);
			parameterOptionTabView.addWebBrowserViewListener(new WebBrowserViewListener() {
				@Override
				public void browserContentReady(WebBrowserViewEvent e) {
					HmiApplicationView.setBrowserReady(true);
					// Acknowledge that the browser screen is available.
					LOG.debug("The web browser is now ready");
				}
			});
	
			// Handle dispose events
			parameterOptionTabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					parameterOptionTabView.deregisterCustomBrowserFunction(programParamBrowserFunctions);
					parameterOptionTabView.deregisterCustomBrowserFunction(paramEmbeddedWebHookupBrowserFunctions);
					parameterOptionTabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
					parameterOptionTabView.dispose();
					parameterOptionTabView = null;
				}
			});
		} else {
			switchToModuleSelectScreen();
		}
		String appUri = "apps/complextools/programParam/programparam-initial.html#!modulesScreen/";
		URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
		parameterOptionTabView.setUri(tabUri);
		// trigger the browser to update its layout
		parameterOptionTabView.layout(true);
		return true;
	}
	/**
	 * Same create-or-reuse flow as showModulesScreen for the parameter tab; here the URI also
	 * carries the edit mode, the selected modules and the feature flag. Always returns true.
	 */
	private boolean showParameterScreen(Screen screen, Argument[] arguments) 
	{
		LOG.info("Creating tab for parameter view display");
		screens.add(screen);
		HmiApplication hmiApplication = getHmiApplication();
		if (hmiApplication instanceof ProgramParamHmiApplication) 
		{
			ProgramParamHmiApplication programParamHmiApplication = (ProgramParamHmiApplication) hmiApplication;
			if (programParamBrowserFunctions == null) {
				programParamBrowserFunctions = new ProgramParamBrowserFunctions(programParamHmiApplication, this);
			}
		}
		// create a tab
		if (parameterDisplayTabView == null) 
		{
			parameterDisplayTabView = addWebApplicationTabView("ST_CV_DTCDETAILVIEW_TAB", Translator.getMessage("program.param.tab"),  null, true, true);
			parameterDisplayTabView.registerCustomBrowserFunctions(programParamBrowserFunctions);
			// hookup to java functions that script running on webpage calls later
			EmbeddedWebHookupBrowserFunctions paramEmbeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
			parameterDisplayTabView.registerCustomBrowserFunctions(paramEmbeddedWebHookupBrowserFunctions);
			ApplicationManagerBrowserFunctions appManBrowserFunctions = new ApplicationManagerBrowserFunctions(hmiApplication.getHmiApplicationManager(), getHmiApplication());
			parameterDisplayTabView.registerCustomBrowserFunctions(appManBrowserFunctions);
			parameterDisplayTabView.addWebBrowserViewListener(new WebBrowserViewListener() {
				@Override
				public void browserContentReady(WebBrowserViewEvent e) {
					HmiApplicationView.setBrowserReady(true);
					// Acknowledge that the browser screen is available.
					LOG.debug("The web browser is now ready");
				}
			});
	
			// Handle dispose events
			parameterDisplayTabView.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					parameterDisplayTabView.deregisterCustomBrowserFunction(programParamBrowserFunctions);
					parameterDisplayTabView.deregisterCustomBrowserFunction(paramEmbeddedWebHookupBrowserFunctions);
					parameterDisplayTabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
					parameterDisplayTabView.dispose();
					parameterDisplayTabView = null;
				}
			});
		} else {
			switchToParameterDisplayScreen();
		}
		// The resource uri has the form "...#!parameterScreen/<disabled>/<selectedModules>/<featureSelected>"
		boolean disabled = !parameterOption.equals("option3");
		// This local boolean shadows the featureSelected string field, which plays no part in the
		// URI.
		boolean featureSelected = false;
		if ((GetModuleParametersImpl.getFeatureOption() == 0) || (GetModuleParametersImpl.getFeatureOption() == 1) || (GetModuleParametersImpl.getFeatureOption() == 2)) {
			featureSelected = true;
		}
		String appUri = "apps/complextools/programParam/programparam-initial.html#!parameterScreen/" + disabled + "/" + selectedModules + "/" + featureSelected;
		URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
		parameterDisplayTabView.setUri(tabUri);
		// trigger the browser to update its layout
		parameterDisplayTabView.layout(true);
		return true;
	}
	
	public ShowVSCS getParsedXmlObject() {
		return parsedXmlObject;
	}
	public void setParsedXmlObject(ShowVSCS parsedXmlObject) {
		this.parsedXmlObject = parsedXmlObject;
	}

	/**
	 * Assumes the module tab exists; it is called from showModulesScreen only on the branch where
	 * parameterOptionTabView is set.
	 */
	public void switchToModuleSelectScreen() {
		TabBar bar = getTabBar();
		bar.setSelection(bar.findTab(parameterOptionTabView));
	}
	/**
	 * Assumes the parameter tab exists, as on the reuse branch of showParameterScreen.
	 */
	public void switchToParameterDisplayScreen() {
		TabBar bar = getTabBar();
		bar.setSelection(bar.findTab(parameterDisplayTabView));
	}
	public List<ECUDetailsDisplay> getParameterList() {
		return parameterList;
	}
	public void setParameterList(List<ECUDetailsDisplay> paramList) {
		parameterList = paramList;
	}
	public List<ECUDetailsDisplay> getFeatureParameterList() {
		return featureParameterList;
	}

	public void setFeatureParameterList( List <ECUDetailsDisplay> featureParamList) {
		featureParameterList = featureParamList;
	}

	public Set<String> getModifiedDidList() {
		return modifiedDidList;
	}

	public void setModifiedDidList(Set<String> didList) {
		modifiedDidList = didList;
	}
	
	public Set<String> getErrorDidList() {
		return errorDidList;
	}

	public void setErrorDidList(Set<String> didList) {
		errorDidList = didList;
	}
	
	public Map<String, byte[]> getCurrentValueMap() {
		return currentValueMap;
	}

	public void setCurrentValueMap(Map<String, byte[]> currentDidValueeMap) {
		this.currentValueMap = currentDidValueeMap;
	}

	public Map<String, List<ECUDetail>> getFeatureCodeMap() {
		return featureCodeMap;
	}

	public void setfeatureCodeMap(Map<String, List<ECUDetail>> featureCode) {
		this.featureCodeMap = featureCode;
	}
	
    public void setFeatureWriteSuccess(boolean featureWriteSuccess) {
		this.featureWriteSuccess = featureWriteSuccess;
	}
	
	public boolean getFeatureWriteSuccess() {
		return featureWriteSuccess;
	}
	public void setFeatureSelected(String featureSelected) {
		this.featureSelected = featureSelected;
	}
	
	public String getFeatureSelected() {
		return featureSelected;
	}

	public Map<String, Map<String, String>> getFilteredModuleMap() {
		return filteredModuleMap;
	}

	public void setFilteredModuleMap(Map<String, Map<String, String>> filteredModuleMap) {
		this.filteredModuleMap = filteredModuleMap;
	}

	/**
	 * Error state wins over modified state. Example: item "CFG1" and address "10" return "error"
	 * if "CFG1_10" is in errorDidList, else "true" if "CFG1" is in modifiedDidList, else "false".
	 */
	public String checkForUpdates(String currentConfigItem, String moduleAddress) {
		String concatConfigModuleAddr = currentConfigItem + "_" + moduleAddress;
		if(errorDidList.contains(concatConfigModuleAddr))
			return "error";
		else if(modifiedDidList.contains(currentConfigItem))
			return "true";
		else
			return "false";
	}
	/**
	 * Gathers module and feature data on the calling thread before moving to the display thread,
	 * then passes it to the page's __fdtUpdateData. The value's string form is inserted unquoted,
	 * so it must already be a valid JavaScript expression; null becomes the literal null. Needs
	 * the module tab to be open.
	 */
	public void updateModuleNames(){
		Object resultValue = programParamHelper.getModulesAndFeatures();
		DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
				Browser browser = parameterOptionTabView.getBrowser();
            	String jsCodeToExec = String.format("__fdtUpdateData(%s)", resultValue);
            	BrowserHelper.executeJs(browser, jsCodeToExec);
			}
		});
	}
	/**
	 * Same unquoted injection as updateModuleNames, into __fdtUpdateParameterData of the parameter
	 * tab, which must be open.
	 */
	public void updateParameterScreen(String resultValue){
		DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
				Browser browser = parameterDisplayTabView.getBrowser();
            	String jsCodeToExec = String.format("__fdtUpdateParameterData(%s)", resultValue);
            	BrowserHelper.executeJs(browser, jsCodeToExec);
			}
		});
	}
	/**
	 * Same unquoted injection, into _fdtPopulateResult of the parameter tab, which must be open.
	 */
	public void loadingParameterScreen(Object resultValue){
		DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
				Browser browser = parameterDisplayTabView.getBrowser();
            	String jsCodeToExec = String.format("_fdtPopulateResult(%s)", resultValue);
            	BrowserHelper.executeJs(browser, jsCodeToExec);
			}
		});
	}
}
