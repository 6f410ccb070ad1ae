package com.melbevan.fdt.application.datalogger.helpers;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataloggerUtil {
	private static final Logger LOG = LoggerFactory.getLogger(DataloggerUtil.class);

	/**
	 * @return the configured block size (1 to 255), or 0 if it is not a valid number in that range
	 */
	public static int getBlockHeaderSizeFromIniFile() {
		final String blockSizeStr = SystemProperties.getProperty(SystemPropertyType.VCMM_BLOCK_SIZE);
		// Only plain digit strings pass this check, so a sign, a blank, an empty value or a
		// decimal point all fall through to 0.
		if (blockSizeStr.matches("[0-9]+")) {
	        int blockSize = Integer.parseInt(blockSizeStr);
			// The value must lie in 1..255. For example "8" returns 8, while "0" or "300" returns
			// 0.
			if (blockSize >= 1 && blockSize <= 255) {
				return Integer.parseInt(blockSizeStr);
			}
		}
		return 0;
	}

	/**
	 * Gets the next recording file name.
	 *
	 * @return the next recording name
	 */
	public static String getNextRecordingName() {
		// get the latest recording name by examining the app working directory and extracting the recording number from the latest recording file
		// then increment the recording number or generate a default one if none was found
		final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		// The VIN serves both as the file name prefix and as the filter when searching for earlier
		// recordings of this vehicle.
		final String vin = vehicleData.getVehicle().getVin().getVin();
		final int maxRecordingNumber = getExistingMaximumRecordingNumber(vin);
		// For example, if the latest matching file ends in "_REC7.drec", the new name ends in
		// "_REC8". With no matching file it ends in "_REC1".
		return Common.generateRecordingFilename(vin + "_") + "_REC" + Integer.toString(maxRecordingNumber);
	}

	/**
	 * Find and return the latest recording file in a given folder for a given file extension
	 * @param recordingDir - the folder to inspect
	 * @param ext - the file extension to look for
	 * @param vin - the vehicle identification number
	 * @return the latest recording file matching the supplied extension
	 */
	static File getLatestRecordingFile(final File recordingDir, final String ext, final String vin) {
		File lastModifiedFile = null;
		if (recordingDir != null) {
			// A file must both end with the extension and contain the VIN anywhere in its name.
			// listFiles returns null if the folder cannot be listed.
			final File[] folderFiles = recordingDir.listFiles(new FilenameFilter() {
				public boolean accept(final File dir, final String name) {
					return name.endsWith(ext) && name.contains(vin);
				}
			});

			if (folderFiles != null && folderFiles.length != 0) {
				lastModifiedFile = folderFiles[0];
				for (int i = 1; i < folderFiles.length; i++) {
					// The comparison is strict, so on equal timestamps the file listed first is
					// kept. Listing order is not defined by File.listFiles.
					if (lastModifiedFile.lastModified() < folderFiles[i].lastModified()) {
						lastModifiedFile = folderFiles[i];
					}
				}
			}
		}
		return lastModifiedFile;
	}
	
	
	
	
	/**
	 * @param vin - the vehicle identification number
	 * @return the highest recording number in a given folder incremented by one.
	 */
	private static int getExistingMaximumRecordingNumber(final String vin) {
		final File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
		// The number is taken from the most recently modified matching file, not from the highest
		// number present.
		final File file = getLatestRecordingFile(recordingDir, ".drec", vin);
		if (file != null) {
			// get file name without extension
			String fileName = file.getName();
			final int lastPeriodPos = fileName.lastIndexOf('.');
			// The position must be greater than 0, so a name starting with its only dot keeps its
			// full text.
			if (lastPeriodPos > 0) {
				fileName = fileName.substring(0, lastPeriodPos);
			}
			// get the recording name (text after the last underscore in the filename, if any)
			final int index = fileName.lastIndexOf('_');
			// lastIndexOf gives -1 when there is no underscore, so the whole name is used.
			final String recordingName = fileName.substring(index + 1, fileName.length());
			
			try {
				// Skips the three characters before the digits. For example, "REC7" yields 8.
				return Integer.parseInt(recordingName.substring(3)) + 1;
			} catch (final NumberFormatException e) {
				LOG.error("Unable to parse a recording number from the following file: " + fileName);
				// Rethrown rather than defaulted, so a badly named newest file makes name
				// generation fail instead of reusing or guessing a number.
				throw new NumberFormatException(e.getLocalizedMessage());
			}
		}
		// no matching recording found so this will be the first recording
		return 1;
	}

	/**
	 * Gets the capture settings (recording playback duration, pre-trigger duration) for the current live display config
	 *
	 * @return the capture settings
	 */
	public static CaptureSettings getCaptureSettings() {
		CaptureSettings captureSettings = new CaptureSettings();
		LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		// Without a current live display config, the default-constructed settings are returned.
		if (ldConfig != null) {
			captureSettings = new CaptureSettings(ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
		}

		return captureSettings;
	}
	
	/**
	 * Helper method to show the message of the module does not allow Datalogger
	 */
	public static void showModuleIssuePopup() {
		// Runs on the display thread via asyncExec, so this method returns before the popup is
		// shown or closed.
		DisplayUtils.asyncExec(new Runnable() {
			public void run() {
				final String[] messages = new String[]{"vehicle.module.does.not.allow"};
				final SimplePopup popup = new SimplePopup("negative.response", messages, "fdt.close");
				popup.doModal();
			}
		});
	}

	/**
	 * Helper method to show the error message popup for an exception
	 */
	public static void showNegResponsePopup() {
		SimplePopupRunnable.showPopup(Translator.getMessage("fdt.warn"), new String[] {Translator.getMessage("exception.persists")}, "fdt.ok", true);
	}
	
	/**
	 * Checks whether the diag filter needs to be deactivated: only for non-Ford vehicles
	 * with an IO control signal selected and the diag filter enabled.
	 *
	 * @param dataLogger the data logger
	 * @return true, if deactivation is needed
	 */
	public static boolean checkIfDeactivationNeeded(DataLoggerImpl dataLogger) {
		
		//For FORD, no need to deactivate the response, just return false.
		if(GetCurrentVehicle.getCurrentVehicle().getVehicleManufacturer() == VehicleManufacturer.FORD){
			return false;
		}
		
		List<MultiSignal> multiSignals = dataLogger.getMultiSignals();
		for(MultiSignal multiSignal : multiSignals){
			  // The first IO-control signal decides the result, because the answer then depends
			  // only on the diag filter.
			  if(getIOControlEnabled(multiSignal.getMDLItem())){
				  return checkDiagFilterStatus(dataLogger);
			  }
		}
			
		return false;
	}
	
	/**
	 * Indicate if the signal is having IOcontrol functionality or not.
	 *
	 * @param mdlItem the MDL item
	 * @return true, if the signal type contains "$"
	 */
	public static boolean getIOControlEnabled(MDLItem mdlItem) {
		
		CharSequence s = "$";
		String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_SIGNAL_TYPE");
		// Any occurrence of "$" in the signal type counts as IO control.
		return param.contains(s);
	 }
	
	/**
	 * Retrieving the status of Diag Filter from MML file.
	 *
	 * @param dataLogger the data logger
	 * @return true, if the diag filter is enabled
	 */
	private static boolean checkDiagFilterStatus(DataLoggerImpl dataLogger){
		List<Module> allModulesList = dataLogger.getModulesAndSystems().getModules();
		Module requiredModule = null;
		for(Module module : allModulesList){
			// Only the first module with node address 0x710 is consulted. If there is none, the
			// result is false.
			if(module.getNodeAddress()==0x710){
				 requiredModule = module;
				 break;
			}
		}	
		if (requiredModule != null) {
			String mmlParameter = "DATALOGGER_DIAG_FILTER";
			String value = CommonParamUtils.getModuleParameter(requiredModule, mmlParameter);
			// The match is exact and case-sensitive. A missing parameter or any other value, such
			// as "true", counts as disabled.
			if (value != null && value.equals("TRUE")) {
				return true;
			}
		}
		return false;
	}
	
}
