/*
 * Runs the relative compression HMI as an SWT application that waits for its web page before
 * starting the application bootstrap, and holds test results, a countdown duration and a
 * precondition buffer behind plain accessors. onStart launches an RC_HMI thread that polls until
 * browserReady is called, then on the display thread registers a listener and starts the
 * bootstrap. When the bootstrap reports its end, the listener queues a close of this application
 * unless onEnd has already run.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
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

public class RCHmiWebApplication extends SwtApplication {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RCHmiWebApplication.class);
    /**
     * Set only by onEnd; a close queued by closeApplicationView checks it when it runs and skips
     * closing once the host has ended the application.
     */
    private boolean hostEnded = false;
    private RCTestData rcTestData;
    
    // Countdown duration
    private int countdownDuration;
    
    // holds the data the precondition tests are being recorded
    private PreconditionTestData  checkPrecondition;

    private RelativeCompressionApplicationView view;

    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    /**
     * Written by browserReady and read by the RC_HMI thread's wait loop; volatile makes the write
     * visible to that thread without locking.
     */
    private volatile boolean browserContentReady = false;

    private Thread browserReadyThread;
    /**
     * Sets up and initializes the relative compression HMI application
     * 
     * @param parent the SWT parent composite
     * @return the HMI Application Screen
     */
    @Override
    public HmiApplicationView createView(final Composite parent) {
        // The view is a singleton created against this application; onEnd calls removeSingleton to
        // release it.
        view = RelativeCompressionApplicationView.createSingleton(parent, this);
        view.setHmiApplication(this);
        return view;
    }
    
    @Override
    public boolean onStart() {
        boolean success = true;
        // The wait runs on its own thread, so onStart returns true at once without blocking the
        // caller.
        browserReadyThread = new HmiThread(new Runnable() {

            @Override
            public void run() {
                onStartWhenBrowserReady();                
            }

            
        }, "RC_HMI");
        
        browserReadyThread.start();
        
        return success;
    }
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        view.closeScreens();
        // Ends the RC_HMI wait loop if the page never became ready.
        if (browserReadyThread != null) {
            browserReadyThread.interrupt();
        }

        // The listener is removed only after stop, so an ended event raised by stop can still
        // reach closeApplicationView.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }

        // Any close runnable that runs after this point skips removeAppExclusive and
        // closeApplication.
        hostEnded = true;        
        RelativeCompressionApplicationView.removeSingleton();

        return true;
    }
    
    private void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        // asyncExec queues the work for the display thread, which SWT requires for widget access,
        // and returns without waiting.
        final Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    final HmiApplicationView view = getHmiApplicationView();
                    if (view != null && !view.isDisposed()) {
                        if(!hostEnded) {
                            // The exclusive claim is released before the manager is asked to close
                            // this application.
                            view.getHmiApplication().getHmiApplicationManager().removeAppExclusive();
                            getHmiApplicationManager().closeApplication(RCHmiWebApplication.this);
                        }
                    }
                }
            });
        }
    }
    
    public void setRCResults(RCTestData rcTestData) {
        this.rcTestData = rcTestData;
    }
    
    public RCTestData getRCResults() {
        return rcTestData;
    }
    
    public PreconditionTestData getCheckPrecondition() {
        return checkPrecondition;
    }
    
    public void setCheckPrecondition(GuardedValue<PreconditionTestData> guardedValue) {
        // Only the value the guard holds at this moment is stored; the GuardedValue itself is not
        // kept.
        this.checkPrecondition = guardedValue.getValue();
    }

    public void setCountdownDuration(int countdownDuration) {
        this.countdownDuration = countdownDuration;
    }
    
    public int getCountdownDuration() {
        return countdownDuration;
    }
    
    public void browserReady() {
        browserContentReady = true;
    }
    
    private void onStartWhenBrowserReady(){
        
        
        // Wait for JavaScript initialization before continuing...
        while (!browserContentReady) {            
           // Each pass sleeps through delayProcess and then checks the interrupt flag, so an
           // interrupt from onEnd ends the wait without the bootstrap ever starting.
           delayProcess();
           if (Thread.currentThread().isInterrupted()) {
               return;
           }
        }

        final Display display = Display.getDefault();
        if (display != null) {
            display.asyncExec(new Runnable() {

                @Override
                public void run() {
                    final FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
                    if (fdtApplicationBootstrap != null) {
                        // The listener is stored in a field so onEnd can remove this same
                        // instance.
                        fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

                            @Override
                            public void onFdtApplicationStarted(final FdtApplicationBootstrapEvent e) {
                            }

                            @Override
                            public void onFdtApplicationEnded(final FdtApplicationBootstrapEvent e) {
                                closeApplicationView();
                            }
                        };
                        fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
                        fdtApplicationBootstrap.start();
                    }
                }
            });
        }
    }
    
    /**
     * An interrupt is kept on the thread, so interrupting the RC_HMI thread ends the wait loop.
     */
    private void delayProcess() {
        try {
            // When sleep throws, the interrupt status has been cleared, so the catch sets it again
            // for the isInterrupted check in the wait loop.
            Thread.sleep(0);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

}
