package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.FdtWidget;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listener for handling FdtWidget selection events.
 * 
 */
public class SignalWidgetSelectionListener implements SelectionListener {

    /** The Common logger */
    private static final transient Logger LOG = LoggerFactory.getLogger(SignalWidgetSelectionListener.class);

    /** The Reference to the common screen is needed to obtain mouse selection data */
    private CommonLiveDisplayScreen commonLiveDisplayScreen;

    /**
     * Instantiates a new signal widget selection listener.
     * 
     * @param commonLiveDisplayScreen The Common live display screen
     */
    public SignalWidgetSelectionListener(final CommonLiveDisplayScreen commonLiveDisplayScreen) {
        // A null screen is accepted; selections are then logged but otherwise ignored.
        this.commonLiveDisplayScreen = commonLiveDisplayScreen;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(final SelectionEvent e) {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Every selection event is logged at debug level, including ones ignored below.
        LOG.debug("{}", e);

        // Select the Signal Widget
        if (e.widget instanceof FdtWidget && commonLiveDisplayScreen != null) {

            // Only selections coming from an FdtWidget reach the screen. Other sources are
            // ignored.
            commonLiveDisplayScreen.selectSignalWidget((FdtWidget) e.widget);
        }
    }

}
