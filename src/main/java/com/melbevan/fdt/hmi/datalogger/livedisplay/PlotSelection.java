package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;

/**
 *
 * This class is used to plotselection type and its signal mneumonic
 */
public class PlotSelection {

    /** The Plot Selection type */
    private PlotSelectionType plotSelectionType;

    /** The Signal mnemonic */
    private String mnemonic;

    /**
     * Constructor
     *
     * @param plotType The Plot Selection type
     * @param mnemonic The Signal mnemonic
     */
    public PlotSelection(final PlotSelectionType plotType, final String mnemonic) {
        // Both values are stored as given, with no null check. Either one can be replaced later
        // through the setters, so every holder of this instance sees the change.
        this.plotSelectionType = plotType;
        this.mnemonic = mnemonic;
    }

    /**
     * Gets the Plot Selection type
     *
     * @return the Plot Selection type
     */
    public PlotSelectionType getPlotSelectionType() {
        return plotSelectionType;
    }

    /**
     * Sets the Plot Selection type
     *
     * @param plotSelectionType the new Plot Selection type
     */
    public void setPlotSelectionType(final PlotSelectionType plotSelectionType) {
        this.plotSelectionType = plotSelectionType;
    }

    /**
     * Gets the Signal mnemonic
     *
     * @return the Signal mnemonic
     */
    public String getMnemonic() {
        return mnemonic;
    }

    /**
     * Sets the Signal mnemonic
     *
     * @param mnemonic the new Signal mnemonic
     */
    public void setMnemonic(final String mnemonic) {
        this.mnemonic = mnemonic;
    }



}
