/*
 * SWT application lifecycle for the V837 battery health tool; it owns the results data that the
 * view stores and that getAllArrayData exposes. createView obtains the singleton view and links it
 * back to this application. onStart registers a bootstrap listener whose end event triggers
 * closeApplicationView. onEnd closes the view's screens, stops and detaches the bootstrap, sets
 * hostEnded, unlinks the view and drops the singleton. closeApplicationView defers closing to the
 * UI thread and skips it once the host has ended or the view is gone.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevBattHealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVV837BevBattHealthHmiApplication extends SwtApplication {
	private static final transient Logger LOG = LoggerFactory.getLogger(JVBevBattHealthHmiApplication.class);
	/**
	 * Set by onEnd and checked by closeApplicationView's queued task, so a close queued before
	 * onEnd does nothing when it runs afterwards.
	 */
	private boolean hostEnded = false;
    private JVV837BevBattHealthApplicationView jvBevBattHealthApplicationView = null;
    private JVV837BevAllArrays allArrayData;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    @Override
    public JVV837BevBattHealthApplicationView createView(Composite parent) {
    	// Repeated calls return the same view until onEnd removes the singleton; setHmiApplication
    	// is needed because showResultsScreen casts getHmiApplication to this type before storing
    	// data on it.
    	jvBevBattHealthApplicationView = JVV837BevBattHealthApplicationView.createSingleton(parent);
    	jvBevBattHealthApplicationView.setHmiApplication(this);
        return jvBevBattHealthApplicationView;
    }
    @Override
    public boolean onStart() {
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			// The start event is ignored; only the end event leads to closing the view.
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
				}

				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling closeApplicationView");
					closeApplicationView();
				}
			};
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			// The listener is added before start, so events raised once the bootstrap runs reach
			// it.
			fdtApplicationBootstrap.start();
		}
		return true;    	
    }
    
    @Override
    public boolean onEnd() {
		LOG.info("onEnd");
		// Sends ScreenClosed for every recorded screen before the bootstrap is stopped.
		jvBevBattHealthApplicationView.closeScreens();
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		// From here on, any close task still queued by closeApplicationView does nothing.
		hostEnded = true;
		jvBevBattHealthApplicationView.setHmiApplication(null);
		setFdtApplicationBootstrap(null);
		// Lets the next createView build a fresh view instead of reusing this one.
		JVV837BevBattHealthApplicationView.removeSingleton();
		return true;
    }
	public void closeApplicationView() {
			LOG.info("Calling closeApplicationView");
			Display display = Display.getDefault();
			// Skips queuing on a disposed display, since asyncExec on a disposed Display throws
			// SWTException.
			if (display != null && display.isDisposed() == false) {
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						HmiApplicationView hmiApplicationView = getHmiApplicationView();
						if (hmiApplicationView != null && hmiApplicationView.isDisposed() == false && hostEnded == false) {
							LOG.info("Calling closeApplication");
							// The data is cleared before the manager closes the application; the
							// view link and browser function are dropped afterwards, so a later
							// showResultsScreen starts fresh.
							setAllArrayData(null);
							getHmiApplicationManager().closeApplication(JVV837BevBattHealthHmiApplication.this);
							setHmiApplicationView(null);
							jvBevBattHealthApplicationView.setHealthBrowserFunc(null);
							jvBevBattHealthApplicationView = null;
						}
					}
				});
			}		
	}
	
	/**
	 * Null until the view stores the JV_BEV_RESULTS argument, and null again after
	 * closeApplicationView clears it.
	 */
	public JVV837BevAllArrays getAllArrayData() {
		return allArrayData;
	}

	public void setAllArrayData(JVV837BevAllArrays allArrayData) {
		this.allArrayData = allArrayData;
	}

}
