/*
 * Configures a test session's VCMM measurement capture and sizes the live data stream buffer for a
 * transmission clutch leak test, reading everything through the test impl given to the
 * constructor. setupVcmmCaptureSettings sets the capture time, buffer count, auto switch and FPGA
 * sample period from system properties, and leaves the upload flag and path to
 * setVcmmAutoUploadSettings. calculateStreamBufferSize derives a size from the first measurement
 * signal's live display configuration, falling back to the ini file value. clearObjects drops the
 * impl reference, so it belongs after the other calls, which all dereference it.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers;

import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.VCMMSettings;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * This class extends functions of TransmissionClutchLeakTest Application.   
 */
public class ConfigHelper {
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;

	private static final Logger LOG = LoggerFactory.getLogger(ConfigHelper.class);

	private static final SystemPropertyType VCMM_NUMBER_OF_CAPTURE_BUFFERS = SystemPropertyType.VCMM_DL_NUMBERCAPTUREBUFFERS;
	private static final SystemPropertyType VCMM_AUTO_BUFFER_SWITCH = SystemPropertyType.VCMM_DL_CAPTUREBUFFERAUTOSWITCH;
	private static final SystemPropertyType VCMM_AUTO_UPLOAD = SystemPropertyType.VCMM_CAPTUREBUFFER_AUTO_UPLOAD;
	
	public ConfigHelper(ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl) {
		super();
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}
	
