/*
 * Relays the seven KOEO test signals of LPFTKOEOCommandReceiver from the command layer to the web
 * page of the low pressure fuel test. Each signal method logs itself, and the pump and gross leak
 * start signals also pass a short key to the application view's KOEO display parameters. Every
 * method then queues, on the SWT UI thread, a call of a fixed JavaScript function in the tab
 * view's browser. Calls return at once, so each script runs later, in the order the signals were
 * queued. The tab view is shared state set through setTabView and read only inside the queued
 * runnables.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.lowpressurefueltest.LPFuelTestApplicationView;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LPFT Receiver interface helps to enable pump on/off and start gross leak
 * pressure event
 * 
 * 
 */
public class HmiLpftKoeoCommandReceiver implements LPFTKOEOCommandReceiver {

    /**
     * <b>Constructor.</b>
     * 
     * @param applicationView
     *            The current {@link LPFuelTestApplicationView} object.
     */
    public HmiLpftKoeoCommandReceiver(final LPFuelTestApplicationView applicationView) {
        // The view is fixed at construction, while the tab view is not, so it is supplied later
        // through setTabView.
        this.applicationView = applicationView;
    }

    private static final Logger LOG = LoggerFactory.getLogger(HmiLpftKoeoCommandReceiver.class);

    /**
     * Not final and read only when a queued runnable runs, so it must be set by then. Only
     * measurementComplete's runnable checks it for null.
     */
    private WebApplicationTabPaneView tabView;

    private final LPFuelTestApplicationView applicationView;

    /**
     * Sets the tab view whose browser runs the JavaScript calls.
     * 
     * @param tabView
     *            value to be set
     */
    public void setTabView(final WebApplicationTabPaneView tabView) {
        // Nothing is sent to the browser here; a later call replaces the target for any runnables
        // that have not run yet.
        this.tabView = tabView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pumpOn() {
        LOG.info("pumpOn");
        // The display parameters are updated synchronously on the calling thread, before the
        // script is even queued, so the view receives "pumpOn" ahead of the page.
        this.applicationView.updateKoeoDisplayParams("pumpOn");
        final String jsCode = "__fdtPumpOn()";
        // Browser work must happen on the UI thread, and the default display is used to get there
        // from whichever thread runs the command.
        final Display display = Display.getDefault();

        if (display != null) {
            // asyncExec returns without waiting, so pumpOn does not block its caller and cannot
            // report whether the script ran.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    // A disposed tab view is skipped without logging, for example when the tab
                    // closed between queuing and running.
                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()) {

                        // Browser.execute returns false when the script could not be run or threw,
                        // and that is only logged, not passed back to the caller.
                        if (!HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED ***");
                        }
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pumpOff() {
        LOG.info("pumpOff");
        this.applicationView.updateKoeoDisplayParams("pumpOff");
        final String jsCode = "__fdtPumpOff()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()) {

                        if (!HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED ***");
                        }
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start10secGrossLeakPressure() {
        LOG.info("start10secGrossLeakPressure");
        this.applicationView.updateKoeoDisplayParams("start10sec");
        final String jsCode = "__fdtStart10sec()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    // Same check as in pumpOn merged into one condition; because &&
                    // short-circuits, execute is reached only when the tab view is not disposed.
                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()
                            && !HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start60secGrossLeakPressure() {
        LOG.info("start60secGrossLeakPressure");
        this.applicationView.updateKoeoDisplayParams("start60sec");
        final String jsCode = "__fdtStart60sec()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()
                            && !HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void measurementComplete() {
        LOG.info("measurementComplete");
        // Unlike the four signals above, completion makes no call to updateKoeoDisplayParams and
        // reaches only the page.
        final String jsCode = "__fdtComplete()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    // Returns quietly when setTabView was never called, so completion may be
                    // signalled before any tab view exists.
                    if (HmiLpftKoeoCommandReceiver.this.tabView == null) {
                        return;
                    }

                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()
                            && !HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failurePumpOn() {
        LOG.info("failurePumpOn");
        // Like completion, this failure signal makes no call to updateKoeoDisplayParams.
        final String jsCode = "__fdtFailurePumpOn()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()
                            && !HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failure60secGrossLeak() {
        LOG.info("failure60secGrossLeak");
        final String jsCode = "__fdtFailure60sec()";
        final Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");

                    if (!HmiLpftKoeoCommandReceiver.this.tabView.isDisposed()
                            && !HmiLpftKoeoCommandReceiver.this.tabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }
}
