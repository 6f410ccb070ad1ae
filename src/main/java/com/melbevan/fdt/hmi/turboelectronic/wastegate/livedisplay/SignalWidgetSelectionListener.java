/*
 * Forwards the selection of an FdtWidget to the PlotWidgetsContainer that owns it, which refreshes
 * and re-renders that plot. Default selection, such as a double-click or Enter, is ignored.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.FdtWidget;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalWidgetSelectionListener implements SelectionListener
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SignalWidgetSelectionListener.class);

    private PlotWidgetsContainer plotWidgetsContainer;

    public SignalWidgetSelectionListener(PlotWidgetsContainer plotWidgetsContainer)
    {
        this.plotWidgetsContainer = plotWidgetsContainer;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    /**
     * called when a signal widget is selected
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        LOG.debug("{}", e);
        // Events from widgets that are not FdtWidgets, or with no container set, go no further
        // than the debug log.
        if (e.widget instanceof FdtWidget && plotWidgetsContainer != null)
        {
            plotWidgetsContainer.selectSignalWidget((FdtWidget) e.widget);
        }
    }
}