	/**
	 * Initializes VCMM capture settings for the live data
	 */
	public void setupVcmmCaptureSettings(LiveDisplayConfiguration ldConfig) {
	

		// Set before the early return, so auto record on trigger is enabled even on a fake
		// connection or with no measurement signals.
		transmissionClutchLeakTestImpl.getSession().setAutoRecordOnTrigger(true);

		if (Common.checkFakeConnection() || transmissionClutchLeakTestImpl.getMeasurementSignals().isEmpty()) {
			return;
		}
		// Without a live display configuration the capture lasts 15 seconds.
		int captureDurationSec = (ldConfig !=null) ? ldConfig.getPlaybackDuration() : 15;

		transmissionClutchLeakTestImpl.getSession().getConfiguration().setMeasurementCaptureTime(NumberQuantity.of(captureDurationSec, TimeUnits.Time_s));

		VCMMSettings vcmmSettings = transmissionClutchLeakTestImpl.getSession().getConfiguration().getVCMMSettings();

		// Do not try and access null VCMM settings.
		if (vcmmSettings != null) {
			// A property value that is not a number makes parseLong throw NumberFormatException,
			// which this method does not catch.
			vcmmSettings.setNumberCaptureBuffers(Long.parseLong(SystemProperties.getProperty(VCMM_NUMBER_OF_CAPTURE_BUFFERS)));
			// parseBoolean yields true only for "true" in any letter case, so a missing or
			// different value turns auto switch off (0x0).
			boolean autoBufferSwitch = Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_BUFFER_SWITCH));
			vcmmSettings.setCaptureBufferAutoSwitch(autoBufferSwitch ? 0x1 : 0x0);
			setVcmmAutoUploadSettings(vcmmSettings);
			// The default FPGA period is given in picoseconds, matching the unit attached here.
			vcmmSettings.setFpgaSamplePeriod(NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(),
					TimeUnits.Time_ps));

			LOG.info("VCMM Settings :: Capture buffers :: {} CaptureBufferAutoSwitch set to :: {} CaptureBufferAutoUpload set to :: {}",
					transmissionClutchLeakTestImpl.getSession().getConfiguration().getVCMMSettings().getNumberCaputureBuffers(),
					transmissionClutchLeakTestImpl.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoSwitch(),
					transmissionClutchLeakTestImpl.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoUpload());

		} else {
			LOG.error("VCMM Settings are NULL, exiting setup!!!");
		}

	}

	private void setVcmmAutoUploadSettings(VCMMSettings vcmmSettings) {
		// Same parse rule as above: only "true" enables upload, and the upload path is set only in
		// that branch.
		if (Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_UPLOAD))) {
			vcmmSettings.setCaptureBufferAutoUpload(0x1);

			String folderPath;
			try {
				// The command result is cast to File; on a UserServiceException a fixed default
				// directory is used instead, so an upload path is still set.
				Object object = CommandHelper.getCommandInvoker().invoke(new GetRecordingWorkingDirectory());
				folderPath = ((File)object).getAbsolutePath();
			} catch (UserServiceException e) {
				LOG.error("Could not retrieve recording working directory!:", e);
				folderPath = "C:\\ProgramData\\Example Vendor\\FDRS\\fdrs\\data\\users\\default";
			}

			vcmmSettings.setCaptureUploadPath(folderPath);
		} else {
			vcmmSettings.setCaptureBufferAutoUpload(0x0);
		}
	}

	/**
	 * @return the calculated buffer size or the value from the ini file
	 **/
	public int calculateStreamBufferSize() {
		// Falls back to the ini file value when there are no measurement signals, no config map,
		// or no config for the first signal, or when any exception is thrown.
		if (!transmissionClutchLeakTestImpl.getMeasurementSignals().isEmpty()) {

			try {

				// Only the first signal's configuration is read, and its rate is applied to every
				// signal counted below.
				MMSignal mmSignal = transmissionClutchLeakTestImpl.getMeasurementSignals().get(0);
				SignalId signalId = new SignalId(mmSignal.getNodeAddress(), mmSignal.getName(), mmSignal.getSignalId(),
						mmSignal.getLsb(), mmSignal.getMsb());

				if (transmissionClutchLeakTestImpl.getSignalConfigMap() != null) {
					SignalLiveDisplayConfiguration signalConfig = transmissionClutchLeakTestImpl.getSignalConfigMap()
							.get(signalId);

					if (signalConfig == null) {
						// Retry with the probe node address derived from the channel number.
						if (mmSignal.getNodeAddress() == 39321) {

							int nodeAddress = MeasurementHelper.makeProbeNodeAddress(mmSignal.getChannelNumber());
							SignalId altSignalId = new SignalId(nodeAddress, mmSignal.getName(), mmSignal.getSignalId(),
									mmSignal.getLsb(), mmSignal.getMsb());
							signalConfig = transmissionClutchLeakTestImpl.getSignalConfigMap().get(altSignalId);

						}
					}
					if (signalConfig != null) {
						InstrumentationSettingsConfiguration instrumentationConfiguration = signalConfig.getInstrumentationConfiguration();
						// Dividing 10^12 by the live sample period gives samples per second,
						// truncated to an int; for example, a period of 10,000,000 gives 100,000.
						final int liveSamplePerSecond = (int) (1000000000000d
								/ instrumentationConfiguration.getLiveSamplePeriod());
						final int minMaxfactor = (instrumentationConfiguration.getMinMaxType() == MinMaxType.MIN_MAX) ? 2
								: 1;

						// For example, 100,000 samples per second, 3 signals and MIN_MAX (factor
						// 2) give 100,000 × 3 × 2 = 600,000.
						int streamBufSize = liveSamplePerSecond * transmissionClutchLeakTestImpl.getMeasurementSignals().size()* minMaxfactor;

						LOG.info("TransmissionClutchLeakTestImpl: Stream buffer size is set to : {}",
								streamBufSize);

						return streamBufSize;

					}
				}
			} catch (Exception e) {
				LOG.warn(e.getMessage(), e);
			}
		}
		return transmissionClutchLeakTestImpl.getSteamBufferSizeFromIniFile();
	}
	
	public void clearObjects() {
		// Any later call on this helper throws NullPointerException once it reaches the impl.
		transmissionClutchLeakTestImpl = null;
	}
}
