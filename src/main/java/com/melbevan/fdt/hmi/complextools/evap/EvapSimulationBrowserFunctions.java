/*
 * Registers one JavaScript function, the data buffer function, on an SWT browser and keeps it in a
 * list for later disposal. The buffer given to the constructor or to setDataBuffer is passed on
 * only when createFunctions runs.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It serves the Browser Function.
 */
public class EvapSimulationBrowserFunctions implements CustomBrowserFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(EvapSimulationBrowserFunctions.class);

    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();
    /**
     * Read only in createFunctions; a later setDataBuffer does not reach a function already
     * created, because that function keeps its own reference to the old buffer.
     */
    private FTPDataBuffer ftpDataBuffer;
    private EvapApplicationView evapApplicationView;

    /**
     * EvapSimulationBrowserFunctions Constructor.
     * @param ftpDataBuffer Data Buffer
     * @param evapApplicationView evapApplicationView
     */
    public EvapSimulationBrowserFunctions(FTPDataBuffer ftpDataBuffer, EvapApplicationView evapApplicationView) {
        this.ftpDataBuffer = ftpDataBuffer;
        this.evapApplicationView = evapApplicationView;
    }

    /**
     * Sets the new databuffer.
     * @param ftpDataBuffer new data buffer.
     */
    public void setDataBuffer(FTPDataBuffer ftpDataBuffer) {
        this.ftpDataBuffer = ftpDataBuffer;
    }

    /**
     * Returns browser functions.
     * @return browser functions
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * Creates functions.
     * @return true if created
     */
    public boolean createFunctions(Browser browser) {
        boolean success = true;
        // Adds a new EvapDataBufferFunction on each call, so calling twice without
        // disposeFunctions leaves two entries in the list.
        success &= browserFunctions.add(new EvapDataBufferFunction(browser, ftpDataBuffer, evapApplicationView));
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    /**
     * Disposes of functions.
     */
    public void disposeFunctions() {
        // Disposes first and then clears, so a later createFunctions starts with an empty list.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
