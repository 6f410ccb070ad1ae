package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.browser.Browser;

/**
 * Purpose: Make the view to be more like others, which provide a getView() and
 * control the GUI through that object. This class acts as a pass-through to the
 * real view and has essentially no logic or functionality.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ResetSelectWebApplicationTabView {

    /**
     * Listeners must not add or remove listeners from selectionConfirmed, because the for-each
     * over a Vector fails with ConcurrentModificationException when the list changes mid-loop.
     */
    private Vector<SystemSelectScreenListener> listeners = new Vector<SystemSelectScreenListener>();
    private WebApplicationTabPaneView view;

    /**
     * Constructor.
     * 
     * @param view
     *            the wrapped web application view
     */
    public ResetSelectWebApplicationTabView(WebApplicationTabPaneView view) {
        this.view = view;
    }

    public WebApplicationTabPaneView getView() {
        return view;
    }

    /**
     * Register a listener to get a call back when the selection is confirmed.
     */
    public void addSystemSelectListener(SystemSelectScreenListener listener) {
        // Adding the same listener twice registers it twice, so it is notified twice; one remove
        // call drops only the first occurrence.
        listeners.add(listener);
    }

    /**
     * Remove a listener
     */
    public void removeSystemSelectListener(SystemSelectScreenListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registered listeners get called back with the selected resets when the
     * selection is confirmed.
     */
    public void notifySelectionConfirmed(List<ResetItem> selectedResets) {
        // One event is built and shared by all listeners, called in registration order; with no
        // listeners the event is still created.
        HmiToolsEvent e = new HmiToolsEvent(selectedResets);
        for (SystemSelectScreenListener listener : listeners) {
            listener.selectionConfirmed(e);
        }
    }

    public final Browser getBrowser() {
        return view.getBrowser();
    }
}
