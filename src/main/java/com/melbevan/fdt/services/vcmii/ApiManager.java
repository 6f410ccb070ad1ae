package com.melbevan.fdt.services.vcmii;

import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;

public interface ApiManager {

	/**
	 * Use this method to specify a Class and a method which will be called to handle log statements
	 * 
	 * @param className Fully qualified class name e.g. (java.lang.String)
	 * @param methodName Name of the method that can take a String and return void e.g. (logString)
	 */
	public void setLogClassMethod(final String className, final String methodName);

	/**
	 * This call will initialize the API
	 * 
	 * @param exceLocation Path to where the executable resides, typically this is this process's argv[0]
	 * @param hdr The the contents of the header file
	 * @param isPC_mode True if this is PC mode, false for android
	 */
	public void initializeRuntime(final String exceLocation, final String hdr, boolean isPC_mode) throws ApiCallException;

	/**
	 * Shut the API down
	 */
	public void shutdownRuntime();

	/**
	 * Obtain an array of all available VcmII devices recognized by the host device.
	 * 
	 * @return All available VCMs that the host device is aware of
	 */
	public VciItem[] getModuleIds() throws ApiCallException;

	/**
	 * This API provides basic information about the VCM.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return API Call information, Connection Interface names, Client Access Information, Server Access Information
	 */
	public VciInfo getModuleInfo(long uuid) throws ApiCallException;

	/**
	 * This API provides basic information about the VCM.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return API Call information, Connection Interface names, Client Access Information, Server Access Information
	 */
	public VciInfo3 getModuleInfo3(long uuid) throws ApiCallException;

	/**
	 * Move the 'USB host' interface to 'ConnectedAndSavedState', meaning the WIFI is always on. This is used on mobile
	 * (android) VcmII devices so that they will connect via WIFI automatically when they become available.
	 */
	public void configureUsbInterface() throws ApiCallException;

	/**
	 * Use this API to attempt to connect to the VcmII.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param interFace VCM interface to connect over
	 * @return File descriptor to the interface being connected to
	 */
	public long connect(long uuid, InterfaceTypes interFace) throws ApiCallException;

	/**
	 * Removes a connection between the specified interface and the VCM
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 */
	public void disconnect(long uuid) throws ApiCallException;

	/**
	 * Get the version information of the client and server specified
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param loc Client or Server location
	 * @return The version information for the client and the server
	 */
	public VersionInfo getVersionInformation(long uuid, long loc) throws ApiCallException;

	/**
	 * Get the version information of the client and server specified
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param loc Client or Server location
	 * @return the version information for the client and the server
	 */
	public VersionInfo2 getVersionInformation2(long uuid, long loc) throws ApiCallException;

	/**
	 * Register for event notifications from the VCM. A valid connection to the VCM does not need to be present, the
	 * user will be notified of connections and disconnects, etc.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param eventMask Bit masks to determine which events are of interest to the user
	 * @param ael The listener that will be notified when VCM events occur.
	 */
	public void registerForEvents(long uuid, long eventMask, ApiEventListener ael) throws ApiCallException;

	/**
	 * Cancel event notification of all appLications
	 */
	public void cancelEventNotification() throws ApiCallException;

	/**
	 * Send user information to the VCM. The maximum size of a client information block is 128k bytes
	 * 
	 * Clients must prevent storing sensitive information to the VCM (i.e. passwords). Information stored using this
	 * method can be retrieved by any host connecting to the VCM.
	 * 
	 * This method verifies that there is enough space remaining on the VCM to store the data. If the space is less than
	 * requested, no data is transferred and AccessStatus will show an appropriate error code. Unless there is a single
	 * file that is too large, the process usually is as follows: 1. Get list of files currently in the VCM. 2. For each
	 * file that is in the list, delete it. 3. For each file to be saved to the VCM, save the file and call
	 * monitorAccessStatus() to find out when the transfer has ended. 4. Repeat the steps above as necessary to get the
	 * files in the VCM (do not skip step 2 or it might just error out).
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param clientName Connected host name (PC Name or Serial Number)
	 * @param clientLocation Specifies whether the file is located on the host machine or the connected VCM
	 * @param data The information to store in the VCM
	 * @param length The size (in bytes) of the data
	 * @return The access status of the communication attempt, error code information is present here
	 */
	public ClientAccessItem storeClientInfo(long uuid, String clientName, long clientLocation, byte[] data, long length)
			throws ApiCallException;

	/**
	 * Send user information to the VCM. The information is sent in the form of a file (Similar to storeClientInfo)
	 * 
	 * Clients must prevent storing sensitive information to the VCM (i.e. passwords). Information stored using this
	 * method can be retrieved by any host connecting to the VCM.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param clientName Connected host name (PC Name or Serial Number)
	 * @param clientLocation Specifies whether the file is located on the host machine or the connected VCM
	 * @param fileName The host relative path to the file
	 * @param fileSize The file size if clientLocation is set to VEAT_INFO_ON_CLIENT, otherwise 0
	 * @return The access status of the communication attempt, error code information is present here
	 */
	public ClientAccessItem storeClientInfoFile(long uuid, String clientName, long clientLocation, String fileName,
			long fileSize) throws ApiCallException;

