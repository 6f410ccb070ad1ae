package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BrowserFunction} extension for Javascript calls to Java code.
 */
public class ProgramParamBrowserFunctions implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(ProgramParamBrowserFunctions.class);

    /**
     * The list of all created {@link BrowserFunction}s for this instance which will need to be disposed when the
     * window is being closed.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();

    private ProgramParamHmiApplication programParamHmiApplication;

    private ProgramParamApplicationView programParamAppView;

    /**
     * Creates a {@link BrowserFunction} extension.
     *
     * @param programParamHmiApplication
     *            The associated instance of {@link ProgramParamHmiApplication}.
     * @param programParamApplicationView
     *            The associated instance of {@link ProgramParamApplicationView}.
     */
    public ProgramParamBrowserFunctions(ProgramParamHmiApplication programParamHmiApplication,
            ProgramParamApplicationView programParamApplicationView) {
        this.programParamHmiApplication = programParamHmiApplication;
        programParamAppView = programParamApplicationView;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        // Returns the live list, not a copy, so callers see later additions and the clear in
        // disposeFunctions.
        return browserFunctions;
    }

    /**
     * Create all the {@link BrowserFunction} for this class and registers them in
     * {@link ProgramParamBrowserFunctions#browserFunctions}.
     *
     * @param browser
     *            The "{@link Browser} object."
     * @return Whether the function creation was successful.
     */
    public boolean createFunctions(Browser browser) {
        boolean success = true;
        // The list owns every function created here so disposeFunctions can release them; calling
        // this method again adds a second set to the same list.
        success &= browserFunctions.add(new ModuleSelectionFunction(browser, programParamHmiApplication));
        success &= browserFunctions.add(new ParametersDisplayFunction(browser, programParamHmiApplication));
        success &= browserFunctions.add(new GetModuleParameters(browser, programParamAppView));
        success &= browserFunctions.add(new WritePidData(browser, programParamAppView));
        success &= browserFunctions.add(new GoToModuleSelectScreen(browser, programParamHmiApplication));
        success &= browserFunctions.add(new InstructionScreenContinueFunction(browser, programParamHmiApplication));
        
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    /**
     * Disposes all created {@link BrowserFunction}s.
     */
    public void disposeFunctions() {
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        // Clearing after disposal means a repeated call disposes nothing twice, and a new
        // createFunctions starts from an empty list.
        browserFunctions.clear();
    }
}
