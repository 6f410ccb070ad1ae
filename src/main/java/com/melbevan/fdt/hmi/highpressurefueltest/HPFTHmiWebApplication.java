package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main class for the HPFT application.
 */

public class HPFTHmiWebApplication extends SwtApplication
{

    private static final Logger LOG = LoggerFactory.getLogger(HPFTHmiWebApplication.class);

    /**
     * Set by onEnd. closeApplicationView checks it so the manager is not asked to close an
     * application the host has already ended.
     */
    private boolean hostEnded = false;

    private HPFuelTestApplicationView view;

    private HPFTestData hpftTestData;

    private RoutineParamData routineParamData;

    private int countdownDuration;

    private long time = 0;

    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    // set from the UI thread, polled from the start thread
    private volatile boolean browserContentReady = false;

    private Thread browserReadyThread;

    public HPFTHmiWebApplication() {
    }

    @Override
    public  HmiApplicationView createView(final Composite parent)
    {
        // The view is kept as a singleton, and onEnd calls removeSingleton to release it.
        this.view = HPFuelTestApplicationView.createSingleton(parent, this);
        this.view.setHmiApplication(this);
        return this.view;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Handle the FDT onStart host callback.
     *
     * This waits until the browser content is ready to be used before continuing.
     */
    @Override
    public boolean onStart() {
        // we need a separate thread since we are going to ensure the Browser is
        // created first (of course this is async), and wait for it.  However, we
        // don't want to block the SWT Event thread until that happens, so that
        // callbacks from the Browser are possible.
        browserReadyThread = new HmiThread(new Runnable(){

            @Override
            public void run() {
                onStartWhenBrowserReady();
            }
        });
        browserReadyThread.start();
        return true;
    }

    /**
     * Runs on the HmiThread started by onStart, never on the SWT thread. This keeps the SWT thread
     * free to deliver the browser callback that calls browserReady.
     */
    private void onStartWhenBrowserReady() {
        // don't do anything until the browser is ready
        while (!browserContentReady) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e1) {
                // An interrupt from onEnd ends the wait.
                Thread.currentThread().interrupt();
                return;
            }
        }

        // now we can execute some stuff on the SWT event thread since we know the Browser is ready
        final Display display = Display.getDefault();
        // asyncExec queues the bootstrap work on the SWT thread and returns at once, so this
        // thread ends right after queuing it.
        if (display != null) {
            display.asyncExec(new Runnable()
            {
                @Override
                public void run() {

                    final FdtApplicationBootstrap fdtApplicationBootstrap = HPFTHmiWebApplication.this.getFdtApplicationBootstrap();
                    // Without a bootstrap nothing is started and no listener is kept. onEnd makes
                    // the same null check before stop and remove.
                    if (fdtApplicationBootstrap != null) {
                        fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener(){

                            @Override
                            public void onFdtApplicationStarted(
                                    final FdtApplicationBootstrapEvent e) {
                            }

                            @Override
                            public void onFdtApplicationEnded(
                                    final FdtApplicationBootstrapEvent e) {
                                // The ended event goes through closeApplicationView, which
                                // re-queues the close onto the UI thread.
                                HPFTHmiWebApplication.this.closeApplicationView();
                            }
                        };
                        // The listener is added before start(), so events fired from start onward
                        // reach it.
                        fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
                        fdtApplicationBootstrap.start();
                    }
                }
            });
        }
    }

    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        view.closeScreens();
        // Ends the wait loop if the page never became ready.
        if (browserReadyThread != null) {
            browserReadyThread.interrupt();
        }
        final FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        // Set before the singleton is removed, so any close still queued by closeApplicationView
        // finds the host ended and does nothing.
        hostEnded = true;
        HPFuelTestApplicationView.removeSingleton();

        return true;
    }

    private void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        // we need to ensure this method is running on the UI thread;
        // however it also must be called asynchronously to terminate the app in a safe way due to browser function.
        final Display display = Display.getDefault();
        // Once the display is disposed, nothing can be queued on it, so the close request is
        // dropped.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable(){

                @Override
                public void run() {
                    final HmiApplicationView view = HPFTHmiWebApplication.this.getHmiApplicationView();
                    // Checked when the queued task runs, not when it was queued. The view may be
                    // disposed or the host ended in between.
                    if (view != null && !view.isDisposed() && !HPFTHmiWebApplication.this.hostEnded) {
                        LOG.info("Calling closeApplication");
                        HPFTHmiWebApplication.this.getHmiApplicationManager().closeApplication(HPFTHmiWebApplication.this);
                    }
                }
            });
        }
    }
    // ============================================================================
    //
    //                     Methods for the HPFT App
    //
    // ============================================================================


    /**
     * Sets the HPFT test results.
     *
     * @param hpftTestData the results to use
     */
    public void setHPFTResults(final HPFTestData hpftTestData) {
        this.hpftTestData = hpftTestData;
    }

    /**
     * Gets the current copy of the HPFT test results.
     *
     * @return the current copy of the HPFT test results
     */
    public HPFTestData getHPFTResults() {
        // Returns the stored reference as set, or null until setHPFTResults has been called.
        return hpftTestData;
    }

    /**
     * Gets the routine parameter data.
     *
     * @return the routine parameter data
     */
    public RoutineParamData getRoutineParamData() {
        return routineParamData;
    }
    /**
     * Sets the routine parameter data.
     *
     * @param routineParamData the routine parameter data to use
     */
    protected void setRoutineParamData(final RoutineParamData routineParamData) {
        this.routineParamData = routineParamData;
    }
    /**
     * Sets the countdown duration value.
     *
     * @param countdownDuration the duration of the countdown
     */
    protected void setCountdownDuration(final int countdownDuration) {
        this.countdownDuration = countdownDuration;
    }

    /**
     * Returns the configured countdown duration
     *
     * @return the configured countdown duration
     */
    public int getCountdownDuration() {
        // Stays 0 until setCountdownDuration is called, and no range is enforced on the value.
        return countdownDuration;
    }

    public void browserReady() {
        // May be called from any thread. It releases the wait in onStartWhenBrowserReady.
        this.browserContentReady = true;
    }
}
