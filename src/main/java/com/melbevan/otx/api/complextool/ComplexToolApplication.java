package com.melbevan.otx.api.complextool;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.FatalComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.GetVciConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.vci.exception.VCIException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A complex tool: a program that runs a diagnostic job on the vehicle as an application. Subclasses do the work in main().
 */
public abstract class ComplexToolApplication implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ComplexToolApplication.class);

    private final CommandInvoker commandInvoker;
    private volatile boolean requiredStop = false;
    private volatile boolean stopped = false;
    private volatile Application application;

    protected ComplexToolApplication(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    protected CommandInvoker getCommandInvoker() {
        return commandInvoker;
    }

    /**
     * The complex tool's work.
     */
    public abstract void main() throws FatalComplexToolException;

    /**
     * Runs the complex tool: {@link #main()}, then {@link #onFatalError} when it failed, then {@link #onExit}
     * and, when a stop is required once the tool is done, {@link #stopApplication()}.
     */
    @Override
    public void run() {
        Application application = null;
        try {
            application = getApplication();
        } catch (ComplexToolException e) {
            LOG.warn("Complex tool runs without a running application", e);
        }
        try {
            main();
        } catch (FatalComplexToolException e) {
            e.setApplication(application);
            onFatalError(e);
        } finally {
            if (application != null) {
                onExit(application);
            }
            if (requiredStop) {
                stopAll();
            }
        }
    }

    /**
     * Called when {@link #main()} failed.
     */
    protected void onFatalError(FatalComplexToolException e) {
        LOG.error("Complex tool failed", e);
    }

    /**
     * Called when the complex tool is done, with the application it ran as.
     */
    protected void onExit(Application runningApplication) {
        LOG.debug("Complex tool {} done", runningApplication.getProcUid());
    }

    /**
     * The application this complex tool runs as: the complex tool application holding the application baton,
     * which is acquired before the tool starts. The host releases the baton before it stops the tool, so
     * while the tool stops this is the application that last held it.
     */
    public Application getApplication() throws ComplexToolException {
        BatonOwner owner = commandInvoker.invoke(new GetBatonOwner());
        if (owner != null && owner.getApplication() instanceof
                com.melbevan.otx.services.application.model.ComplexToolApplication) {
            application = owner.getApplication();
        }
        if (application == null) {
            throw new ComplexToolException("No complex tool application holds the application baton");
        }
        return application;
    }

    /**
     * The application as {@link #getApplication()} gives it, or null when no complex tool
     * application holds the baton.
     */
    public Application getApplicationQuietly() {
        try {
            return getApplication();
        } catch (ComplexToolException e) {
            return null;
        }
    }

    /**
     * Opens one of the tool's screens through the screen manager, which hands it to the screen
     * provider of the running host.
     *
     * @throws ScreenNotAvailableException when no screen can be shown
     */
    public Screen openScreen(String screenName, Argument... arguments) throws ScreenNotAvailableException {
        try {
            return UIPlugin.getDefault().getScreenManagerService().openScreen(screenName, arguments);
        } catch (ServiceNotAvailableException e) {
            throw new ScreenNotAvailableException("Screen " + screenName + " can't be shown", e);
        }
    }

    /**
     * @param requiredStop true to stop the application once the tool is done
     */
    public void setRequiredStop(boolean requiredStop) {
        this.requiredStop = requiredStop;
    }

    /**
     * Stops the complex tool once; later calls do nothing.
     */
    public void stopAll() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        stopApplication();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Ends the tool at once, as when its stop failed: it counts as stopped and its vehicle
     * connection is closed.
     */
    public void exitApplication() {
        stopped = true;
        closeDeviceConnection();
    }

    /**
     * Releases what the tool holds: its vehicle connection.
     */
    public void stopApplication() {
        closeDeviceConnection();
    }

    /**
     * Opens the connection to the vehicle interface.
     *
     * @param reinitializeBattery true to read the battery voltage again
     */
    protected DeviceConnection getVCIDeviceConnection(boolean reinitializeBattery) throws VCIException {
        try {
            return commandInvoker.invoke(new GetVciConnection(reinitializeBattery));
        } catch (DeviceConnectionException e) {
            throw new VCIException("Could not get the VCI connection", e);
        }
    }

    /**
     * Closes the connection to the vehicle.
     */
    public void closeDeviceConnection() {
        try {
            commandInvoker.invoke(new CloseVehicleConnection());
        } catch (RuntimeException e) {
            LOG.warn("Could not close the vehicle connection", e);
        }
    }
}