	/**
	 * Use this to delete client information in the VCM.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param clientName Connected host name (PC Name or Serial Number)
	 * @param clientLocation Specifies whether the file is located on the host machine or the connected VCM
	 */
	public void deleteClientInfo(long uuid, String clientName, long clientLocation) throws ApiCallException;

	/**
	 * When a call to a setClientXXX() method has been made, this method can be used to monitor the status of the
	 * active transfer.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param handle The result returned from a Get<Blah> call
	 * @return Information about the status of the current transfer. Note: Some errors associated with a transfer are
	 *         not communicated until after monitorAccessStatus() has been called.
	 */
	public ClientAccessItem getClientAccessStatus(long uuid, long handle) throws ApiCallException;

	/**
	 * Retrieves a list of Vehicle Control Interface (VCI) applications installed on the Vehicle Manager. The client
	 * library only recognizes one application per binary.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param startApp The application number to begin on
	 * @param numApps Maximum number of applications to return
	 * @return Applications on the VCM, information about each application is present
	 */
	public AppVciItem[] getAppsVci(long uuid, long startApp, long numApps) throws ApiCallException;

	/**
	 * Retrieves a list of Vehicle Control Interface (VCI) applications installed on the Vehicle Manager. The client
	 * library only recognizes one application per binary.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param startApp The application number to begin on
	 * @param numApps Maximum number of applications to return
	 * @return Applications on the VCM, information about each application is present
	 */
	public AppVciItem2[] getAppsVci2(long uuid, long startApp, long numApps) throws ApiCallException;

	/**
	 * Returns a list of the installed applications on the PC host. The client library only recognizes one application
	 * per binary.
	 * 
	 * @return PC applications installed, information about each application is present
	 */
	public AppPcItem[] getAppsPc() throws ApiCallException;

	/**
	 * Returns a list of the installed applications on the PC host. The client library only recognizes one application
	 * per binary.
	 * 
	 * @return PC applications installed, information about each application is present
	 */
	public AppPcItem[] getAppsPc2() throws ApiCallException;

	/**
	 * Returns a list of the installed applications on the PC host. The client library only recognizes one application
	 * per binary.
	 * 
	 * @return PC applications installed, information about each application is present
	 */
	public AppPcItem3[] getAppsPc3() throws ApiCallException;

	/**
	 * Requests installation of a Vehicle Control Interface (VCI) application to the Vehicle Manager. The client
	 * library only recognizes one application per binary.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param appName Filesystem relative path name to the desired application
	 * @return The status of the install operation
	 */
	public AppStatus installVciApp(long uuid, String appName) throws ApiCallException;

	/**
	 * Requests installation of a Vehicle Control Interface (VCI) application to the Vehicle Manager. The client
	 * library only recognizes one application per binary.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param hApp Result of calling getAppsPc or getAPPSPc2 -- the AppPcItem passed in
	 * @return The status of the install operation, error information is present here
	 */
	public AppStatus installVciApp2(long uuid, long hApp) throws ApiCallException;

	/**
	 * Request to have the specified application removed from the VCM
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param appName Relative path to the application
	 * @return The status of the install operation, error information is present here
	 */
	public AppStatus uninstallVciApp(long uuid, String appName) throws ApiCallException;

	/**
	 * Query the status for an uninstall application request.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param handle The result returned from a uninstall<Blah> call
	 * @return The status of the install operation, error information is present here
	 */
	public AppStatus installGetStatus(long uuid, long handle) throws ApiCallException;

	/**
	 * Send specific commands to an installed application.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param hApp Used to specify the selected application
	 * @param appCtrl Actions that will be,or are being performed on the application
	 */
	public void controlApp(long uuid, long hApp, long appCtrl) throws ApiCallException;

	/**
	 * Send a configuration command to an VCI application
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param app Used to specify the selected application
	 * @param data Function specific data to be sent to the application
	 */
	public void setConfigApp(long uuid, long app, long data) throws ApiCallException;

	/**
	 * Get configuration data from the specified application
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param hApp Used to specify the selected application
	 * @return Response specific to the application
	 */
	public long getConfigApp(long uuid, long hApp) throws ApiCallException;

	/**
	 * Get the Pendant_Led data structure needed when setting pendant leds.
	 * 
	 * @return Data structure needed when calling setPendantLed
	 */
	public PendantLed[] getPendantLedStructure();

	/**
	 * Sets up Pendant LEDs. Set up data for solid Red, Green, and Amber is available in the libVCM.h file.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param pl 3 element dimensional array with red, green and amber pendant led information.
	 *           proper led number must be set in the data element and the data field must must be set after getting the
	 *           structure from the vehicle manager.
	 */
	public void pendantSetLed(long uuid, PendantLed[] pl) throws ApiCallException;

	/**
	 * Gets Pendant LEDs.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param pl 3 element dimensional array with red, green and amber pendant led information. proper led number must
	 *           be set in the data element and the data field must must be set after getting the structure from the
	 *           vehicle manager.
	 */
	public void pendantGetLed(long uuid, PendantLed[] pl) throws ApiCallException;

