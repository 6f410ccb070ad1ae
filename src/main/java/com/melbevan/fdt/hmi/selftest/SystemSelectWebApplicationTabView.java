/*
 * Holds a web tab pane view and a list of system-select listeners, and passes the user's confirmed
 * self-test selection on to each listener as an HmiToolsEvent. Listeners are kept in a Vector, so
 * adds and removes are synchronized, and a listener added twice is notified twice. rerunSelfTest
 * notifies the same listeners with a null event, so each listener's selectionConfirmed must handle
 * null.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SystemSelectWebApplicationTabView {  
    private Vector<SystemSelectScreenListener> listeners = new Vector<>();
    private static final transient Logger LOG = LoggerFactory.getLogger(SystemSelectWebApplicationTabView.class);

    private WebApplicationTabPaneView view;
    
    public SystemSelectWebApplicationTabView (WebApplicationTabPaneView view) {
        this.view = view;
    }

    public WebApplicationTabPaneView getView() {
        return view;
    }
    
    public void clearView () {
        // After this, getView returns null until a new instance is made.
        view = null;
    }
    
    public void addSystemSelectListener(SystemSelectScreenListener listener) {
        listeners.add(listener);
    }
    
    public void removeSystemSelectListener(SystemSelectScreenListener listener) {
        listeners.remove(listener);
    }
    
    public void notifySelectionConfirmed (List<SelfTestSelection> list) {
    	HmiToolsEvent e = new HmiToolsEvent(this, list);
		for(SystemSelectScreenListener listener : listeners)
            listener.selectionConfirmed(e);
    }
    
    public void rerunSelfTest () {
        for(SystemSelectScreenListener listener : listeners)
            listener.selectionConfirmed(null);
    }

}
