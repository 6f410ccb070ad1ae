/*
 * Registers two JavaScript-callable functions on an SWT browser, both forwarding to the same
 * measurement view, and later disposes them. Call createFunctions with the browser first.
 * getBrowserFunctions returns the live list, not a copy, and disposeFunctions empties it.
 */
package com.melbevan.fdt.hmi.turbovane.charger;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TurboChargerVariableVaneBrowserFunction implements CustomBrowserFunctions
{

    private static final Logger LOG =
            LoggerFactory.getLogger(TurboChargerVariableVaneBrowserFunction
                    .class);

    private  ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();

    private TurboVaneChargerMeasurementApplicationView turboVaneChargerMeasurementApplicationView;


    public TurboChargerVariableVaneBrowserFunction(TurboVaneChargerMeasurementApplicationView
                                                           turboVaneChargerMeasurementApplicationView)
    {
        this.turboVaneChargerMeasurementApplicationView = turboVaneChargerMeasurementApplicationView;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions()
    {
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(final Browser browser)
    {
        // ArrayList.add returns true, so success stays true unless a constructor throws. Each call
        // appends two more functions rather than replacing earlier ones.
        boolean success = true;

        success &= browserFunctions.add(new PerformTurboChargerVariableVane
                (browser, turboVaneChargerMeasurementApplicationView));

        success &= browserFunctions.add(new CloseTurboVaneTestApplication
                (browser, turboVaneChargerMeasurementApplicationView));
        return success;

    }

    @Override
    public void disposeFunctions()
    {
        // Each function is disposed before the list is cleared, and the view reference is then
        // dropped, so a later createFunctions would pass null to the new functions.
        for (BrowserFunction browserFunction : browserFunctions)
        {
            browserFunction.dispose();
        }
        browserFunctions.clear();
        turboVaneChargerMeasurementApplicationView = null;
    }
}
