package com.melbevan.fdt.services.vcmii.dflt;

import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.ApiEventListener;
import com.melbevan.fdt.services.vcmii.ApiManager;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.AppStatus;
import com.melbevan.fdt.services.vcmii.AppVciItem;
import com.melbevan.fdt.services.vcmii.AppVciItem2;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.ClientSpace;
import com.melbevan.fdt.services.vcmii.ConfigItem;
import com.melbevan.fdt.services.vcmii.PendantDisp;
import com.melbevan.fdt.services.vcmii.PendantLed;
import com.melbevan.fdt.services.vcmii.VciInfo;
import com.melbevan.fdt.services.vcmii.VciInfo3;
import com.melbevan.fdt.services.vcmii.VciItem;
import com.melbevan.fdt.services.vcmii.VersionInfo;
import com.melbevan.fdt.services.vcmii.VersionItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.core.ModuleState;
import com.melbevan.fdt.services.vcmii.device.ClientInfoAccessException;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceErrorDecoder;
import com.melbevan.fdt.services.vcmii.device.DeviceEventHandler;
import com.melbevan.fdt.services.vcmii.device.DeviceEventType;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.UpdateDeviceException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction of a VCMII device.
 */
public class VcmiiDevice implements Device {

    /*
     * Memory location codes used when storing client information.
     */
    private static final long VOLATILE_MEMORY_LOCATION = 1L;
    private static final long NON_VOLATILE_MEMORY_LOCATION = 2L;

    private final ApiManager apiMgr;

    private long serialNumber;
    private InterfaceTypes ifaceType;
    private String ipAddress;
    private long flags;
    /**
     * 0xFFFFFFFFL is the no-handle value. disconnect() skips the API call while it is set, and
     * connect(), connect2() and disconnect() put it back after a failure or a disconnect.
     */
    private long deviceHandle = 0xFFFFFFFFL;
    private ModuleState state;
    private long moduleType;
    /**
     * Serializes client-info transfers, app listing and install or uninstall. connect, disconnect
     * and the status queries run outside it.
     */
    private Object clientInfoLock = new Object();
    private final ApStateItem apState;
    private String firmwareVersion;
    private boolean inUse = false;
    private ClientAccessItem clientAccessItem = null;

    private static final Logger LOG = LoggerFactory.getLogger(VcmiiDevice.class);
    /**
     * Counts connect() calls since the last success and limits the ALREADY_CONNECTED_SAME_IF retry
     * in connect().
     */
    private int connectionAttempt = 0;

    /**
     * Vcmii Device Constructor
     * @param apiMgr API call instance
     * @param vci Vehicle Communication Interface to be added
     * @param apState AP State
     * @throws ApiCallException
     */
    public VcmiiDevice(ApiManager apiMgr, VciItem vci, ApStateItem apState) throws ApiCallException {
        this.apiMgr = apiMgr;
        this.apState = apState;
        serialNumber = 0;
        moduleType = 0;
        ifaceType = InterfaceTypes.UNKNOWN;
        ipAddress = "0";
        flags = 0;
        inUse = false;
        state = ModuleState.UNDETERMINED;
        firmwareVersion = "";

        // With a null ApiManager the defaults above are kept and vci is never read. Almost every
        // public method then fails with NOT_INITIALIZED.
        if (this.apiMgr != null) {
            serialNumber = vci.getSerialNumber();
            moduleType = vci.getModuleType();
            // Keeps the low 32 bits and reinterprets them as an int for the inValue checks. Codes
            // above 0x7FFFFFFF become negative ints.
            int ifaceCode =(int) (vci.getVciInterface() & 0xFFFFFFFFL);
            state = vci.getModuleState();
            // Passes the no-handle value, because no connection exists while the object is being
            // built.
            VersionInfo vInfo = this.apiMgr.getVersionInformation(0xFFFFFFFFL, serialNumber);
            VersionItem vItem= vInfo.getFirmwareVersion(VersionInfo.VersionLocation.SERVER);
            if (vItem != null) {
                int version = (int) (vItem.getVersion() & (~0L));

                firmwareVersion = String.format("%d.%d.%d.%d", (version & 0xFF000000) >> 24, (version & 0x00FF0000) >> 16,
                        (version & 0x0000FF00) >> 8, (version & 0x000000FF));
            }

            VciInfo vciInfo = this.apiMgr.getModuleInfo(serialNumber);
            VciInfo3 vciInfo3 = this.apiMgr.getModuleInfo3(serialNumber);

            // A module that already lists any client is marked in use. From then on,
            // getConnectionStatus() returns 5 without querying the device, and the flag is never
            // recomputed.
            if ((vciInfo != null) && (vciInfo.getClientInfos() != null)) {
                inUse = (vciInfo.getClientInfos().length > 0);
            }

            // The checks run in the order USB, Ethernet, wireless, Bluetooth, and the first type
            // that accepts the code wins. If none does, ifaceType stays UNKNOWN and ipAddress
            // stays "0". Only the wireless branch reads flags, from the VciInfo3 record.
            if (InterfaceTypes.USB.inValue(ifaceCode)) {
                this.ifaceType = InterfaceTypes.USB;
                if (vciInfo != null) {
                    ipAddress = vciInfo.getUsbAddr();
                }
            } else if (InterfaceTypes.ETHERNET.inValue(ifaceCode)) {
                this.ifaceType = InterfaceTypes.ETHERNET;
                if (vciInfo != null) {
                    ipAddress = vciInfo.getEthernetAddr();
                }
            } else if (InterfaceTypes.WIRELESS.inValue(ifaceCode)) {
                this.ifaceType = InterfaceTypes.WIRELESS;
                if (vciInfo != null) {
                    ipAddress = vciInfo.getWirelessAddr();
                }
                if (vciInfo3!= null) {
                    flags = vciInfo3.getWifiFlags();
                }
            } else if (InterfaceTypes.BLUETOOTH.inValue(ifaceCode)) {
                this.ifaceType = InterfaceTypes.BLUETOOTH;
                if (vciInfo !=null) {
                    ipAddress = vciInfo.getBluetoothAddr();
                }
            }
        }
    }

