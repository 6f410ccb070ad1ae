package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main container view for the complex tools CATL Battery Health service. This is used internally
 * by the CatlBattHealthHmiApplication, and should not be used by extending applications.
 *
 */
public class CatlBattHealthApplicationView extends TabbedSwtApplicationView {

    private static final transient Logger LOG = LoggerFactory.getLogger(CatlBattHealthApplicationView.class);
    /**
     * Internal attribute to store the CATL Battery Health view singleton.
     */
    private static CatlBattHealthApplicationView instance = null;

    /**
     * Every screen passed to showResultsScreen is recorded here so that closeScreens can send a
     * close command for each one.
     */
    private ArrayList<Screen> screens = new ArrayList<Screen>();
    private CatlHealthBrowserFunction catlHealthBrowserFunction;

    /**
     * The HookupHmiExecutor that hooks up the Common Screen Hookup Data to this application's components.
     */
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor  hookupHmiExecutor;

    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    private WebApplicationTabPaneView resultScreenTabView;

    /**
     * The results tab opens only for a displayScreen call whose title equals this value; other
     * titles are accepted but show nothing.
     */
    private static final String CATL_BATT_DISPLAY = "catlBattHealth";

    /**
     * Static method to create the singleton for CATL Battery Health view.
     *
     * @param parent - used to set the parent for the view
     *
     * @return - instance of CATL Battery Health view
     */
    public static synchronized CatlBattHealthApplicationView createSingleton(Composite parent){
        // A second call returns the existing view and ignores the new parent.
        if(instance == null){
            LOG.info("Creating CATL Batt Health application view singleton...");

            instance = new CatlBattHealthApplicationView(parent);
        }

        return instance;
    }

    protected static synchronized void removeSingleton() {
        // This only drops the static reference and does not dispose the view, so the next
        // createSingleton builds a fresh view.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Retrieves the singleton instance of the CatlBattHealthApplicationView.
     *
     * @return instance of the application view singleton
     */
    public static synchronized CatlBattHealthApplicationView getSingleton() {
        return instance;
    }

    /**
     * Constructor for private use only. The singleton must be created via the
     * createSingleton(Composite) method
     *
     * @param parent - the parent composite of the view
     */
    private CatlBattHealthApplicationView(Composite parent){
        super(parent, null);

        String hookupName = "catlBattHealthInstructions";

        // Listen for tab selection changes
        tabBar.addTabSelectionListener(this);

        // Connect the hookup data to this view
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupName,Translator.getMessage("application.status.instruction"));
        // Both executors register with the shared HookupHmiManager, and the dispose listener
        // removes them, so the manager holds no reference to a disposed view.
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        addDisposeListener(new DisposeListener(){
            @Override
            public void widgetDisposed(DisposeEvent e){
                CatlBattHealthApplicationView.this.widgetDisposed(e);
            }
        });
    }

