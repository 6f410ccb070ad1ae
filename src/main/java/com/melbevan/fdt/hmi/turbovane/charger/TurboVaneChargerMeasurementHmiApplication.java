/*
 * Runs the turbo vane charger measurement screen as an SWT-hosted application. createView builds
 * the singleton view and links it back to this object. onStart attaches a bootstrap listener: its
 * start event registers this object for tool-change notifications, and its end event schedules
 * closing the view on the UI thread. onEnd tears down in a fixed order: it closes the screens,
 * drops exclusive mode, stops the bootstrap and removes the listener, sets hostEnded, unlinks the
 * view and removes the singleton. The hostEnded flag is shared with the queued close, so a close
 * that runs after onEnd does nothing.
 */
package com.melbevan.fdt.hmi.turbovane.charger;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TurboVaneChargerMeasurementHmiApplication extends SwtApplication implements ToolChangeListener {

    /**
     * Set by createView and cleared by the queued close; onEnd calls it directly, so onEnd relies
     * on createView having run first.
     */
    private TurboVaneChargerMeasurementApplicationView turboChargerApplicationView;
    /**
     * Kept in a field so onEnd can remove the same listener instance that onStart added.
     */
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    private static final transient Logger LOG = LoggerFactory.getLogger(TurboVaneChargerMeasurementHmiApplication.class);
    /**
     * Set only by onEnd and read by the close runnable, which skips closing once this is true.
     */
    private boolean hostEnded = false;

    /**
     * Default constructor.
     */
    public TurboVaneChargerMeasurementHmiApplication() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.core.application.swt.SwtApplication#createView(org.eclipse .swt.widgets.Composite)
     */
    @Override
    public HmiApplicationView createView(final Composite parent) {
        // The view is a class-level singleton; onEnd removes it again through removeSingleton.
        turboChargerApplicationView = TurboVaneChargerMeasurementApplicationView.createSingleton(parent);
        turboChargerApplicationView.setHmiApplication(this);
        return turboChargerApplicationView;
    }

    @Override
    public void toolChangeNotification(String strTool) {}

    @Override
    public void toolReleaseResourceNotification(String strTool) {}

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.core.api.FdtApplication#onStart()
     */
    @Override
    public boolean onStart() {
        // Without a bootstrap, no listener is attached, so there is no tool-change registration
        // and no close on the end event, yet onStart still reports success.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling Transmission clutch ApplicationView");
                    new HmiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                    // Registration is repeated on every started event the bootstrap sends.
                    registerToolChangeListener();
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }
            };
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            // The listener is attached before start so that events raised by start reach it.
            fdtApplicationBootstrap.start();
        }
        return true;
    }

    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            if (cmdInvoker != null) {
                // With no invoker, registration is skipped silently; an invoker failure is only
                // logged, and the application keeps running without tool notifications.
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.core.application.swt.SwtApplication#closeApplicationView()
     */
    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        // The close work is posted with asyncExec, so it runs on the SWT UI thread whichever
        // thread calls this; nothing is queued once the display is disposed.
        Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    // After the view reference is cleared or disposed, or after onEnd has set
                    // hostEnded, later queued runs do nothing, so the close happens at most once.
                    if ((hmiApplicationView != null) && !hmiApplicationView.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(TurboVaneChargerMeasurementHmiApplication.this);
                        setHmiApplicationView(null);
                        turboChargerApplicationView = null;
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.core.api.FdtApplication#onEnd()
     */
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Screens are closed while the view is still linked to this application, before the
        // bootstrap is stopped.
        turboChargerApplicationView.closeScreens();
        getHmiApplicationManager().removeAppExclusive();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        // From here on, any close runnable still waiting in the display queue becomes a no-op.
        hostEnded = true;
        turboChargerApplicationView.setHmiApplication(null);
        setFdtApplicationBootstrap(null);
        // The singleton is removed last, so a later createView builds a new view.
        TurboVaneChargerMeasurementApplicationView.removeSingleton();
        return true;
    }

}