    /**
     * Starts an asynchronous connect2 call to the VCI device.
     * @param serialNumber VCMII serial number
     * @param ifaceType Vcmii communication interface type
     * @return future holding the handle to the VCMII Block device
     */
    private Future<Long> performConnect2(long serialNumber, InterfaceTypes ifaceType) {
        // Runs connect2 on its own thread so that connect() can bound the wait with Future.get. On
        // timeout the future is not cancelled, so the call may still finish later and its handle
        // is discarded.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        return executor.submit(() -> apiMgr.connect2(serialNumber, ifaceType));
    }

    /**
     * Connects to the VCI device.
     * @throws DeviceException
     */
    public void connect() throws DeviceException {
        Future<Long> handle;

        if (apiMgr != null) {
            connectionAttempt++;

            try {
                handle = performConnect2(serialNumber, ifaceType);
                // Module type 13 gets a longer connect timeout.
                if (moduleType == 13L) {
                    this.deviceHandle = handle.get(10000, TimeUnit.MILLISECONDS);
                } else {
                    this.deviceHandle = handle.get(5000, TimeUnit.MILLISECONDS);
                }
                connectionAttempt = 0;
            } catch (ExecutionException e) {
                // Only ApiCallException causes are acted on. Any other cause is logged and
                // connect() returns normally with the handle unchanged.
                ApiCallException cause = null;

                if (e.getCause() instanceof ApiCallException) {
                    cause = (ApiCallException) e.getCause();
                }

                if (cause == null) {
                    LOG.error("Connect2 for VCI device has failed to execute {}", e);
                } else {
                    LOG.error("Handling Device Connection Error: {}", e);
                    if (cause.getCode().equals(ErrorDecoder.ALREADY_CONNECTED_SAME_IF)) {
                        // connectionAttempt is already 1 on the first pass, so this allows exactly
                        // one disconnect-and-reconnect. The nested connect() raises the counter to
                        // 2 and will not recurse again. A success at either level resets the
                        // counter to 0.
                        if (connectionAttempt < 2) {
                            // Generate a handle just to disconnect then reconnect.
                            if (deviceHandle == 0xFFFFFFFFL) {
                                // disconnect() does nothing while the handle holds the no-handle
                                // value, so a placeholder handle of 1 is set to force a real
                                // disconnect call; disconnect() then resets it to the no-handle
                                // value.
                                this.deviceHandle = 0x00000001;
                            }
                            disconnect();
                            delayProcess(100);
                            connect();
                        }
                    } else {
                        // For any other API error the handle is cleared before throwing, so later
                        // calls do not reuse an old handle.
                        deviceHandle = 0xFFFFFFFFL;
                        throw new DeviceException(cause.getCode());
                    }
                }
            } catch (TimeoutException | InterruptedException e) {
                // A timeout or interruption is only logged. connect() returns without throwing and
                // leaves deviceHandle as it was, so callers must rely on the handle or the
                // connection status.
                LOG.warn("Connection to VCI took longer than 5 seconds, creating new VCI device object...");
            }
        } else {
            throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Disconnects the VCI device from the interface with specified handle
     * @throws DeviceException
     */
    public void disconnect() throws DeviceException {

        if ((apiMgr != null) && (this.deviceHandle != 0xFFFFFFFFL)) {
            try {
                apiMgr.disconnect(this.deviceHandle);
            } catch (ApiCallException e) {
                LOG.error(" Disconnect Device Failed: {}", e);
                throw new DeviceException(e.getCode());
            } finally {
                // The handle is cleared even when the API disconnect fails. This makes a second
                // disconnect() a no-op and makes the next connect() start fresh.
                deviceHandle = 0xFFFFFFFFL;
            }
        }
    }

    /**
     * Does not set the event callback
     * @param event Interface Device event
     * @param callback Device event callback handler
     */
    public void setEventCallback(DeviceEventType event, DeviceEventHandler callback) {
    }

    /**
     * Returns the connection status of the device
     * @return connection status
     * @throws DeviceException
     */
    public long getConnectionStatus() throws DeviceException {
        long ret = 0;

        if (apiMgr != null) {
            boolean done = false;
            boolean firstAlreadyConnectHandle = false;

            while (!done) {
                try {
                    if (inUse) {
                        ret = 5;
                    } else {
                        ret = apiMgr.getConStatus(this.deviceHandle);
                    }
                    done = true;
                } catch (ApiCallException e) {
                    LOG.debug("Handling Get Connection Error If Possible for : {}", e);
                    // A reconnect is attempted at most once per call; a second
                    // ALREADY_CONNECTED_SAME_IF is thrown. DEVICE_NOT_READY is ignored and the
                    // loop queries again at once, with no delay and no limit.
                    if (e.getCode().equals(ErrorDecoder.ALREADY_CONNECTED_SAME_IF) && !firstAlreadyConnectHandle) {
                        firstAlreadyConnectHandle = true;
                        reconnect();
                    } else if (!e.getCode().equals(ErrorDecoder.DEVICE_NOT_READY)) {
                        throw new DeviceException(e.getCode());
                    }
                }
            }
        } else {
            throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return ret;
    }

    /**
     * Retry for connection status. For CFR retry attempt is set 3.
     * @return connection status
     * @throws DeviceException
     */
    public long getConnectionStatusCFR() throws DeviceException {
        long ret = 0;
        int retry = 0;

        if (apiMgr != null) {
            boolean done = false;

            while (!done) {
                try {
                    ret = apiMgr.getConStatus(this.deviceHandle);
                    done = true;
                } catch (ApiCallException e) {

                    // Up to 3 retries, 250 ms apart, each after handleDeviceError. Once they are
                    // used up, the loop ends without throwing and returns 0. For example, four
                    // failed queries return 0 after at least 750 ms. Codes that handleDeviceError
                    // does not recover from are thrown on the first failure.
                    if (retry < 3) {
                        retry++;
                        delayProcess(250);
                        handleDeviceError(e);
                    } else {
                        done = true;
                    }
                }
            }
        } else {
            throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return ret;
    }

    /**
     * Function to get serial number
     * @return interface serial number
     */
    public long getSerialNumber() {
        return serialNumber;
    }

    /**
     * Function to get module type from vci
     * @return module type
     */
    public long getModuleType() {
        return moduleType;
    }

    /**
     * Function to get type of interface used by connected module
     * @return interface type
     */
    public InterfaceTypes getInterfaceType() {
        return ifaceType;
    }

    /**
     *  Function to get interface ip address
     * @return interface ip address
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * Function to get VCMII state
     * @return VCMII Module status
     */
    public ModuleState getModuleState(){
        return state;
    }

    /**
     * Function to get application details
     * @param appName Name of the application to be searched
     * @return application details
     * @throws DeviceException
     */
    public AppVciItem getApplication(String appName) throws DeviceException{
        AppVciItem ret = null;

        if (apiMgr != null) {

            try {
                AppVciItem[] apps = apiMgr.getAppsVci(this.deviceHandle, this.serialNumber, 0L);

                if ((apps != null) && (apps.length > 0)) {

                    for (AppVciItem app : apps) {

                        // The match ignores case and the first match wins. The result is null when
                        // the device lists no apps or none matches.
                        if (app.getName().compareToIgnoreCase(appName) == 0) {
                            ret = app;
                            break;
                        }
                    }
                }
            } catch (ApiCallException e) {
                LOG.error("Get Application Failed: {}", e);
                throw new DeviceException(e.getCode());
            }
        } else {
            throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return ret;
    }

    /**
     * Function to get communication station details
     * @return Communication station details
     */
    public ApStateItem getApState() {
        return apState;
    }

    /**
     * Function to get installed software version
     * @return software version
     */
    public String getSoftwareVersion() {
        return firmwareVersion;
   }

    /**
     * Function to check interface is in use
     * @return return true if the interface is in use
     */
    public boolean isInUse() {

       return inUse;
    }

    /**
     * Function to write a file to the VCI device
     * @param filePath - absolute path to the file to be read and stored to VCI device.
     * @param fileNamePath - nonvolatile file to be stored to VCI device.
     * @return true if file has been successfully queued on VCI device.
     */
    public boolean writeClientFileToDevice(String filePath, String fileNamePath) throws DeviceException {
        boolean ret = false;

        try {

            if (apiMgr != null) {
                // Only this method sets the clientAccessItem field, and getClientAccessStatus()
                // and transferDone() depend on it. storeClientInfo and storeClientInfoFile do not
                // update the field. The method returns true whenever no exception is thrown.
                clientAccessItem = apiMgr.storeClientInfoFile(this.deviceHandle, fileNamePath, NON_VOLATILE_MEMORY_LOCATION, filePath, VOLATILE_MEMORY_LOCATION);
                ret = true;
            } else {
                throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
            }
        } catch (ApiCallException e) {
            LOG.error("Store Client Info Failed: {}", e);
            throw new DeviceException(e.getCode());
        }

        return ret;
    }

    /**
     * Get an ID from the device info folder
     * @param clientInfo client information
     * @param memoryLoc indicates Volatile or Non-Volatile
     * @param expectedSize size of the info
     * @return client information item
     * @throws ApiCallException
     * @throws ClientInfoAccessException
     * @throws DeviceException
     */
    public ClientAccessItem getClientInfo(String clientInfo, long memoryLoc, long expectedSize)
            throws ApiCallException , ClientInfoAccessException, DeviceException {
        ClientAccessItem clientAccessInfo = null;

        synchronized(clientInfoLock) {

            try {
                if (apiMgr != null) {
                    clientAccessInfo = apiMgr.getClientInfo(this.deviceHandle, clientInfo, memoryLoc, expectedSize);
                } else {
                    // This exception is not caught below; only ApiCallException is turned into a
                    // DeviceException.
                    throw new ClientInfoAccessException(DeviceErrorDecoder.NOT_INITIALIZED);
                }
            } catch (ApiCallException e) {
                LOG.error("Get Client Info Failed: {}", e);
                throw new DeviceException(e.getCode());
            }
        }

        return clientAccessInfo;
    }

    /**
     * Function to get the client information list from VCI device
     * @return Lists client information from VCI device
     * @throws ApiCallException
     * @throws ClientInfoAccessException
     * @throws DeviceException
     */
    public ClientInfoItem[] getClientInfoList() throws ApiCallException, ClientInfoAccessException, DeviceException {
        ClientInfoItem[] clientInfoItemListArr = null;
        synchronized (clientInfoLock) {
            boolean success = false;
            int attempt = 0;

            // Two attempts, with handleDeviceError run between them. If both fail with a code that
            // handleDeviceError accepts, null is returned rather than an exception.
            while ((attempt < 2) && (!success)) {
                try {
                    if (apiMgr != null) {
                        attempt++;
                        clientInfoItemListArr = apiMgr.getClientInfoList(this.deviceHandle);

                        success = true;
                    } else {
                        throw new ClientInfoAccessException(DeviceErrorDecoder.NOT_INITIALIZED);
                    }
                } catch (ApiCallException e) {
                    LOG.error("Get Client Info List Failed: {}", e, e.getCode());
                    handleDeviceError(e);
                }
            }
        }

        return clientInfoItemListArr;
    }

    /**
     * Function to store client information to VCI device
     * @param clientInfo client information
     * @param ulMemoryLoc memory location to store
     * @param ulData data
     * @param writeFlag write flag
     * @return returns client access item
     * @throws ClientInfoAccessException
     * @throws DeviceException
     */
    public ClientAccessItem storeClientInfo(String clientInfo, long ulMemoryLoc, byte[] ulData, long writeFlag)
            throws ClientInfoAccessException, DeviceException {
        ClientAccessItem ret = null;

        synchronized(clientInfoLock) {

            if (apiMgr != null) {

                try {
                    ret = apiMgr.storeClientInfo(this.deviceHandle, clientInfo, ulMemoryLoc, ulData, writeFlag);
                } catch (ApiCallException e) {
                    LOG.error("Store Client Info Failed: {}", e);
                    throw new DeviceException(e.getCode());
                }
            } else {
                // A null ApiManager is reported here as INVALID_HANDLE rather than
                // NOT_INITIALIZED.
                throw new ClientInfoAccessException(DeviceErrorDecoder.INVALID_HANDLE);
            }
        }

        return ret;
    }

    /**
     * Get client access details
     * @return The result of the request
     * @throws ClientInfoAccessException
     * @throws DeviceException
     */
    public ClientAccessItem getClientAccessStatus() throws ClientInfoAccessException, DeviceException {
        ClientAccessItem ret = null;

        synchronized(clientInfoLock) {

            if (apiMgr != null) {
                // Requires a pending transfer started by writeClientFileToDevice(). Without one,
                // or after transferDone(), this fails with INVALID_HANDLE.
                if (this.clientAccessItem != null) {

                    try {
                        ret = apiMgr.getClientAccessStatus(this.deviceHandle, clientAccessItem.getClientInfo());
                    } catch (ApiCallException e) {
                        LOG.error("Get Client Acess Status Failed: {}", e);
                        throw new ClientInfoAccessException(e.getCode());
                    }
                } else {
                    throw new ClientInfoAccessException(DeviceErrorDecoder.INVALID_HANDLE);
                }
            } else {
                throw new ClientInfoAccessException(DeviceErrorDecoder.NOT_INITIALIZED);
            }
        }

        return ret;
    }

    /**
     * Get client information result
     * @param ulClientInfo client information
     * @return Client information result data
     * @throws ApiCallException
     */
    public byte[] getClientInfoResult(long ulClientInfo) throws ApiCallException {
        byte[] ret = null;

        synchronized(clientInfoLock) {

            if (apiMgr != null) {

                try {
                    ret = apiMgr.getClientInfoResult(this.deviceHandle, ulClientInfo);
                } catch (ApiCallException e) {
                    throw e;
                }
            } else {
                throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
            }
        }

        return ret;
    }

    /**
     * unsubscribe from event call backs and clear the clientInfoItem cache to allow a new write
     * @throws ClientInfoAccessException
     */
    public void transferDone() throws ClientInfoAccessException{

        synchronized(clientInfoLock) {

            if (apiMgr == null) {
                throw new ClientInfoAccessException(DeviceErrorDecoder.NOT_INITIALIZED);
            }

            if (this.clientAccessItem == null) {
                throw new ClientInfoAccessException(DeviceErrorDecoder.INVALID_HANDLE);
            }

            // setEventCallback does nothing here, so the lasting effect is clearing the pending
            // item. A second transferDone() throws INVALID_HANDLE.
            this.setEventCallback(DeviceEventType.FileAccess,null);
            this.clientAccessItem = null;
        }
    }

    /**
     * Returns available memory space
     * @param deviceHandle device handle to query
     * @return available memory space
     * @throws ApiCallException
     */
    public ClientSpace getAvailableClientSpace(long deviceHandle) throws ApiCallException {
        ClientSpace ret = null;

        synchronized(clientInfoLock) {

            if (apiMgr != null) {
                try {
                    // Queries the handle given by the caller, not this device's handle.
                    ret= apiMgr.getAvailableClientSpace(deviceHandle);
                } catch(ApiCallException e) {
                    throw e;
                }
            } else {
                throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
            }
        }

        return ret;
    }

    /**
     * Deletes the client information at the specified memory location
     * @param deviceHandle device handle, 0 to use this device's handle
     * @param idClientInfo client information
     * @param ulMemoryLoc memory location
     * @throws ApiCallException
     */
    public void deleteClientInfo(long deviceHandle, String idClientInfo, long ulMemoryLoc) throws ApiCallException {

        synchronized(clientInfoLock) {

            if (apiMgr == null) {
                throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
            }

            try {

                // A handle of 0 selects this device's own handle. Any other value is passed
                // through unchanged.
                if (deviceHandle == 0) {
                    apiMgr.deleteClientInfo(this.deviceHandle, idClientInfo,
                            ulMemoryLoc);
                } else {
                    apiMgr.deleteClientInfo(deviceHandle, idClientInfo,
                        ulMemoryLoc);
                }
            } catch (ApiCallException e) {
                throw e;
            }
        }
    }

    /**
     * Registers for VCMII event.
     * @param deviceHandle device handle to register on
     * @param ulEventMask event mask to register for
     * @param pListener listener for the event
     * @throws ApiCallException
     */
    public void registerForEvents(long deviceHandle, long ulEventMask, ApiEventListener pListener) throws ApiCallException{

        if (apiMgr != null) {
            try {
                // Registers on the caller's handle, not on this device's handle.
                apiMgr.registerForEvents(deviceHandle, ulEventMask, pListener);
            } catch (ApiCallException e) {
                throw e;
            }
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Stops the event notification
     * @throws ApiCallException
     */
    public void cancelEventNotification() throws ApiCallException{
        if (apiMgr != null) {
            try {
                apiMgr.cancelEventNotification();
            } catch (ApiCallException e) {
                throw e;
            }
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Function to get config items
     * @return list of config items
     * @throws ApiCallException
     */
    public ConfigItem[] getConfigItems() throws ApiCallException {
        ConfigItem[] configListArray = null;

        if (apiMgr != null) {
            configListArray = apiMgr.getConfigItems(this.deviceHandle);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return configListArray;
    }

    /**
     * Get the applications information file for the requested ID
     * @param clientInfo information on the module
     * @param memoryLoc indicates Volatile or Non-Volatile
     * @param destDir destination directory
     * @return information about the status of the request
     * @throws ApiCallException
     */
    public ClientAccessItem getClientInfoFile(String clientInfo, long memoryLoc, String destDir)
            throws ApiCallException {
        // This local shadows the field, so a file fetched here is not tracked by
        // getClientAccessStatus().
        ClientAccessItem clientAccessItem = null;

        synchronized(clientInfoLock) {
            boolean success = false;
            int attempt = 0;

            if (apiMgr == null) {
                throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
            }

            // Two attempts, with handleDeviceError run between them. Its DeviceException is
            // rethrown as an ApiCallException with the same code. If both attempts end with
            // DEVICE_NOT_READY, null is returned.
            while ((attempt < 2) && (!success)) {
                try {
                    attempt++;
                    clientAccessItem = apiMgr.getClientInfoFile(this.deviceHandle, clientInfo, memoryLoc, destDir);
                    success = true;
                } catch (ApiCallException apiException) {
                    LOG.error("Get Client Info File Failed: {}", apiException, apiException.getCode());

                    try {
                        handleDeviceError(apiException);
                    } catch (DeviceException e) {
                        LOG.error("Handling Device Error Failed: {}", e, e.getCode());
                        throw new ApiCallException(e.getCode());
                    }
                }
            }
        }

        return clientAccessItem;
    }

    /**
     * Function to control the applications state
     * @param appHandle application handle
     * @param AppStateCode state code
     * @throws ApiCallException
     */
    public void controlApp(long appHandle, long AppStateCode) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.controlApp(this.deviceHandle, appHandle, AppStateCode);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     *  Stores the client information file at the specified memory location
     * @param idClientInfo client information
     * @param ulMemoryLoc memory location
     * @param pDataSrcPath data source path
     * @param writeFlag write flag
     * @return information about the status of the request
     * @throws ApiCallException
     */
    public ClientAccessItem storeClientInfoFile(String idClientInfo, long ulMemoryLoc, String pDataSrcPath, long writeFlag)
                                        throws ApiCallException {
        ClientAccessItem clientAccessItem = null;

        if (apiMgr != null) {
            clientAccessItem = apiMgr.storeClientInfoFile(this.deviceHandle, idClientInfo, ulMemoryLoc, pDataSrcPath, writeFlag);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return clientAccessItem;
    }

    /**
     * Retrieves the current configuration value for a specified application attribute
     * @param appHandle application handle
     * @return current configuration value
     * @throws ApiCallException
     */
    public long getConfigApp(long appHandle) throws ApiCallException {
        long configApp = 0;

        if (apiMgr != null) {
            configApp = apiMgr.getConfigApp(this.deviceHandle, appHandle);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return configApp;
    }

    /**
     * Configure the VCI-application attribute specified by appHandle
     * @param appHandle application handle
     * @param lAppCfg Application configuration
     * @throws ApiCallException
     */
    public void setConfigApp(long appHandle, long lAppCfg) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.setConfigApp(this.deviceHandle, appHandle, lAppCfg);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Sets the pendant audio
     * @param nSpeaker Speaker control
     * @param nFreqHz Tone frequency
     * @param nDurationMs One-shot duration
     * @param nPeriodMs Repeat frequency
     * @throws ApiCallException
     */
    public void pendantSetAudio(long nSpeaker, long nFreqHz, long nDurationMs, long nPeriodMs) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.pendantSetAudio(this.deviceHandle, nSpeaker, nFreqHz, nDurationMs, nPeriodMs);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Gets the pendant information
     * @return pendant information based on the request
     * @throws ApiCallException
     */
    public PendantDisp pendantGetSegDisp() throws ApiCallException {
        PendantDisp ret;

        if (apiMgr != null) {
            ret = apiMgr.pendantGetSegDisp(this.deviceHandle);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }

        return ret;
    }

    /**
     * Sets the LED states
     * @param ledInfo information about the state to set pendant
     * @throws ApiCallException
     */
    public void pendantSetLed(PendantLed[] ledInfo) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.pendantSetLed(this.deviceHandle, ledInfo);

        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Gets the pendant LED information
     * @param ledInfo pendant LED information
     * @throws ApiCallException
     */
    public void pendantGetLed(PendantLed[] ledInfo) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.pendantGetLed(this.deviceHandle, ledInfo);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Sets the segment display states
     * @param dispInfo segment display information
     * @throws ApiCallException
     */
    public void pendantSetSegDisp(PendantDisp dispInfo) throws ApiCallException {

        if (apiMgr != null) {
            apiMgr.pendantSetSegDisp(this.deviceHandle, dispInfo);
        } else {
            throw new ApiCallException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Function to install application to VCMII, III and VCMM devices
     * @param appName application name to be installed
     * @param deviceType device type
     * @return app status
     * @throws UpdateDeviceException
     */
     public AppStatus updateApp(String appName, Device.DEVICE_TYPE deviceType) throws UpdateDeviceException{
        AppStatus status = null;

        synchronized(clientInfoLock) {

            if (apiMgr == null) {
                throw new UpdateDeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
            }

            // Releases the current handle, waits 40 s and takes a fresh handle through the
            // blocking connect2() before installing. Together with the 30 s after install and the
            // 40 s in deviceReboot, an update takes at least 110 s. clientInfoLock is held
            // throughout, so all client-info and app-list calls wait.
            try {
                disconnect();
                delayProcess(40000);
                connect2();
            } catch (DeviceException e) {
                LOG.error("Connect as Master failed: {}", e);
                throw new UpdateDeviceException(DeviceErrorDecoder.FAILURE);
            }

            try {

                // VCMM and VCMIII install by the PC app handle, which is 0 when the name is not
                // found. VCMII installs by name. Any other type installs nothing and passes a null
                // status to deviceReboot.
                if (deviceType.equals(Device.DEVICE_TYPE.VCMM)) {
                    status = apiMgr.installVciApp2(deviceHandle, getAppHandle(appName));
                } else if (deviceType.equals(Device.DEVICE_TYPE.VCMIII)) {
                    status = apiMgr.installVciApp2(deviceHandle, getAppHandle(appName));
                } else if (deviceType.equals(Device.DEVICE_TYPE.VCMII)) {
                    status = apiMgr.installVciApp(deviceHandle, appName);
                }
                delayProcess(30000);
            } catch (ApiCallException ace) {
                LOG.error("Error updating app {}", ace.getMessage(), ace);
                try {
                    disconnect();
                } catch (DeviceException dException) {
                    LOG.error("Disconnect to device failed", dException);
                }

                throw new UpdateDeviceException(ace.getCode());
            }

            deviceReboot(status, deviceType);
        }

        return status;
    }

    /**
     * Function to uninstall application to VCMII device
     * @param appName application name to be uninstalled
     * @return application status
     * @throws UpdateDeviceException
     */
    public AppStatus uninstallApp(String appName) throws UpdateDeviceException {
        AppStatus status = null;

        synchronized(clientInfoLock) {

            if (apiMgr == null) {
                throw new UpdateDeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
            }

            // Unlike updateApp, there is no wait between disconnect and connect2. On success the
            // device stays connected under the new handle.
            try {
                disconnect();
                connect2();
            } catch (DeviceException e) {
                throw new UpdateDeviceException(DeviceErrorDecoder.FAILURE);
            }

            try {
                status = apiMgr.uninstallVciApp(deviceHandle, appName);
                delayProcess(30000);
            } catch (ApiCallException ace) {
                LOG.error("Error uninstalling app {}", ace.getMessage(), ace);
                try {
                    disconnect();
                } catch (DeviceException e) {

                    LOG.error("Disconnect failed :{}", e);
                }
                throw new UpdateDeviceException(ace.getCode());
            }
        }

        return status;
    }

    /**
     * Function to reconnect device after install or uninstall the application
     * @throws DeviceException
     */
    private void connect2() throws DeviceException {

        if (apiMgr != null) {
            try {
                // Blocking call with no timeout, unlike connect(). On failure the handle is
                // cleared before throwing.
                this.deviceHandle = apiMgr.connect2(serialNumber, ifaceType);
            } catch (ApiCallException e) {
                LOG.error("Error uninstalling app {}", e.getMessage(), e);
                deviceHandle = 0xFFFFFFFFL;
                throw new DeviceException(e.getCode());
            }
        } else {
            throw new DeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        }
    }

    /**
     * Function to disconnect and reconnect the device after install or uninstall an application
     * @param appStatus application status
     * @param deviceType device type
     * @throws UpdateDeviceException
     */
    private void deviceReboot(AppStatus appStatus, Device.DEVICE_TYPE deviceType) throws UpdateDeviceException {

        try {
            AppStatus currentStatus = appStatus;

            if (deviceType.equals(Device.DEVICE_TYPE.VCMII)) {

                // Only VCMII polls. It queries every 5 s until the total timeout reaches 0, always
                // using the handle from the first status.
                while (currentStatus.getTotalTimeout() != 0) {
                    Integer delayTime = 5000;
                    Thread.sleep(delayTime);
                    currentStatus = apiMgr.installGetStatus(deviceHandle, appStatus.getHandle());
                }
            }

            // After the 40 s wait only non-VCMII devices reconnect, so a VCMII is left without a
            // handle. API failures and interruption are only logged. A DeviceException from
            // connect2 or disconnect is reported as NOT_INITIALIZED.
            disconnect();
            Thread.sleep(40000);

            if (!deviceType.equals(Device.DEVICE_TYPE.VCMII)) {
                connect2();
            }

        } catch (ApiCallException e) {
            LOG.error("Device disconnect failed: {}", e);
        } catch (DeviceException deviceException) {
            throw new UpdateDeviceException(DeviceErrorDecoder.NOT_INITIALIZED);
        } catch (InterruptedException interruptException) {

            LOG.error("Device reboot failed: {}", interruptException);
        }
    }

    /**
     * Returns the application handle of a specified app
     * @param appName application name
     * @return application handle
     */
    private long getAppHandle(String appName) {
        long appHandle = 0;
        try {
            AppPcItem[] appPcItems = apiMgr.getAppsPc();

            for (AppPcItem appPcItem : appPcItems) {

                // The match is case-sensitive, unlike getApplication. The result is 0 when no app
                // matches or the listing fails. apiMgr is not null-checked here, so callers must
                // check it first.
                if (appPcItem.getName().equals(appName)) {
                    appHandle = appPcItem.gethApp();
                    break;
                }
            }
        } catch (ApiCallException e) {
            LOG.error("Get apps from pc 2 failed: {}", e);
        }
        return appHandle;
    }

    /**
     * Function to reconnect to vci device
     * @throws DeviceException
     */
    private void reconnect() throws DeviceException {
        // The 100 ms pause separates the disconnect from the new connect. connect() may itself
        // retry once more.
        disconnect();
        delayProcess(100);
        connect();
    }

    /**
     * Handling the api exception error and trying to reconnect
     * @param e -Exception
     * @throws DeviceException
     */
    private void handleDeviceError(ApiCallException e) throws DeviceException {

        // INVALID_HANDLE gets a fresh connect and ALREADY_CONNECTED_SAME_IF gets a disconnect and
        // connect. DEVICE_NOT_READY is left for the caller's next attempt, and any other code is
        // thrown as a DeviceException. connect() can return without a handle after a timeout, so
        // the retried call may still fail.
        if (e.getCode().equals(ErrorDecoder.INVALID_HANDLE)) {
            connect();
        } else if (e.getCode().equals(ErrorDecoder.ALREADY_CONNECTED_SAME_IF)) {
            reconnect();
        } else if (!e.getCode().equals(ErrorDecoder.DEVICE_NOT_READY)) {
            throw new DeviceException(e.getCode());
        }
    }

    /**
     * function to set my delay
     * @param delayTime - mili seconds
     */
    private void delayProcess(int delayTime) {

        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            LOG.error("Delay process failed ", e);
        }
    }

    /**
     * get all of the Apps installed on this Pc and
     * buildVersion of each app installed
     * @return applications installed on pc
     * @throws DeviceException
     */
    public AppPcItem3[] getVcm3AppsInstalledInPc() throws DeviceException {
        AppPcItem3[] pcAppVcm3 = null;

        synchronized(clientInfoLock) {

            // With a null ApiManager this returns null instead of throwing. Two attempts are made,
            // with handleDeviceError run between them.
            if (apiMgr != null) {
                boolean success = false;
                int apiCallAttempt = 0;

                while ((apiCallAttempt < 2) && (!success)) {

                    try {
                        apiCallAttempt++;
                        pcAppVcm3 = apiMgr.getAppsPc3();
                        success = true;
                    } catch (ApiCallException apiException) {
                        handleDeviceError(apiException);
                    }
                }
            }
        }

        return pcAppVcm3;
    }

    /**
     * Return all of the apps that are currently installed on this module
     * (I.e. apps on the Block sent down the wire) and
     * buildVersion of each app installed
     * @return applications information installed on vci
     * @throws DeviceException
     */
    public AppVciItem2[] getAppsInstallInVcm3() throws DeviceException {
        AppVciItem2[] appVciItem2 = null;
        synchronized(clientInfoLock) {

            // With a null ApiManager this returns null instead of throwing. Two attempts are made,
            // with handleDeviceError run between them.
            if (apiMgr != null) {
                boolean success = false;
                int attempt = 0;

                while ((attempt < 2) && (!success)) {

                    try {
                        attempt++;
                        appVciItem2 = apiMgr.getAppsVci2(deviceHandle, serialNumber, 0L);
                        success = true;
                    } catch (ApiCallException e) {
                        handleDeviceError(e);
                    }
                }
            }
        }

        return appVciItem2;
    }

}
