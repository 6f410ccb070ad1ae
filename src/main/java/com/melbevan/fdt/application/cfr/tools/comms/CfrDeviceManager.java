package com.melbevan.fdt.application.cfr.tools.comms;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.deviceselection.commands.ConnectPreferredDevice;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionListener;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.vcmii.GetSelectedDevice;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceListItem;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CfrDeviceManager is used to establish and close connections to the PassThru
 * Device. In order to perform ECU operations, a PassThru device, must be
 * connected to the host PC.
 */
public class CfrDeviceManager {
    private static final Logger LOG = LoggerFactory.getLogger(CfrDeviceManager.class);
    private DeviceManager deviceManager = null;
    /**
     * When true, every query returns null and the device manager is never used.
     */
    private boolean fakeConnection = false;

    /**
     * Holds the last connection result; it is null until a listener reports one and again after
     * resetConnectResult.
     */
    private VcmiiDeviceConnectionResult vcmiiDCR = null;

    /**
     * @param withoutDevice
     *            - faked connection.
     */
    public CfrDeviceManager(final boolean withoutDevice) {
        LOG.info("Device Manager has started.");
        fakeConnection = withoutDevice;
    }

    /**
     * Sets the Device Manager in CFR Impl.
     * 
     * @param devMan
     *            - Device Manager
     */
    protected void setDeviceManager(final DeviceManager devMan) {
        deviceManager = devMan;
    }

    /**
     * Sets the device connection results and the current state in CFR Impl.
     * 
     * @param deviceConResults
     *            - connection result indicator
     */
    protected void setDeviceConnectionResult(final DeviceConnectionResult deviceConResults) {
        // A null result is accepted and clears the stored result.
        vcmiiDCR = (VcmiiDeviceConnectionResult) deviceConResults;
        if (deviceConResults instanceof VcmiiDeviceConnectionResult) {
            LOG.info("---------- deviceConResults IS instance OF VcmiiDeviceConnectionResults ------------");
        }

        if (vcmiiDCR != null) {
            LOG.info("Device connection Status " + vcmiiDCR.getConnectionStatus() + " Result "
                    + vcmiiDCR.getResultType());
        } else {
            LOG.info("Device connection result IS NULL");
        }
    }

    /**
     * Gets the device of the last connection result.
     * 
     * @return - the connected device, or null if there is none.
     */
    public Device getSelectedDevice() {

        Device dev = null;
        // Fake mode returns null even if a result has been stored.
        if (fakeConnection) {
            return null;
        }

        if (vcmiiDCR != null) {
            dev = vcmiiDCR.getDevice();

            if (dev != null) {
                LOG.info("Device Serial Number = " + dev.getSerialNumber());
                LOG.info("Device Software version = " + dev.getSoftwareVersion());
                LOG.info("Is Device in use? = " + dev.isInUse());
                LOG.info("------ Returning VCMII Device ------- " + dev);
                return dev;
            }
        }

        return null;
    }

    /**
     * Prepare the device for connection. Gets the Device Manager to get the
     * list of devices and then connects the preferred device.
     * 
     * @return the Device that we have connected to, or null
     */
    public Device prepareDeviceConnection() {

        Device vcmiiDevice = null;
        if (!fakeConnection) {
            LOG.info("Not Closing connections");

            final CommandInvoker invoker = CommandHelper.getCommandInvoker();
            LOG.info("CFR->prepareDeviceConnection...----@@@");

            try {
                // This callback stores the DeviceManager that the isApplicationInstalledOnPc
                // methods use; until it runs, deviceManager stays null.
                invoker.invoke(new GetDeviceManager(new DeviceManagerAccessor() {
                    @Override
                    public void accessManager(final DeviceManager devMan) {
                        LOG.info("Assigning device management!!!");
                        setDeviceManager(devMan);
                    }
                }));
                // The result arrives through this listener and feeds getSelectedDevice and
                // getConnectionResult, not the device returned here.
                invoker.invoke(new ConnectPreferredDevice(new DeviceConnectionListener() {
                    @Override
                    public void onConnect(final DeviceConnectionResult result) {
                        setDeviceConnectionResult(result);
                    }
                }));
            } catch (CommandInvokerException e) {
                LOG.warn("Could not access device manager list for VCM II ", e);
            } catch (Exception e) {
                LOG.info("prepareDeviceConnection failed", e);
            }

            // The returned device comes from the selected device list item, independent of the
            // stored connection result.
            final GetSelectedDevice selectedDevice = new GetSelectedDevice(true);
            invoker.invoke(new GetDeviceManager(selectedDevice));

            LOG.info("GetSelectedDevice" + selectedDevice);
            final VcmiiDeviceListItem deviceListItem = selectedDevice.getDeviceInfoItem();

            if (deviceListItem != null) {
                LOG.info("CFR Before Get Device");
                vcmiiDevice = deviceListItem.getDevice();
                if (vcmiiDevice != null) {
                    LOG.info("Device Serial Number = " + vcmiiDevice.getSerialNumber());
                    LOG.info("Device Software version = " + vcmiiDevice.getSoftwareVersion());
                    LOG.info("Is Device in use? = " + vcmiiDevice.isInUse());
                    try {
                        LOG.info("------ Returning VCMII Device ------- " + vcmiiDevice.getConnectionStatusCFR());
                    } catch (DeviceException de) {
                        LOG.error("DeviceException error", de);
                    }
                }

            }
        }

        return vcmiiDevice;
    }