    private void widgetDisposed(DisposeEvent e){
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    private void closeScreen(Screen targetScreen) {
        try {
            // Failures are logged rather than thrown, so closeScreens goes on with the remaining
            // screens.
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    protected void closeScreens(){
        // Iterating over a copy keeps the loop stable if the close commands change the screens
        // list while it runs.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Displays the screen according to the provided parameters.
     *
     * @param screen - reference to the screen to dismiss once user navigates to a different screen
     * @param arguments (Argument[]) Arguments from the screen manager to select the matching display mode
     * @param screenTitle - The TITLE argument to specify the corresponding page/tabPage/display mode.
     *
     * @return true if the view singleton exists and the screen was scheduled for display, false otherwise
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments,
                                                     final String screenTitle){

        // Returns true whenever the singleton exists, but the title check and the display both
        // happen later on the UI thread, so true does not mean a tab was shown.
        boolean ret = false;

        if(instance != null) {
            // Show the screen on the UI thread
            final Display display = Display.getDefault();
            if (display != null) {
                // asyncExec queues the work and returns at once, so this static synchronized
                // method never waits on the UI thread.
                display.asyncExec(new Runnable(){
                    @Override
                    public void run(){

                        if (screenTitle.equals(CATL_BATT_DISPLAY)) {
                            CatlBattHealthApplicationView view = CatlBattHealthApplicationView.instance;
                            if (view != null) {
                                view.showResultsScreen(screen, arguments);
                            }
                        }
                    }
                });
            }

            ret = true;
        }

        return ret;
    }

    protected void showResultsScreen(Screen screen, Argument[] arguments){
        LOG.info("Showing catl battery health results screen.");

        screens.add(screen);

        // Each call adds a new results tab and replaces the reference held in resultScreenTabView.
        resultScreenTabView = addWebApplicationTabView(
                "BECM_CATL_RESULTS_TAB",
                Translator.getMessage("application.status.results"),
                null,
                true);

        // Modifying the view layout/data
        GridLayout gridLayout = new GridLayout();
        // With a single column and zero margins and spacing, the embedded browser fills the whole
        // tab.
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        resultScreenTabView.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        resultScreenTabView.setLayoutData(gd);

        // Getting the data from the screen arguments
        CatlAllArrays allArrayData = null;
        final Argument allArrayDatatArgFromApp = getArgument("CATL_RESULTS",arguments);
        if (allArrayDatatArgFromApp != null) {
            // The argument value must be a CatlAllArrays, or the cast throws ClassCastException.
            allArrayData = (CatlAllArrays) allArrayDatatArgFromApp.getValue().getValue();
        }

        // Putting the data into the custom browser functions
        final HmiApplication hmiApplication = getHmiApplication();
        CatlBattHealthHmiApplication healthHmiApplication;
        if (hmiApplication instanceof CatlBattHealthHmiApplication) {
            healthHmiApplication = ((CatlBattHealthHmiApplication) hmiApplication);

            // Missing results are only logged: the page still loads, and any data already stored
            // on the application stays in place.
            if (null != allArrayData ) {
                healthHmiApplication.setAllArrayData(allArrayData);
            } else {
                LOG.error("Argument Batty Health CATL_RESULTS have not been supplied to the screen!");
            }

            // One browser function is created and then reused across result screens until
            // closeResultScreen clears it, after which the next call builds a new one.
            if(catlHealthBrowserFunction == null) {
                catlHealthBrowserFunction =
                         new CatlHealthBrowserFunction(
                         null,
                         (CatlBattHealthHmiApplication) getHmiApplication());
            }
        }

        // Setting up custom browser functions
        resultScreenTabView.registerCustomBrowserFunctions(catlHealthBrowserFunction);
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        resultScreenTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        // Both function sets are deregistered when the tab is disposed, so the browser functions
        // do not outlive their tab.
        final WebApplicationTabPaneView disposedTabView = resultScreenTabView;
        final CatlHealthBrowserFunction tabHealthFunction = catlHealthBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions tabHookupFunctions = embeddedWebHookupBrowserFunctions;
        resultScreenTabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                disposedTabView.deregisterCustomBrowserFunction(tabHealthFunction);
                disposedTabView.deregisterCustomBrowserFunction(tabHookupFunctions);
            }
        });

        // Loading web page to serve the data to
        String appUri = "apps/complextools/catl/battHealth/catlBattHealth.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        resultScreenTabView.setUri(tabUri);
        resultScreenTabView.layout(true);
    }

    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        // The loop scans the whole array without stopping, so the last argument with a matching
        // category is returned, and null when none matches.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Close the CATL Battery Health Results screen.
     */
    public void closeResultScreen(){
        // syncExec blocks the calling thread until the UI thread has removed the tab.
        DisplayUtils.syncExec(new Runnable(){
            @Override
            public void run(){
                LOG.info("Close result. screen.");
                if(resultScreenTabView != null){
                    TabItem resultTabItem = tabBar.findTab(resultScreenTabView);
                    if(resultTabItem != null){
                        tabBar.removeTab(resultTabItem, false);
                    }
                    // remove the reference to the current browser function
                    setHealthBrowserFunc(null);
                    // With the reference cleared, a repeated closeResultScreen call does nothing.
                    resultScreenTabView = null;
                }
            }
        });
    }

    /**
     * Print the currently displayed screen to physical printer
     * @param tabId id of the currently displayed tab view
     */
    public void printScreen(String tabId){
        // Only the results tab is printed through its web page; any other tab id falls back to
        // printing the SWT host screen.
        if("BECM_CATL_RESULTS_TAB".equals(tabId)){
            DisplayUtils.syncExec(new Runnable(){
                @Override
                public void run(){
                    Browser browser = resultScreenTabView.getBrowser();
                    String jsCode = "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        }
        else{
            // if no result screen -> fall back to printing HMI main app
            getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
        }
    }

    /**
     * Method to set the custom browser function instance for Batt Health
     *
     * @param catlHealthBrowserFunction
     */
    public void setHealthBrowserFunc(CatlHealthBrowserFunction catlHealthBrowserFunction) {
        // Passing null makes the next showResultsScreen create a new browser function.
        this.catlHealthBrowserFunction = catlHealthBrowserFunction;
    }
}
