/*
 * Builds the shared ResetApplicationView for the reset tool and ties its life to the FDT
 * application bootstrap. It also holds the reset state used by the web pages: the view stores the
 * available resets and test results here, and the browser functions are built with this object.
 * When the bootstrap reports an end, the application asks its manager to close it, unless onEnd
 * has already run.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetHmiApplication extends SwtApplication {
	private static final Logger LOG = LoggerFactory.getLogger(ResetHmiApplication.class);
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    private ResetApplicationView view;
    /**
     * Set by onEnd and read by the deferred close, so a bootstrap end that arrives after the host
     * has ended does not close the application again.
     */
    private boolean hostEnded;
    private List<ResetItem> availableResets = new  ArrayList<ResetItem>();
    private Map<ResetItem,ResetTestResult> resetResults  = new HashMap<ResetItem, ResetTestResult>();
    @Override
    public HmiApplicationView createView(Composite parent) {
        // Reuses the singleton if one exists; setHmiApplication links the view back, so the view's
        // instanceof checks on getHmiApplication find this class.
        view = ResetApplicationView.createSingleton(parent);
        view.setHmiApplication(this);
        return view;
    }

    @Override
    public boolean onStart() {
        LOG.info("onStart");
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if(fdtApplicationBootstrap != null) {
            // Kept in a field so onEnd can remove this same listener object.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {}
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }
            };
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            fdtApplicationBootstrap.start();
        }
        return true;
    }

    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Requires createView to have run; otherwise view is null.
        view.closeScreens();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if(fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
       hostEnded = true;
        // Clearing the singleton lets the next createView build a fresh view.
        ResetApplicationView.removeSingleton();
        return true;
    }

    private void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            // Deferred to the UI thread, so the view state and hostEnded are checked when the
            // runnable runs, not when the end event arrives.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView view = getHmiApplicationView();
                    if(view != null && !view.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(ResetHmiApplication.this);
                    }
                }
            });
        }
    }

	public List<ResetItem> getAvailableResets() {
		return availableResets;
	}

	/**
	 * Stores the given list itself, so later changes to it show through getAvailableResets.
	 */
	public void setAvailableResets(ArrayList<ResetItem> availableResets) {
		this.availableResets = availableResets;
	}

	public Map<ResetItem, ResetTestResult> getResetResults() {
		return resetResults;
	}

	/**
	 * Replaced wholesale by the results screen; a null map is treated as having no results by
	 * getPassedOrFailedResetFunction.
	 */
	public void setResetResults(Map<ResetItem, ResetTestResult> resetResults) {
		this.resetResults = resetResults;
	}

	/**
	 * Method iterates through the reset results and returns the reset items
	 * that passed (KOEO or KOER) or failed, based on the supplied boolean.
	 *
	 * @param isPassed whether passed or failed items are wanted
	 * @return List of ResetItems that either passed or failed.
	 */
	public List<ResetItem> getPassedOrFailedResetFunction(boolean isPassed) {
		ArrayList<ResetItem> results = new ArrayList<ResetItem>();

		// With no results map, an empty list is returned. For example, KOEO false with KOER true
		// counts as passed, so that item is returned for isPassed true and left out for false; an
		// item with both false is returned only for false.
		if (resetResults != null) {
			// iterate through all the test results.
			for (Map.Entry<ResetItem, ResetTestResult> resultEntry : resetResults.entrySet()) {

				// a result counts as passed if either KOEO or KOER passed
				if ((resultEntry.getValue().isPassKOEO() || resultEntry.getValue().isPassKOER()) == isPassed) {
					// add the result.
					results.add(resultEntry.getKey());
				}
			}
		}

		return results;
	}
}
