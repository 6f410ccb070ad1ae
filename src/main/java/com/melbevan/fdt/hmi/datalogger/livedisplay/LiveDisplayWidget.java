/*
 * Contract a live-display plot widget fulfils: commanded-mode state, OscStatusListener
 * registration, XY series access and removal, plot type and range changes, and an IO-control
 * failure flag read back through its getter.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.List;

public interface LiveDisplayWidget {
   
    public void setCommandedModeState(HmiSignal hmiSignal, boolean state);
    public boolean getCommandedModeState();   
    public boolean isCommandedEnable();
    public void addOscStatusListener(OscStatusListener listener);
    public void removeOscStatusListener(OscStatusListener listener);
    public List<OscStatusListener> getOscStatusListeners();   
    /**
     * Returns an int whose meaning is left to each implementation.
     */
    public int setCommandedMode(boolean isEnable);
    public boolean modifySignal(boolean freeze);
    public void removeXyPlotSeries(XyPlotSeries xySeries);
    public List<XyPlotSeries> getXyPlotSeries();
    public void transformPlotType(PlotSelectionType plotSelectionType);
    public void updateYRange();
    public void setIOControlFailFlag(boolean ioFlag);
    public boolean getIOControlFailFlag();
	
}
