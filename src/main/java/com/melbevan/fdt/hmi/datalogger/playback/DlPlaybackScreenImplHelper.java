/*
 * Maps a plot selection type to the matching WidgetType; only XY, HISTO, BAR and DIGITAL are
 * matched.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.otx.services.vehicle.model.WidgetType;

public class DlPlaybackScreenImplHelper
{

    // Helper method to convert the plot selection types to the WidgetType enum
    public static WidgetType getWidgetType(PlotSelectionType plotSelType)
    {
        // Uses identity comparison. A null argument, or any other selection type, reaches the
        // final branch and returns null, so callers must handle a null result.
        if (plotSelType == PlotSelectionType.XY)
        {
            return WidgetType.XY;
        }
        else if (plotSelType == PlotSelectionType.HISTO)
        {
            return WidgetType.HISTO;
        }
        else if (plotSelType == PlotSelectionType.BAR)
        {
            return WidgetType.BAR;
        }
        else if (plotSelType == PlotSelectionType.DIGITAL)
        {
            return WidgetType.DIGITAL;
        }
        else
        {
            return null;
        }
    }
}