	/**
	 * Get the Pendant_Disp data structure needed when setting the pendant segmented display.
	 * 
	 * @return Data structure needed to set the pendant segmented display
	 */
	public PendantDisp getPendantDispStructure();

	/**
	 * Set the Pendant Segmented Display with the proper data.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param pd Segmented display information(Pendant_Disp)
	 */
	public void pendantSetSegDisp(long uuid, PendantDisp pd) throws ApiCallException;

	/**
	 * Get the Pendant Segmented Display data.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return The segmented display information
	 */
	public PendantDisp pendantGetSegDisp(long uuid) throws ApiCallException;

	/**
	 * Get the Pendant Audio data.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return speaker control and frequency
	 */
	public PendantAudioValues getPendantGetAudio(long uuid) throws ApiCallException;

	/**
	 * Set the Pendant Audio data.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param speaker 1 for left. 2 for right, 3 for both.
	 * @param frequency Valid range 50 Hz to 14.9 KHz
	 * @param volume Valid range 0 to 255
	 * @param duration In ms
	 */
	public void pendantSetAudio(long uuid, long speaker, long frequency, long volume, long duration)
			throws ApiCallException;

	/**
	 * Updates the Firmware on the connected VcmII
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return The access status of the communication attempt, error code information is present here
	 */
	public AppStatus updateSystemFirmware(long uuid) throws ApiCallException;

	/**
	 * Return the connection status of the VCM
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return Connection status of the Vehicle Manager
	 */
	public long getConStatus(long uuid) throws ApiCallException;

	/**
	 * Return the connection status of the access points
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param apIndex Access point index
	 * @return Single Access Point Interface data structure
	 */
	public ApStateItem getAccessPointState(long uuid, long apIndex) throws ApiCallException;

	/**
	 * Gets the available space to store data inside the VCM
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return Volatile and Non_volatile file space available to store data inside the VCM
	 */
	public ClientSpace getAvailableClientSpace(long uuid) throws ApiCallException;

	/**
	 * Sets the state of the WIFI manual scan.
	 * 
	 * @param enable The enable value for the Manual Wifi scan
	 */
	public void enableManualScan(boolean enable) throws ApiCallException;

	/**
	 * Sets the state of the WIFI automatic scan.
	 * 
	 * @param enable The enable value for the Automatic Wifi scan
	 */
	public void enableAutoWifi(boolean enable) throws ApiCallException;

	/**
	 * Gets the Wifi card information.
	 * 
	 * @return Information concerning Wifi card status
	 */
	public AdaptInfoList getAutoWifiInfo() throws ApiCallException;

	/**
	 * Executes the VcmII built-in self test and returns the results.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return results of the self test.
	 */
	public byte[] runSelfTest(long uuid) throws ApiCallException;

	/**
	 * Returns a list of all configuration items.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return List of config items that are known by the VcmII
	 */
	public ConfigItem[] getConfigItems(long uuid) throws ApiCallException;

	/**
	 * Moves the 'WIFI AP' interface to 'ConnectedAndSavedState', meaning the
	 * WIFI is always on. This is used on PC (windows) VcmII devices so that
	 * they will connect via WIFI automatically when they become available.
	 */
	public void configureWifiInterface() throws ApiCallException;

	/**
	 * Returns an array of ClientInfoItems that represent current client access
	 * information
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @return An array of information concerning client access
	 */
	public ClientInfoItem[] getClientInfoList(long uuid) throws ApiCallException;

	/**
	 * Retrieve user information from the VCM.
	 * 
	 * The length can be used to limit the size of data retrieved.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param clientName Clients in the VCM's configuration area (PC's can be any arbitrary user defined name)
	 * @param clientLocation Specifies whether the file is located on the host machine or the connected VCM
	 * @param length Maximum size of the data to retrieve
	 * @return Indication of process status
	 */
	public ClientAccessItem getClientInfo(long uuid, String clientName, long clientLocation, long length)
			throws ApiCallException;

	/**
	 * Retrieve the requested client information result from the VCM.
	 * 
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param hparam The result returned from a Get<Blah> call
	 * @return Client Information result byte object
	 */
	public byte[] getClientInfoResult(long uuid, long hparam) throws ApiCallException;

	/**
	 * Retrieve user information from the VCM and store it in a file.
	 * 
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param clientName Clients in the VCM's configuration area (PC's can be any arbitrary user defined name)
	 * @param clientLocation Specifies whether the file is located on the host machine or the connected VCM
	 * @param fileName The filename to save the data in
	 * @return Indication of process status
	 */
	public ClientAccessItem getClientInfoFile(long uuid, String clientName, long clientLocation, String fileName)
			throws ApiCallException;

	/**
	 * Use this API to attempt to connect to the VcmII.
	 * 
	 * @param uuid The unique ID to the VCM being communicated with
	 * @param interFace VCM interface to connect over
	 * @return File descriptor to the interface being connected to
	 */
	public long connect2(long uuid, InterfaceTypes interFace) throws ApiCallException;

}
