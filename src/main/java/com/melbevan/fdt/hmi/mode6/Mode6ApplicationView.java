/*
 * Provides the single tabbed SWT view of the Mode 6 application. While it is alive it registers
 * hookup executors for instructions and pop-ups, and on request it opens a web tab showing the
 * results page. Screen requests arrive through static methods, which hand the work to the SWT UI
 * thread with asyncExec and then reach the view through the static instance. Results travel from
 * the screen argument into Mode6HmiWebApplication, where the browser functions registered on the
 * tab can read them. Retest and loop requests are sent as commands through the shared command
 * invoker.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.mode6.commands.LoopCommand;
import com.melbevan.fdt.hmi.mode6.commands.RetestCommand;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.ui.command.CloseScreen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("checkstyle:FinalClass")
public class Mode6ApplicationView extends TabbedSwtApplicationView {
	private static final transient Logger LOG = LoggerFactory.getLogger(Mode6ApplicationView.class);

	/**
	 * Shared by all the static entry points. createSingleton sets it and removeSingleton clears
	 * it, both synchronized on the class.
	 */
	private static Mode6ApplicationView instance = null;

	/**
	 * Every screen shown through showResultsScreen is appended here, and closeScreens asks the
	 * command invoker to close each one.
	 */
	private ArrayList<Screen> screens = new ArrayList<Screen>();

	private Mode6BrowserFunctions mode6BrowserFunctions;
	private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
	private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
	/**
	 * Points at the most recently created results tab. Each showResultsScreen replaces it, and the
	 * close paths remove only this tab.
	 */
	private WebApplicationTabPaneView resultsTabView;
	private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    private static final String RESULTS_SCREEN = "Mode6Results";

	/**
	 * Gets or creates the singleton instance of this class.
	 *
	 * @param parent The parent composite.
	 * @return The singleton instance of this class.
	 */
	public static synchronized Mode6ApplicationView createSingleton(Composite parent) {
		// Only the first call builds the view. Later calls return the same view and ignore their
		// parent argument.
		if (instance == null) {
			LOG.info("Creating Mode6 application view singleton...");
			instance = new Mode6ApplicationView(parent);
		}
		return instance;
	}
	
	public static synchronized void removeSingleton() {
		if (instance != null) {
			// Only drops the static reference; the widget is not disposed here. The next
			// createSingleton call builds a new view.
			instance = null;
		}
	}

	/**
	 * The constructor.
	 *
	 * @param parent The parent composite.
	 */
	private Mode6ApplicationView(Composite parent) {
		super(parent, null);
		
		// The view listens to its own tab bar, but tabSelected takes no action on the events.
		tabBar.addTabSelectionListener(this);
		
		hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
				"Mode6Instructions",
				Translator.getMessage("application.status.instruction"));
		
		// Registered with the global hookup manager for the life of this widget. The dispose
		// listener below removes both executors again.
		HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

		// pop-up hookup
		popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
				"SelfTestPopUp",
				Translator.getMessage("keystateManager.popup"));

		HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

		// Unregistering on dispose keeps the shared manager from holding executors that belong to
		// a disposed view.
		this.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				Mode6ApplicationView.this.widgetDisposed(e);
			}
			
		});

	}
	
	private void widgetDisposed(DisposeEvent e)
	{
		HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
		HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
	}

		/**
		 * Can be called from any thread. It only schedules showResultsScreen on the UI thread and
		 * returns at once. The result is true whenever the singleton exists, even if no display
		 * was found, and false otherwise.
		 */
		public static synchronized boolean displayResultsScreen(
				final Screen screen,
				final Argument[] arguments) {
			boolean ret = false;
			if (instance != null) {
				Display display = Display.getDefault();
				if (display != null) {
					display.asyncExec(new Runnable() {

						@Override
						public void run() {
							// Re-reads the instance when the task runs, since removeSingleton may
							// have cleared it between scheduling and running.
							Mode6ApplicationView view = Mode6ApplicationView.instance;
							if (view != null) {
								view.showResultsScreen(screen, arguments);
							}
						}

					});
				}
				ret = true;
			}
			return ret;
		}

	/**
	 * Scans the arguments by category. When several share a category the last match wins, and null
	 * means none matched.
	 */
	private Argument getArgument(final String name, final Argument[] arguments)
	{
		Argument mode6TestDataArg = null;
		for (final Argument arg : arguments)
		{
			if(arg.getCategory().equals(name))
			{
				mode6TestDataArg = arg;
			}
		}

		return mode6TestDataArg;
	}

	/**
	 * Runs on the UI thread. Each call adds a new results tab and records the screen, so two calls
	 * give two tabs while resultsTabView points only at the newer one.
	 */
	protected void showResultsScreen(final Screen screen, final Argument[] arguments) {
		screens.add(screen);

		resultsTabView = addWebApplicationTabView("MODE_6_RESULTS_TAB", Translator.getMessage("application.status.results"),
				null, true);

        // One column with zero margins and spacing lets the embedded browser fill the whole tab.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        resultsTabView.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        resultsTabView.setLayoutData(gd);

		CombinedMode6TestData mode6TestData = null;
		Argument mode6TestDataArg = getArgument("OBD_TEST_RESULTS", arguments);

		if (mode6TestDataArg != null) {
			// The argument's wrapped value must be a CombinedMode6TestData; any other type makes
			// this cast throw ClassCastException.
			mode6TestData = (CombinedMode6TestData) mode6TestDataArg.getValue().getValue();
		}

		HmiApplication hmiApplication = getHmiApplication();
		if (hmiApplication instanceof Mode6HmiWebApplication) {
			Mode6HmiWebApplication mode6HmiApplication = (Mode6HmiWebApplication) hmiApplication;

			if (mode6TestData != null) {
				// Stored on the application so the browser functions, which hold that application,
				// can read it when the page asks.
				mode6HmiApplication.setMode6Results(mode6TestData);
			} else {
				LOG.error("Argument Mode6_TEST_RESULTS has not been supplied to the screen!");
			}

			// Built only when the application is a Mode6HmiWebApplication, then reused for later
			// tabs.
			if(mode6BrowserFunctions == null){
				mode6BrowserFunctions = new Mode6BrowserFunctions((Mode6HmiWebApplication) getHmiApplication());
			}
		}
		resultsTabView.registerCustomBrowserFunctions(mode6BrowserFunctions);

		// A new hookup function set is made for each tab, unlike the Mode 6 set, which is shared.
		embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
		resultsTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);


		// The captured local keeps the right tab for the listener even after resultsTabView is
		// replaced by a later call.
		final WebApplicationTabPaneView disposedTabView = resultsTabView;
		resultsTabView.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Only the Mode 6 functions are deregistered when this tab goes.
				disposedTabView.deregisterCustomBrowserFunction(mode6BrowserFunctions);
			}
		});

		// The fragment selects the results route of the web page served by the local server.
		String appUri = "apps/mode6/mode6-initial.html" + "#!/results";
		URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
		resultsTabView.setUri(tabUri);

		// Forces a relayout so the new tab and its browser get their size at once.
		resultsTabView.layout(true);

	}

	public void closeScreens() {

		// Iterates over a copy, so changes to screens while closing cannot disturb the loop.
		List<Screen> openScreens = new ArrayList<Screen>(screens);
		for (Screen openScreen : openScreens) {
			closeScreen(openScreen);
		}
	}

	private void closeExistingResultsScreen() {
		LOG.info("Closing Result Screen ");

		// Looks up only the newest results tab; if it is no longer in the tab bar, nothing is
		// removed.
		TabItem resultsTabItem = getTab(resultsTabView);
		if (resultsTabItem != null) {
			LOG.info("Remove Tab");
			tabBar.removeTab(resultsTabItem);
		}

		LOG.info("Closing Result Screen Complete");

	}

	private TabItem getTab(Composite view) {
		TabItem tabItem = null;
		TabBar tabBar = getTabBar();

		if (tabBar != null) {
			tabItem = tabBar.findTab(view);
		}

		return tabItem;
	}

	/**
	 * Failures are logged rather than thrown, so closeScreens goes on to the next screen.
	 */
	public void closeScreen(Screen targetScreen) {
		try {
			CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
		} catch (Exception e) {
			LOG.error("Could not invoke CloseScreen command.", e);
		}
	}


	/**
	 * Sends RetestCommand without waiting for its outcome, then removes the results tab straight
	 * away. The tab is removed even when no invoker is available or the command fails.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void retest() {

		LOG.info("Mode 6: BACK IN RETEST");

		final RetestCommand command = new RetestCommand();
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {

					// Success needs no action. Errors during the async run are logged here, while
					// errors raised on submission are caught below.
					@Override
					public void onCommandExecutionSuccess(Void result) {
					}

					@Override
					public void onCommandExecutionError(Exception e) {
						LOG.error("RetestCommand failed", e);
					}
				});
			} catch (CommandInvokerException e) {
				LOG.error("RetestCommand failed", e);
			}
		}

		closeExistingResultsScreen();

	}

	/**
	 * Sends LoopCommand carrying the given flag without waiting. It does not touch the tabs, and
	 * nothing is sent when no invoker is available.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void looping(boolean loopStatus) {

		final LoopCommand command = new LoopCommand(loopStatus);
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {

					@Override
					public void onCommandExecutionSuccess(Void result) {
					}

					@Override
					public void onCommandExecutionError(Exception e) {
						LOG.error("LoopCommand failed", e);
					}
				});
			} catch (CommandInvokerException e) {
				LOG.error("LoopCommand failed", e);
			}
		}

	}

	/**
	 * Only logs; it sends no command and closes no tab.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void exitMode9() {
		LOG.info("Mode6: BACK IN EXIT TEST");
	}
	
	@Override
	public void tabSelected(TabSelectionEvent e) {
	}



	/**
	 * Static entry for closing from any thread. It schedules, on the UI thread, the CloseScreen
	 * command for the given screen and then the removal of the newest results tab. The try covers
	 * only getting the display and scheduling; exceptions thrown later inside run fall outside it.
	 */
	public static void closeResultDisplay(final Screen targetScreen)
	{
		try {
			Display display = Display.getDefault();

			if((display != null) && (!display.isDisposed()))
			{
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// The tab below is removed only if this call returns without throwing.
					CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen)); // CLOSE THE INTERNAL SCREEN
	
					// Read when the task runs, since the view may have been removed after
					// scheduling.
					Mode6ApplicationView view = getSingleton();
					if (view != null) {
						TabItem countdownTabItem = getTab2(view.resultsTabView);
						if (countdownTabItem != null) {
							view.tabBar.removeTab(countdownTabItem);
						}
					}
				}
			});
			}
		}
		catch (Exception e) {
			LOG.error("OOOOPs: Datalogger : Could not invoke CloseScreen command.", e);
		}
	}


    /**
     * Returns null before createSingleton runs or after removeSingleton.
     */
    public static synchronized Mode6ApplicationView getSingleton() {
      return instance;
    }
    
    /**
     * Static counterpart of getTab for closeResultDisplay. It calls getSingleton again, so it
     * relies on the caller having checked that the instance is not null.
     */
    private static TabItem getTab2(Composite view) {
    	TabItem tabItem = null;
        TabBar tabBar = getSingleton().getTabBar();
        
        if (tabBar != null) {
        	tabItem = tabBar.findTab(view);
        }
        
        return tabItem;
    }

}
