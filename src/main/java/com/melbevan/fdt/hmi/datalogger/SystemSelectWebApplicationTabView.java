package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A system select web application tab view.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SystemSelectWebApplicationTabView {

    /** Listeners. */
    private Vector<SystemSelectScreenListener> listeners = new Vector<SystemSelectScreenListener>();

    private WebApplicationTabPaneView view ; 
    /** LOG for class. */
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelectWebApplicationTabView.class);

    /**
     * Instantiates a new system select web application tab view.
     * 
     */
    public SystemSelectWebApplicationTabView(final WebApplicationTabPaneView view) {
    	this.view = view;
    }
    
    public WebApplicationTabPaneView getView() {
        return view;
    }
    /**
     * Clear the references.
     */
    public void clearView() { 
    	// After this call, getBrowser throws NullPointerException, so clear only once the browser
    	// is no longer needed.
    	view = null;
    }

    /**
     * Adds the system select listener.
     * 
     * @param listener
     *            the listener
     */
    public void addSystemSelectListener(final SystemSelectScreenListener listener) {
        // Duplicates are allowed, and a listener added twice is notified twice. remove drops only
        // the first occurrence.
        listeners.add(listener);
    }

    /**
     * Removes the system select listener.
     * 
     * @param listener
     *            the listener
     */
    public void removeSystemSelectListener(final SystemSelectScreenListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notify on Selection confirmed to listeners.
     * 
     * @param list
     *            the selected systems
     * @param tab
     *            the tab
     */
    public void notifySelectionConfirmed(final List<DataLoggerSelection> list, final String tab) {
        final HmiToolsEvent e = new HmiToolsEvent(this, list, tab);
        // Listeners are notified in registration order on the caller's thread.
        for (final SystemSelectScreenListener listener : listeners) {
            listener.selectionConfirmed(e);
        }
    }
    /**
     * Returns the browser.
     * @return the browser of the view
     */
    public final Browser getBrowser(){
    	return view.getBrowser();
    }

    /**
     * Acts on the browser of the view passed in, not this object's own view. It blocks until the
     * script has run on the default display and does nothing when that display is disposed. A
     * disposed browser or a false result from execute is logged as an error.
     */
    public void broadcastButtonVisiblity(final SystemSelectWebApplicationTabView systemSelectTabView) {
		final Display display = Display.getDefault();
		if ((display != null) && !display.isDisposed()) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					final String jsCodeToExec = "__fdtEnableContinueBtn()";
					try {
						LOG.info("Executing: \"__fdtEnableContinueBtn()\"");
						if (systemSelectTabView.getBrowser().isDisposed() || !systemSelectTabView.getBrowser().execute("__fdtEnableContinueBtn()")) {
							LOG.error("Failed to execute code in the browser");
						}
					} catch (Exception e) {
						LOG.error("Failed to execute code in the browser", e);
					}
				}
			});
		}
	}
}
