/*
 * Runs the setup checks for a CFR remote-diagnostics session on behalf of a CFRRdImpl. It lists
 * the files stored on a VCI device, downloads and reads a summary file, and asks the user to
 * delete or keep earlier recordings. It checks that the device is connected and that the CFR app
 * is installed and current, offering an install, retries, or stopApp. It builds MODULE and DATA
 * configuration lines and saves them into a new CFR folder. It also receives converter and
 * config-file commands and acts as a tool change listener that acquires the application baton.
 * Most device methods use deviceObject without a null check, so setdeviceObject or getDeviceComms
 * must run first.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.cfr.lua.ModuleInfo;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.cfr.tools.comms.RunnableImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.J2534StatusMonitor;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.SendDataToCfrSingleton;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.CFRConfigurationFileCheckCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.VciStorageFileCheckPopUp;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.command.CreateCfr;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.SaveCfrConfiguration;
import com.melbevan.otx.services.vehicle.model.CfrId;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two receiver interfaces are served only while registerCommandReceiver is in effect, and tool
 * change callbacks arrive only after registerToolChangeListener.
 */
public class CFRRdImplHelper implements ToolChangeListener, NonAppReleaseFocusCommandReceiver, DataloggerGetConverterCommandReceiver,
		CFRConfigurationFileCheckCommandReceiver
{
   private static final Logger LOG = LoggerFactory.getLogger(CFRRdImplHelper.class);
	
	/**
	 * Owner that supplies the busy screen, the application handle, the comms service and the stop
	 * flag used throughout.
	 */
	private CFRRdImpl cfrRdImpl;
	/**
	 * Null until set or created lazily by getDeviceComms; stopApp disconnects it and sets it back
	 * to null.
	 */
	private DeviceComms deviceObject = null;
	/**
	 * Set to true only by handleCFRSummaryFile and never reset here; while true,
	 * displayStorageFiles shows no popup.
	 */
	private boolean hasUploaded = false;
	/**
	 * Created on demand by processforCFRDataSummary and replaced by a new folder on every
	 * writeDataIntoDisc call.
	 */
	private CfrId cfrFolderId;
	/**
	 * Reused; a new popup is built only when none exists or the previous one is disposed.
	 */
	private DialogPopup selectDevicePopup = null;

	/**
	 * Last listing read from the device; a failed read leaves the previous listing in place.
	 */
	private ClientInfoItem[] clientInfoItems = null;
	/**
	 * The dot is unescaped, so any single character may precede "dat"; "CFRRecording12.dat" and
	 * "CFRRecording.dat" both match.
	 */
	private final Pattern cfrRecordingFilePattern = Pattern.compile("CFRRecording\\d*.dat");
	private static final String CFR_CONFIG_FILENAME = "CFRConfigFile.cfg";
	private static final String CFR_DATA_SUMMARY_FILENAME = "CFRDataSummary.sum";
	private static final String CFR_DATA_FILENAME = "cfr_data";
	private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";
	/**
	 * Matches names shaped like "CFROPT_12_34_5678-90_12_34.txt": groups of two, two and four
	 * digits, then three two-digit groups.
	 */
	private final Pattern cfrLogFilePattern = Pattern.compile("CFROPT_\\d{2}_\\d{2}_\\d{4}-\\d{2}_\\d{2}_\\d{2}.txt");
	/**
	 * Resolved once, when the helper is constructed; handleCFRSummaryFile and
	 * deleteCFRTempDirectory delete this whole directory.
	 */
	private final String cfrdir = CommandUtil.invokeCommand(new GetCfrDataDirectory());
	/**
	 * Set by the DeviceNotConnectedPopUp explorer button and never cleared here; it enables the
	 * polling loop in isDeviceReadyToProceed.
	 */
	private boolean isDeviceManagerOpen = false;
	/**
	 * Written by checkDeviceConnection and by its popup listener; the method returns this field,
	 * not a local.
	 */
	private boolean isDeviceConnected = false;
	private Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap = new HashMap<>();
	
	/**
	 * Holds the last value passed to cfrRecordingFileSlectedConfiguration, including values it
	 * does not recognise.
	 */
	private String strUserSelection = "";

	protected CFRRdImplHelper(CFRRdImpl cfrRdImpl)
	{
		this.cfrRdImpl = cfrRdImpl;
	}

	public CfrId getCurrentCfrId()
	{
		return this.cfrFolderId;
	}

	protected DeviceComms getdeviceObject()
	{
		return deviceObject;
	}

	protected void setdeviceObject(DeviceComms deviceObject) 
	{
		this.deviceObject = deviceObject;
	}
	
	protected String getstrUserSelection()
	{
		return this.strUserSelection;
	}

    /**
     * Unlike getdeviceObject, this never returns null, because it creates a DeviceComms when none
     * is set.
     */
    public DeviceComms getDeviceComms()
	 {
		if (this.deviceObject == null)
		{
			deviceObject = new DeviceComms();
		}
		return this.deviceObject;
	}

	/**
	 * Sorts each stored file by its name into flags and a list of deletion candidates, then passes
	 * them to checkAndDeleteStorageFiles in a single decision.
	 */
	protected void vciStorageFileCheck()
	{
		AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "CFR Setup: Check File is already present in VCI Storage");
		List<ClientInfoItem> infoItemList = new LinkedList<>();
		boolean isSetupFromIds = false;
		boolean isSetupFromFdrs = false;
		// getClientInfoItems also stores the listing in the field; if the device call fails, the
		// previous listing or null comes back.
		clientInfoItems = getClientInfoItems();
		boolean hasCfrData = false, hasVehicleModel = false, hasDataFile = false;
		if (clientInfoItems != null && clientInfoItems.length > 0)
		{
			for (ClientInfoItem item : clientInfoItems)
			{
				LOG.info("size:{}, id:{}, location:{}", item.getFileSize(), item.getClientInfoId(), item.getClientInfoLocation());
				AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "size:" + item.getFileSize() +","+ "id:" + item.getClientInfoId()+","+ "location:"
						+ item.getClientInfoLocation());
				// This test sits outside the else-if chain below, so a recording file both sets
				// hasDataFile and can still match the last branch.
				if (cfrRecordingFilePattern.matcher(item.getClientInfoId()).matches()
						|| item.getClientInfoId().substring(item.getClientInfoId().length() - 4).equals(".dat"))
				{
					LOG.info(".dat file is present");
					hasDataFile = true;
				}
				// Exact-name checks; each item lands in at most one branch of this chain.
				if (item.getClientInfoId().equals(CFR_DATA_FILENAME))
				{
					LOG.info("cfr_data file is present");
					hasCfrData = true;
				}
				else if (VEHICLE_MODEL_FILENAME.equals(item.getClientInfoId()))
				{
					LOG.info("vehicle_model file is present");
					hasVehicleModel = true;
				}
				else if (CFR_CONFIG_FILENAME.equals(item.getClientInfoId()))
				{
					LOG.info("IDS configuration file is present: " + item.getClientInfoId());
					isSetupFromIds = true;
					infoItemList.add(item);
				}
				else if (CFR_DATA_SUMMARY_FILENAME.equals(item.getClientInfoId()))
				{
				   // Downloads and reads the summary here, so hasUploaded may already be true when
				   // displayStorageFiles runs later.
				   processforCFRDataSummary(item, infoItemList);
				}
				else if (cfrRecordingFilePattern.matcher(item.getClientInfoId()).matches()
						|| cfrLogFilePattern.matcher(item.getClientInfoId()).matches())
				{
					LOG.info("Other file is present");
					infoItemList.add(item);
				}
			}
		}
		// Called once, after every item has been seen, so the flags reflect the whole listing.
		checkAndDeleteStorageFiles(hasDataFile, hasCfrData, hasVehicleModel, isSetupFromIds, infoItemList);	
	}

	/**
	 * An FDRS setup needs all three: a .dat file, cfr_data and vehicle_model. Deletion is offered
	 * before the FDRS popup is considered.
	 */
	private void checkAndDeleteStorageFiles(boolean hasDataFile, boolean hasCfrData, boolean hasVehicleModel, boolean isSetupFromIds,
			List<ClientInfoItem> infoItemList)
	{
		boolean isSetupFromFdrs = false;
		if (hasDataFile && hasCfrData && hasVehicleModel)
		{
			LOG.info("FDRS Recordings are present");
			isSetupFromFdrs = true;
		}
		deleteStorageFiles(infoItemList, hasDataFile, isSetupFromIds);
		displayStorageFiles(isSetupFromFdrs);
	}	
	
	/**
	 * IDS recordings are offered for deletion only when the IDS config file and a .dat file were
	 * both found.
	 */
	private void deleteStorageFiles(List<ClientInfoItem> infoItemList, boolean hasDataFile, boolean isSetupFromIds)
	{	
		if(isSetupFromIds && !infoItemList.isEmpty() && hasDataFile)
		{
			LOG.info("isSetupFromIds: "+ isSetupFromIds);
			deletefilesorExitToolforIDSrecordings(infoItemList);
		}
	}

	/**
	 * Closes the busy screen before the modal popup opens, so the two are never shown together.
	 */
	private void displayStorageFiles(boolean isSetupFromFdrs)
	{
		if (isSetupFromFdrs && !hasUploaded)
		{
			cfrRdImpl.showBusyScreen(false);
			displayStorageFileCheckPopUp();
		}
	}

	/**
	 * Both device exceptions are only logged, so callers must handle a null or stale result.
	 */
	private ClientInfoItem[] getClientInfoItems()
	{
		try
		{
			clientInfoItems = deviceObject.getVciDevice().getClientInfoList();
		}
		catch (ApiCallException | DeviceException e)
		{
			LOG.error("Exception Occurred", e);
		}
		return clientInfoItems;
	}

	/**
	 * The null check governs only the next assignment; every line after it runs on every call,
	 * reusing an existing folder id when there is one.
	 */
	private void processforCFRDataSummary(ClientInfoItem item, List<ClientInfoItem> infoItemList)
	{
		if (cfrFolderId == null)
			this.cfrFolderId = CommandUtil.invokeCommand(new CreateCfr());
			// Builds a Windows-style path, for example <data dir>\cfr\<folder
			// dir>\CFRDataSummary.sum.
			String cfrDataDirectory = Installation.getDataDirectory().toString() + "\\cfr\\" + cfrFolderId.getDirectoryName() + "\\"
					+ item.getClientInfoId();
			if (item.getClientInfoId().equals(CFR_DATA_SUMMARY_FILENAME))
			{
				try
				{
					ClientAccessItem clientAcc = deviceObject.getVciDevice().getClientInfo(item.getClientInfoId(), 
							item.getClientInfoLocation(),item.getFileSize());
					// A null access item skips the download, and an empty download writes nothing;
					// in both cases the read below may find no file and only logs the IOException.
					if (clientAcc != null)
					{
						DeviceComms.delayProcess(2000);
						byte data[] = deviceObject.downloadFileFromDevice(clientAcc.getClientInfo());
						if (data.length > 0)
						{
							DeviceComms.writeBytesToFile(data, cfrDataDirectory);
						}
					}
				}
				catch (ApiCallException | DeviceException e)
				{
					LOG.error(e.getMessage(), e);
				}
			}
			// Runs even when the download failed, so hasUploaded keeps its earlier value in that
			// case.
			handleCFRSummaryFile(cfrDataDirectory);
			LOG.info("Uploaded before?" + hasUploaded);
			// Adding the summary item here means an IDS clean-up also deletes it from the device.
			infoItemList.add(item);
		}

	/**
	 * SimplePopupRunnable returns true for the second button, here "continue". That choice deletes
	 * every listed file; "exit" flags the owner to stop.
	 */
	private void deletefilesorExitToolforIDSrecordings(List<ClientInfoItem> infoItemList)
	{
		String[] messages =
		{ "cfr.setup.found.ids.recordings1", "cfr.setup.found.ids.recordings2" };
		if (SimplePopupRunnable.showPopup("cfr.recordings.detected", messages, "fdt.exit", "fdt.continue"))
		{
			cfrRdImpl.showBusyScreen(true);
			for (ClientInfoItem item : infoItemList)
			{
				try
				{
					// A failed delete is logged and the loop moves on, so one bad file does not
					// stop the others.
					deviceObject.getVciDevice().deleteClientInfo(0L, item.getClientInfoId(), item.getClientInfoLocation());
					LOG.info("Successfully deleted from device, file: {}", item.getClientInfoId());
				}
				catch (ApiCallException e)
				{
					LOG.error("COULD NOT DELETE FROM DEVICE: {} due to...\n{}", item.getClientInfoId(), e);
				}
			}
			cfrRdImpl.showBusyScreen(false);
		}
		else
		{
			cfrRdImpl.setappStop(true);
		}
	}

	/**
	 * Registers this helper as a receiver before the popup opens. syncExec waits until the modal
	 * popup's run completes on the UI thread.
	 */
	private void displayStorageFileCheckPopUp()
	{
		registerCommandReceiver();
		if ((selectDevicePopup == null || selectDevicePopup.isDisposed()))
		{
			DisplayUtils.syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					selectDevicePopup = new VciStorageFileCheckPopUp();
					selectDevicePopup.doModal();
				}
			});
		}
	}

	/**
	 * Pairs with deregisterCommandReceiver, which removes the receivers by interface class alone.
	 */
	protected void registerCommandReceiver()
	{
		CommandUtil.registerReceiver(CFRConfigurationFileCheckCommandReceiver.class, this);
		CommandUtil.registerReceiver(DataloggerGetConverterCommandReceiver.class, this);
	}

	protected void deregisterCommandReceiver()
	{
		CommandUtil.deregisterReceiver(CFRConfigurationFileCheckCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataloggerGetConverterCommandReceiver.class);
	}

	/**
	 * Returns true only when the device listing is empty after a pass. It recurses while each pass
	 * leaves fewer items, and returns false once a pass removes nothing. For example, 5 items with
	 * 2 left triggers another pass; 0 left returns true, and 2 left again returns false.
	 */
	public boolean deleteCFRrecordingFiles()
	{
		try
		{
			clientInfoItems = deviceObject.getVciDevice().getClientInfoList();
			if (clientInfoItems != null && clientInfoItems.length > 0)
			{
				for (ClientInfoItem cl : clientInfoItems)
				{
					deviceObject.getVciDevice().deleteClientInfo(0L, cl.getClientInfoId(), cl.getClientInfoLocation());
				}
			}
			// The whole delete pass repeats, by recursion, as long as each pass leaves fewer
			// items on the device.
			ClientInfoItem[] remainingItems = deviceObject.getVciDevice().getClientInfoList();
			if (remainingItems.length == 0)
			{
				return true;
			}
			else if (clientInfoItems != null && remainingItems.length < clientInfoItems.length)
			{
				return deleteCFRrecordingFiles();
			}
		}
		catch (ApiCallException | DeviceException e)
		{
			// A device error here is treated as fatal: it is logged, stored as an application
			// error, and the application is closed.
			LOG.error("Deleting recordings from Device Failed  !!", e);
			AuthorLogUtil.createAuthorErrorLogSnapshot(cfrRdImpl.getApplication(),
					"CFR Setup App Check Existing files are deleted in device While Writing new files to device", e);
			AuthorLogUtil.storeApplicationError(cfrRdImpl.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH,
					ApplicationStateSubtype.DEVICE_READ_OR_WRITE_ERROR);
			AuthorLogUtil.closeApplication(cfrRdImpl.getApplication());
		}
		return false;
	}

	/**
	 * Sets hasUploaded if any line contains "Uploaded = 1" as a substring, then deletes the cfrdir
	 * directory whatever the read outcome.
	 */
	private void handleCFRSummaryFile(String cfrDataDirectory)
	{
		BufferedReader bufferReader;
		Reader fileReader;
		String line = null;
		try
		{
			fileReader = new InputStreamReader(new FileInputStream(cfrDataDirectory), StandardCharsets.UTF_8);
			bufferReader = new BufferedReader(fileReader);
			try
			{
				while ((line = bufferReader.readLine()) != null)
				{
					if (line.contains("Uploaded = 1"))
					{
						hasUploaded = true;
					}
				}
			}
			finally
			{
				// Closing the BufferedReader also closes the wrapped reader and file stream.
				bufferReader.close();
			}
		}
		catch (IOException e)
		{
			LOG.error("Error reading file " + cfrDataDirectory, e);
		}
		try
		{
			FileUtils.deleteDirectory(new File(cfrdir));
		}
		catch (IOException e)
		{
			LOG.info("cfr directory deletion failed", e);
		}
	}
	
	protected void deleteCFRTempDirectory()
	{
		try
		{
			FileUtils.deleteDirectory(new File(cfrdir));
		}
		catch (IOException e)
		{
			LOG.info("cfr directory deletion failed", e);
		}
	}

	/**
	 * Returns true on most paths, including after a stopApp. It returns false only when the update
	 * path fails and the follow-up popup ends in exit, or when deviceObject was already cleared.
	 */
	protected boolean verifyAppInstalledonVCI()
	{
		cfrRdImpl.showBusyScreen(true);
		LOG.info("bAppInstalledOnVCI: " + deviceObject.isApplicationInstalledOnPc());
		LOG.info("bAppInstallState: " + deviceObject.isApplicationInstallStateOnVCI());
		LOG.info("bLatestAppInstalledOnVCI: " + deviceObject.isLatestAppOnDevice());
		AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "bLatestAppInstalledOnVCI: " + deviceObject.isLatestAppOnDevice());
		boolean bAppInstalledOnVCI;
		try
		{
			bAppInstalledOnVCI = deviceObject.isApplicationInstalledOnPc();
			boolean bAppInstallState = false;
			boolean bLatestAppInstalledOnVCI = false;
			
			if (!bAppInstalledOnVCI)
			{
				cfrRdImpl.showBusyScreen(false);
				showCFRPCAppNotInstalledError();
				return true;
			}
			
			else
			{
				LOG.info("Continue checking device");
				bAppInstallState = deviceObject.isApplicationInstallStateOnVCI();
				bLatestAppInstalledOnVCI = deviceObject.isLatestAppOnDevice();
				// isDeviceReadyToProceed runs first and may show connection popups; the install
				// prompt appears only once the device is ready.
				if (isDeviceReadyToProceed() && (!bAppInstallState || !bLatestAppInstalledOnVCI))
				{
					LOG.info("Install Latest App");
					AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "CFR Setup: Latest App Installed on VCI");
					cfrRdImpl.showBusyScreen(false);
					if (installLatestCfrAppInVCI())
					{
						return true;
					}
					else 
					{
						// If the user declined the install, stopApp has already set deviceObject
						// to null, so this returns false without a second popup.
						return deviceObject != null && showLatestCFRPCAppNotInstallledError();
					}
				} 
				
				else
				{
					cfrRdImpl.showBusyScreen(false);
				}
					
			}
		} 
		
		catch (RuntimeException e)
		{
			// Any RuntimeException from the device queries leads to the retry-or-exit popup; the
			// method still returns true afterwards.
			cfrRdImpl.showBusyScreen(false);
			LOG.error("Cannot read App.", e);
			showLatestCFRPCAppNotInstallledError();
		}
		return true;
	}

	/**
	 * Offers only an exit button, then stops the app unconditionally.
	 */
	private void showCFRPCAppNotInstalledError()
	{
		String title = "cfr.appstitle.vci";
		String[] messages =
		{ "cfr.no.pcapp" };
		SimplePopupRunnable.showPopup(title, messages, "fdt.exit");

		stopApp();

	}
	

	/**
	 * Returns true at once if checkDeviceConnection succeeds. Otherwise it polls only when the
	 * user opened the device explorer, which may have happened in that same popup because syncExec
	 * waits for it.
	 */
	protected boolean isDeviceReadyToProceed()
	{		
		cfrRdImpl.showBusyScreen(true);
		boolean isDeviceReady = false;
		if (checkDeviceConnection())
		{
			cfrRdImpl.showBusyScreen(false);
			return true;
		}
		else
		{
			if(isDeviceManagerOpen)
			{
				// The loop tries at most three times, each after a 3000 ms sleep. With retryCount
				// going 0, 1 and 2, the third failure leaves 3 < 3 false, so it ends not ready.
				int retryCount = 0;
				do 
				{
					try
					{
						Thread.sleep(3000);
					} 
					catch (InterruptedException e)
					{
						// An interrupted sleep is only logged; the attempt still follows.
						LOG.error("Exception Occured", e);
					}
									
					isDeviceReady = getdeviceObject().prepareDeviceConnection();			
				}
				while(++retryCount < 3 && !isDeviceReady);
			}	
		}
		cfrRdImpl.showBusyScreen(false);
		return isDeviceReady;
	}
	

	/**
	 * Returns true only when the user continues, the install completes and the device reconnects.
	 * Declining stops the app and returns false.
	 */
	private boolean installLatestCfrAppInVCI()
	{
		boolean bAppInstalledOnVCI = false;
		J2534StatusMonitor statusMonitor = J2534StatusMonitor.getInstance();
		String title = "VCI.CFR";
		String[] messages =
		{ "software.update.required.cfr.setup" };
		boolean isContinue = false;
		cfrRdImpl.showBusyScreen(false);
		isContinue = SimplePopupRunnable
				.showPopup(title, messages, "fdt.exit", "fdt.continue");

		if (isContinue)
		{
			// The owner may have no busy screen yet, so one is created for the install progress.
			if (cfrRdImpl.getBusyScreen() == null)
			{
				final BusyScreen busyScreen = new BusyScreen(cfrRdImpl.getComplexToolApplication());
				cfrRdImpl.setBusyScreen(busyScreen);
			}
			// Stop J2534 process before installing the App
			statusMonitor.stopMonitoring();
			cfrRdImpl.getBusyScreen().showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("cfr.app.installing"));
			boolean isCompleted = deviceObject.installCfrAppInVCI();
			if (isCompleted)
			{
				// The connection check may open a popup while monitoring is still stopped;
				// monitoring restarts afterwards on both outcomes.
				bAppInstalledOnVCI = checkDeviceConnection();
				// start the J2534 status after installing the App
				statusMonitor.startMonitoring();
			}
			else
			{
				LOG.info(" The CFR software installation is incomplete !");
				statusMonitor.startMonitoring();
			}
			cfrRdImpl.getBusyScreen().closeBusyScreen();
		}
		else
		{
			// Exit CFR if the user declines the Latest App
			// installation prompt
			stopApp();
		}
		return bAppInstalledOnVCI;
	}

	/**
	 * Retry re-enters verifyAppInstalledonVCI and returns its result, so repeated retries nest
	 * deeper calls; exit stops the app and returns false.
	 */
	private boolean showLatestCFRPCAppNotInstallledError()
	{
		String title = "cfr.appstitle.vci";
		String[] messages =
		{ Translator.getMessage("cfr.pc.app.not.read") };
		cfrRdImpl.showBusyScreen(false);
		boolean isRetry = SimplePopupRunnable.showPopup(
				Translator.getMessage(title),messages, "fdt.exit", "fdt.retry", true);
		if (isRetry)
		{
			LOG.info("Retry for connection");
			cfrRdImpl.showBusyScreen(true);
			return verifyAppInstalledonVCI();
		}
		LOG.info("closing the cfr application");
		stopApp();
		return false;
	}
	
	
	/**
	 * A second call only sets the stop flag again, because deviceObject is already null.
	 */
	public void stopApp()
	{
		cfrRdImpl.setappStop(true);
		if (deviceObject != null)
		{
			deviceObject.disconnect();
			deviceObject = null;
		}
	}
	
	
	/**
	 * Resets the flag, then tries to connect. On failure it closes the busy screen, which must
	 * exist, and shows a blocking popup whose choices update the flags this class reads.
	 */
	private boolean checkDeviceConnection()
	{
		isDeviceConnected = false;
		if (deviceObject.prepareDeviceConnection())
		{
			isDeviceConnected = true;
		}
		else
		{			
			cfrRdImpl.getBusyScreen().closeBusyScreen();
			DisplayUtils.syncExec(new Runnable() 
			{
				@Override
				public void run()
				{
					String vciDevice = System.getProperty("selected.device.start");
					// The retry button appears only when the system property
					// "selected.device.start" is set.
					boolean enableRetryButton = (vciDevice != null) ? true : false;					
					final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener()
					{
						public void onResult(DeviceNotConnectedPopUp.Result result)
						{
							// Retry calls checkDeviceConnection again, which writes
							// isDeviceConnected, so the outer call returns that nested result once
							// syncExec returns.
							if ((enableRetryButton) && (result == DeviceNotConnectedPopUp.Result.RETRY))
							{
								popup.dispose();
								checkDeviceConnection();
							}
							else if (result == DeviceNotConnectedPopUp.Result.CANCEL)
							{		
								// Cancel asks the owner to show the hookup screen and leaves the
								// connection flag false.
								cfrRdImpl.setshowHookUp(true);
								isDeviceConnected = false;
							}
							else if(result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER)
							{
								// Makes a later isDeviceReadyToProceed poll the device instead of
								// giving up at once.
								isDeviceManagerOpen = true;
								popup.dispose();
							}
						}
					});
					popup.doModal();
				}
			});
		}		
		return isDeviceConnected;
	}
		 

	/**
	 * Recurses until the pendant is connected, the device is not ready, or a connection result
	 * exists. A non-null result shows the retry-or-exit popup; a null one reconnects and checks
	 * again.
	 */
	protected void verifyPendentDeviceConnection()
	{
		boolean bPendentDeviceConnected = deviceObject.checkForPendantConnection();
		LOG.info("verifyPendentDeviceConnection!!!" + bPendentDeviceConnected);
		AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "verifyPendentDeviceConnection!!!" + bPendentDeviceConnected);
		if (isDeviceReadyToProceed())
		{
			if (!bPendentDeviceConnected)
			{
				if (deviceObject.getConnectionResult() != null)
				{
					showPendentDeviceErrorMessage(); 
				}
				else
				{
					checkDeviceConnection();
					verifyPendentDeviceConnection();
				}
			}
		}
	}

	
	/**
	 * Retry recurses into verifyPendentDeviceConnection; any other choice stops the app.
	 */
	private void showPendentDeviceErrorMessage()
	{
		String title = "CFR.choosedevice.pendent";
		String[] messages =
		{ Translator.getMessage("CFR.not.pendentconnected") };
		cfrRdImpl.showBusyScreen(false);
		boolean isRetry = SimplePopupRunnable.showPopup(
				Translator.getMessage(title), messages, "fdt.exit", "fdt.retry", true);
		if (isRetry)
		{
			LOG.info("Retry for connection");
			cfrRdImpl.showBusyScreen(true);
			verifyPendentDeviceConnection();
		}
		else 
		{	
			LOG.info("closing the cfr application");
			stopApp();
		}
	}
	

	
	/**
	 * Skipped while the owner's test flag is set.
	 */
	public void closeSystemParamSelect(){
		
		if (!cfrRdImpl.getTestFlag())
		{
		DataLoggerRdApplicationView.getSingleton(true).closeSystemParamSelect();
		}
		
	}
	
	public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedSignalConfigMap()
	{
		return retrievedSignalConfigMap;
	}
	
	/**
	 * Stores the given map reference as-is; getRetrievedSignalConfigMap returns that same object.
	 */
	public void setRetrievedSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap)
	{
		this.retrievedSignalConfigMap = retrievedSignalConfigMap;
	}
	
	/**
	 * Acts only for the tool id "G1847348", compared without case. It returns early when the baton
	 * owner already has that proc uid, or when acquiring the baton fails. On success it refreshes
	 * the module screen and, unless testing, clears the CFR flags on three datalogger classes.
	 */
	public void toolChangeNotification (String strTool) 
	{
		
 		if ( strTool.compareToIgnoreCase("G1847348") == 0 )
			{
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
    	      BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());   	 
    		if(batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1847348"))
				return; 
    			
			else
			{
				ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(cfrRdImpl.getApplication().getProcUid()); 
				if(!BatonManager.acquireApplicationBaton(cfrRdImpl.getApplication(),false,applicationBatonListener)){
				// The listener is looked up by this application's proc uid; it is marked lock-free
				// before returning without the baton.
				applicationBatonListener.setLockFreeStatus(true);
				return;
				}
				else
				{
					ToolboxManagerSingleton.getInstance().refreshModuleScreen();
					if (!cfrRdImpl.getTestFlag())
					{
						DataLoggerApplicationView.setCfrFlag(false);
						DetermineNewHmiRDStrategy.setCfrFlag(false);
						DetermineHmiRDStrategy.setCfrFlag(false);
					}
				}
			}
			}
		
 		// Reached only for other tool ids or after a successful acquisition; the early returns
 		// skip this log.
 		LOG.debug("Tool change notification received.");
		}
		
	
	/**
	 * Does nothing; resource release notifications are ignored.
	 */
	public void toolReleaseResourceNotification (String strTool) 
		{
			
		}
	
	/**
	 * Calls toolChangeNotification only when the current baton owner's proc uid is "G1847348".
	 */
	public void startService()
	{
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (batonOwner != null && batonOwner.getApplication() != null
				&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1847348"))
		{
			toolChangeNotification("G1847348");
		}		
	}	

	/**
	 * Retrieves a converter if one is available for the specified signal,
	 * using the user's cached unit when one is set.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Converter<?> getConverter(Signal signal)
	{
		Object o = null;;
		Unit cachedUnit = Common.getUserUnit(signal, cfrRdImpl.getApplication());

		// Any exception from the comms service is logged and o stays null, so callers can receive
		// a null converter.
		try
		{
			if (cachedUnit != null)
			{
				o = cfrRdImpl.getCommsService().createUnitConverter(signal, cachedUnit);
				LOG.info("PY  this is a CACHE Converter");
			}
			else
			{
				// Ask for converter
				LOG.info("PY  cachedUnit is null  try grabbing the converter");
				o = cfrRdImpl.getCommsService().createConverter(signal);

			}
		}
		catch (Exception e)
		{
			LOG.error("PY Converter Failed: " + e.getMessage(), e);
		}

		return (Converter<?>) o;
	}

	/**
	 * Recognises three selections. "continueWithConfigFiles" starts the upload and returns false,
	 * because the checks below are separate ifs. "deleteConfigFiles" returns true only when the
	 * first deletion fails and a retried deletion succeeds. Unknown values return false.
	 */
	public boolean cfrRecordingFileSlectedConfiguration(String userSelection)
	{
		strUserSelection = userSelection;
		
		if (userSelection.equals("continueWithConfigFiles"))
		{
			cfrRdImpl.startCFRUpload();
		}

		if (userSelection.equals("exitApplication"))
		{
			stopApp();
			return false;
		}
		
		else if (userSelection.equals("deleteConfigFiles"))
		{
			// A first-attempt success only logs and then returns false at the end.
			if (deleteCFRrecordingFiles())
			{
				LOG.info("deleteCFRrecordingFiles");
			}
			else
			{
				if (retryPopUp())
				{
					if (deleteCFRrecordingFiles())
					{
						String[] messages =
						{ "cfr.removal.successful" };
						// asyncExec queues the message on the UI thread without waiting, so the
						// method returns before it appears.
						DisplayUtils.asyncExec(new RunnableImpl(messages));
						LOG.info("returning to module select screen");
						return true;
					}
					else
					{
						String[] messages =
						{ "cfr.retry.unsuccessful" };
						DisplayUtils.asyncExec(new RunnableImpl(messages));
						return false;
					}

				}
				else
				{
					String[] messages =
					{ "cfr.closing.application" };
					DisplayUtils.asyncExec(new RunnableImpl(messages));
					stopApp();
					return false;
				}
			}
		}

		return false;

	}

	/**
	 * @return true if the user chose to retry
	 */
	private boolean retryPopUp()
	{
		String[] messages =
		{ Translator.getMessage("cfr.removal.unsuccessful") };
		return SimplePopupRunnable.showPopup("cfr.retry", messages, "fdt.cancel", "fdt.retry", true);
	}

	 /**
     * @param configString
     *            the configuration lines to save in a new CFR folder
     */
	protected void writeDataIntoDisc(final List<String> configString)
	{
		AuthorLogUtil.createAuthorLogInfo(cfrRdImpl.getApplication(), "CFR Setup: Started Writing Data Into Disc");
		this.cfrFolderId = CommandUtil.invokeCommand(new CreateCfr());
		if (cfrFolderId != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (String str : configString)
			{
				try
				{
					baos.write(str.getBytes(StandardCharsets.UTF_8));
				}
				catch (IOException e)
				{
					LOG.error("write exception" + e);
				}
			}
			InputStream stream = new ByteArrayInputStream(baos.toByteArray());
			CommandUtil.invokeCommand(new SaveCfrConfiguration(this.cfrFolderId, stream));
		}
	}

	 /**
     * Removes this tool change listener
     */
    protected void deregisterToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Without a command invoker this silently does nothing, so toolChangeNotification would never
     * be called.
     */
    protected void registerToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }
    
  
    /**
     * bInit selects the pendant-to-computer screens and otherwise the pendant-to-vehicle screens.
     * A null device gives "G1953653" when bInit is true and null when it is false. For example,
     * type 32 with bInit false gives "CFR_VCMM_PENDANT_TO_VEHICLE".
     */
    protected String getHookupScreenNamewithDeviceConnected(Device vcmmCheck, boolean bInit)
	{
		String hookupScreenName = null;
		if (bInit)
		{
			if (vcmmCheck != null && vcmmCheck.getModuleType() == 46L)
				// VCM3
				hookupScreenName = "CFR_VCM3_PENDANT_TO_COMPUTER";
			else if (vcmmCheck != null && vcmmCheck.getModuleType() == 32L)
				// VCMM hookup screen
				hookupScreenName = "CFR_VCMM_PENDANT_TO_COMPUTER";
			else if (vcmmCheck != null && vcmmCheck.getModuleType() == 13L)
				// VCMII hookup screen
				hookupScreenName = "CFR_VCMII_PENDANT_TO_COMPUTER";
			else
				// default hookup screen
				hookupScreenName = "G1953653";

		}
		else
		{
			if (vcmmCheck != null)
				switch ((int) vcmmCheck.getModuleType())
				{
				case 46:
					// VCM3
					hookupScreenName = "CFR_VCM3_PENDANT_TO_VEHICLE";
					break;
				case 32:
					// VCMM hookup screen
					hookupScreenName = "CFR_VCMM_PENDANT_TO_VEHICLE";
					break;
				case 13:
					// VCM2 hookup screen
					hookupScreenName = "CFR_VCMII_PENDANT_TO_VEHICLE";
					break;
				default:
					hookupScreenName = "CFR_VCMII_PENDANT_TO_VEHICLE";
					break;
				}
		}

		return hookupScreenName;

	}


	 /**
	  * Puts the module into exactly one list, by priority HS1, HS2, HS_CAN, then MS_CAN. A node on
	  * {HS2, MS_CAN} goes only to the HS2 list, and one on none of these is not added.
	  */
	 protected void groupModulesBasedonNetwork(NodeResponse nr, ArrayList<Module> lstHS1Modules, ArrayList<Module> lstHS2Modules,
			ArrayList<Module> lstHSCANModules, ArrayList<Module> lstMSCANModules, Module module)
		{
			Set<NetworkType> networkTypes = nr.getNode().getNetworks();
			if (networkTypes.contains(NetworkType.HS1))
			{
				lstHS1Modules.add(module);
				LOG.info("Adding HS1");
			}
			else if (networkTypes.contains(NetworkType.HS2))
			{
				lstHS2Modules.add(module);
				LOG.info("Adding HS2");
			}
			else if (networkTypes.contains(NetworkType.HS_CAN))
			{
				lstHSCANModules.add(module);
				LOG.info("Adding HSCAN");
			}
			else if (networkTypes.contains(NetworkType.MS_CAN))
			{
				lstMSCANModules.add(module);
				LOG.info("Adding MSCAN");
			}
		}

	 /**
	  * Adds a fixed PCM module line followed by its ignition signal line.
	  */
	 protected void writePCMData(Set<NodeResponse> dids, List<String> configString)
		{

			Module module = new Module(2016, "PCM");
			// writeDataForModule also registers a ModuleInfo with the owner as a side effect.
			configString.add(writeDataForModule(module));
			// Add PCM Ignition Signal
			Signal ign = new Signal(235, 42079, "IGN_SW", 26, 26, "GGDS", module, null, "Ignition switch", null);
			configString.add(writeDataForSignal(ign));
		}

	  /**
	   * Produces "DATA,<signalId>,0x<name hex>,<rapid>,<pinged>,<did size>,<lsb>,<msb>\n". Rapid
	   * is 1 only when the module's DATALOGGER_RAPID_DATA is "true" and the signal lacks
	   * DATALOGGER_ALGORITHM set to NO_RAPID_RATE.
	   */
	  protected String writeDataForSignal(Signal signal)
		{


			StringBuilder strOut = new StringBuilder();		
			long signalMdxDidSize = Common.getSignalMdxDidSize(signal, cfrRdImpl.getApplication());
			
			String rapidDataPackets = CommonParamUtils.getModuleParameter(signal.getModule(), "DATALOGGER_RAPID_DATA");
			LOG.info(signal.getModule().toString() + "  " + rapidDataPackets);

			strOut.append("DATA," + signal.getSignalId() + ",");
			// Only a three-digit hex name gets one leading zero: 675 gives "2a3", written
			// "0x02A3". Four digits stay as they are, and shorter names are not padded, so 10
			// gives "0xA".
			if (Integer.toHexString(signal.getName()).length() == 3)
				strOut.append("0x" + "0" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
			else
				strOut.append("0x" + Integer.toHexString(signal.getName()).toUpperCase(Locale.US));
			strOut.append(",");
			
			if (rapidDataPackets.equals("true"))
			{
				if((signal.getParameter("DATALOGGER_ALGORITHM")!=null) && (signal.getParameter("DATALOGGER_ALGORITHM").getValue().equals("NO_RAPID_RATE")))
				{
					strOut.append("0");
					LOG.info("Rapid Rate Module - Not PID");
				}				
				else
				{
					strOut.append("1");
					LOG.info("Rapid Rate Module - PID");
				}
				
			}
			else
			{
				strOut.append("0");
				LOG.info("Not Rapid Rate Module");
			}
			strOut.append(",");
			
			String strPinged = "0";
			if (SendDataToCfrSingleton.getInstance().isInvokeFromDL())
			{
				strPinged = "1";
			}
			// "1" when invoked from the datalogger, else "0"
			strOut.append(strPinged);
			strOut.append(",");
			// The DID size comes from Common.getSignalMdxDidSize for this signal and application.
			strOut.append(signalMdxDidSize);
			strOut.append(",");
			//Pass LSB and MSB values from DB 
			strOut.append(signal.getLsb());
			strOut.append(",");						
			strOut.append(signal.getMsb());
			strOut.append("\n");
			return strOut.toString();
		}

	  /**
	   * Produces "MODULE,<acronym>,0x<address hex>,<rapid>,<spec>\n", with the address unpadded,
	   * so 2016 is written as 0x7E0. It records the same name, address and rapid rate in a
	   * ModuleInfo handed to the owner.
	   */
	  protected String writeDataForModule(Module module)
		{


			ModuleInfo luaModule = new ModuleInfo();
			String modName = module.getAcronym();
			LOG.info("Module Acronym Id: " + modName);
			StringBuffer strModule = new StringBuffer();
			strModule.append("MODULE,");
			strModule.append(modName + ",");
			luaModule.setModuleName(modName);
			strModule.append("0x" + Integer.toHexString(module.getNodeAddress()).toUpperCase(Locale.US) + ",");
			luaModule.setModuleAddress("0x" + Integer.toHexString(module.getNodeAddress()).toUpperCase(Locale.US));
			String rapidDataPackets = null;
			// Defaults to 0 so that the parameter-missing and exception paths leave the ModuleInfo
			// non-rapid.
			luaModule.setRapidRate(0);
			try
			{

				rapidDataPackets = CommonParamUtils.getModuleParameter(module, "DATALOGGER_RAPID_DATA");
				if (rapidDataPackets.equals("true"))
				{
					String rapidDataPriority = CommonParamUtils.getModuleParameter(module, "DATALOGGER_2A_PRIORITY");
					// Rapid rate is 1 only for priority "1" or "2"; any other priority value
					// writes 0.
					if (!rapidDataPriority.equals("1") && !rapidDataPriority.equals("2"))
					{
						strModule.append("0");
						luaModule.setRapidRate(0);
						LOG.info("MML Rapid Module: " + rapidDataPackets + "Low Priority: " + rapidDataPriority);
					}
					else
					{
						strModule.append("1");
						luaModule.setRapidRate(1);
						LOG.info("MML Rapid Module: " + rapidDataPackets + "Priority: " + rapidDataPriority);
						LOG.info("LUA Rapid Module Support: " + luaModule.getRapidRate());
					}
				}
				else
				{
					strModule.append("0");
					LOG.info("MML NOT Rapid Module - Null: " + rapidDataPackets);
				}
			}
			catch (NullPointerException e)
			{
				LOG.error("Exception Occured", e);
				LOG.info("Default No Rapid Rate");
				strModule.append("0");
			}

			strModule.append(",");

			appendSpectoModule(module, strModule);
			// The ModuleInfo always gets "0x8F", whatever appendSpectoModule wrote into the line.
			luaModule.setDtcFormat("0x8F");
			strModule.append("\n");

			cfrRdImpl.addtoLuaModules(luaModule);

			return strModule.toString();
		}

	/**
	 * Writes "0x8F" for spec "GGDS" and "0xFF00" for any other non-null spec. A null spec writes
	 * "0x8F" only when the node address is 2016; otherwise nothing is written, and the line ends
	 * with the preceding comma.
	 */
	private void appendSpectoModule(Module module, StringBuffer strModule)
	{
		if (module.getSpec() != null)
		{
			strModule.append(module.getSpec().equals("GGDS") ? "0x8F" : "0xFF00");
		}
		else if (module.getSpec() == null && module.getNodeAddress() == 2016)
		{
			strModule.append("0x8F");
		}
	}	
}