    /**
     * This checks to see if the call to the DeviceManager to see if the
     * Application is installed was successful. The call here is made against
     * the deviceManager, so this doesn't go to the device itself.
     * 
     * @param cfrAppName
     *            - name of the CFR Application
     * @return - the application installed on the host PC, or null
     */
    public AppPcItem isApplicationInstalledOnPc(final String cfrAppName) {
        AppPcItem pcApp = null;
        if (!fakeConnection) {
            try {
                // Any exception from this lookup is logged and null is returned.
                pcApp = deviceManager.isApplicationInstalledOnPc(cfrAppName);
                if (pcApp != null) {
                    final long version = pcApp.getVersion();
                    LOG.info("Version Number " + version);
                } else {
                    LOG.info("Application " + cfrAppName + " is not installed on PC");
                }


            } catch (Exception ex) {
                LOG.info("Application installed on PC failed", ex);
            }
        }
        return pcApp;
    }

    /**
     * Asks the DeviceManager whether the application is installed on the PC,
     * using its second lookup variant.
     * 
     * @param cfrAppName
     *            - name of the application
     * @return - AppPcItem, or null
     */
    public AppPcItem isApplicationInstalledOnPc2(final String cfrAppName) {
        AppPcItem pcApp = null;
        if (!fakeConnection && deviceManager != null) {
            try {
                pcApp = deviceManager.isApplicationInstalledOnPc2(cfrAppName);
                if (pcApp != null) {
                    final long version = pcApp.getVersion();
                    LOG.info("Version Number " + version);
                } else {
                    LOG.info("Application " + cfrAppName + " is not installed on PC");
                }

            } catch (DeviceException ex) {
                LOG.info("Application installed on PC failed", ex);
            }
        }
        return pcApp;
    }

    /**
     * Asks the DeviceManager whether the application is installed on the PC,
     * using its third lookup variant.
     * 
     * @param cfrAppName
     *            - name of the application
     * @return - AppPcItem3, or null
     */
    public AppPcItem3 isApplicationInstalledOnPc3(final String cfrAppName) {
        AppPcItem3 pcApp = null;
        if (!fakeConnection && deviceManager != null) {
            try {
                pcApp = deviceManager.isApplicationInstalledOnPc3(cfrAppName);
                if (pcApp != null) {
                    final String version = pcApp.getAppVersion();
                    LOG.info("Version Number " + version);

                } else {
                    LOG.info("Application " + cfrAppName + " is not installed on PC");
                }

            } catch (DeviceException ex) {
                LOG.info("Application installed on PC failed", ex);
            }
        }
        return pcApp;
    }

    /**
     * Gets the result of a connection attempt to a PassThru device.
     * 
     * @return a {@link VcmiiDeviceConnectionResult} object
     */
    public VcmiiDeviceConnectionResult getConnectionResult() {
        if (fakeConnection) {
            return null;
        }
        LOG.info("------ Returning Connection Result------- ");
        return vcmiiDCR;
    }

    /**
     * Resets the current connection result.
     */
    public void resetConnectResult() {
        // After this call, getSelectedDevice and getConnectionResult return null until a new
        // result arrives.
        vcmiiDCR = null;
    }

}
