/*
 * Loads a saved recording for playback from its metadata while a busy screen is shown.
 * getRecording builds deduplicated signal ids and one MultiSignal per signal that is off the
 * probe's node. It then either derives sample times from the trigger durations under a fake
 * connection, or restores the comms capture through a .csav recorded configuration and a .crec
 * file. Finally it attaches a converter for each MultiSignal. Archive state is passed through
 * static calls on the playback file manager classes and to the comms service, which the CFR object
 * supplies along with the tool application.
 */
package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datalogger implementation of a recording data command receiver.
 * 
 * 
 */
public class CFRPlaybackRecordingDataCommandReceiver<T> implements CFRRecordingCommandReceiver {

  /** Standard logging object. */
  private static final Logger     LOG = LoggerFactory.getLogger(CFRPlaybackRecordingDataCommandReceiver.class);

  /**
   * Supplies the tool application used for the busy screen and the service lookup, and the comms
   * service used to read recorded configurations and to set the archive and toolbox flags.
   */
  private final CFRUploadImpl cfr;
  /**
   * Appended to the recording directory for archived recordings, so a directory C:\rec becomes
   * C:\rec\archive.
   */
  private static final String ARCHIVE_PATH = "\\archive";
  
  /**
   * A vehicle file whose description equals this value marks the loaded recording as archived.
   */
  private static final String ARCHIVE_DESCRIPTION = "archive file data";
 
  /**
   * Basic constructor.
   */
  public CFRPlaybackRecordingDataCommandReceiver(CFRUploadImpl cfr) {
    this.cfr = cfr;
  }

  @Override
public Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile) {
    
	BusyScreen busyScreen = null;
    Recording recording = null;
	RecordingMetadata recordingMetadata = recordingMetaVehicleFile.getMetaData();
	
    // Clears the archive flag before loading, so it ends up true only when this file's description
    // matches ARCHIVE_DESCRIPTION further down.
    PlaybackFileManagerPopup.isArchiveRecordingLoaded(false);
    try {
      // The busy screen is closed in the finally block whether loading succeeds, throws or finds
      // no metadata.
      busyScreen = new BusyScreen(cfr.getComplexToolApplication());
      busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("datalogger.busy.loadrecord"));

      RecordingData recordingData = new RecordingData();
      if (recordingMetadata != null) {
        Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
        recordingData.setSignalConfigurations(signalConfigurations);
        // The set drops ids that are equal under SignalId's equals, and the list built from it
        // follows hash order rather than map order.
        Set<SignalId> signalIdSet = new HashSet<SignalId>();

        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {

          Signal tempSignal = entry.getKey();
          SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
          signalIdSet.add(tempID);
        }
        List<SignalId> signalIdList = new ArrayList<SignalId>(signalIdSet);
        recordingData.setSignalIds(signalIdList);

        List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
        List<Signal> allSignalsList = new ArrayList<Signal>();
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet()) {
          allSignalsList.add(entry.getKey());
        }

        // Signals on the probe's node address are left out, so they get no MultiSignal and later
        // no converter.
        for (Signal signal : allSignalsList) {
          Signal tempSignal = null;
          if (MeasurementHelper.getProbeNodeAddress() != signal.getNodeAddress()) {
            tempSignal = signal;
            LOG.trace("CFR : Recording Playback ...loading MultiSignal for - " + tempSignal.getSignalId());
            MultiSignal multiSignal = new MultiSignal(tempSignal);
            multiSignals.add(multiSignal);
          }
        }
        Stream stream = null;
        recording = new Recording(multiSignals, recordingData);
        // if run on simulator we wont have a recording of comms so we simulate one
        if (Common.checkFakeConnection()) {
          LOG.trace("CFR : Simulated Recording Playback...");

          // Under a fake connection no comms capture exists, so the times come from the trigger
          // durations scaled by 1,000,000: a pre-trigger of 5 and a post-trigger of 10 give a
          // first sample at -5,000,000 and a last at 10,000,000 around a start stamp of 0.
          int preTriggerDurationUs = recordingMetadata.getLiveDisplayConfiguration().getPreTriggerDuration() * 1000000;
          int postTriggerDurationUS = recordingMetadata.getLiveDisplayConfiguration().getPostTriggerDuration() * 1000000;

          recordingData.setRecordStartTimeStamp(0L);
          recordingData.setRecordFirstSampleTime(-preTriggerDurationUs);
          recordingData.setRecordLastSampleTime(postTriggerDurationUS);
        } else {
          // load comms recording
          LOG.trace("CFR : Recording Playaback ...Lets set the recordingEvents...");
          // Sets the stream only if both the configuration and the capture file load; otherwise
          // the stream stays null and the sample times below are not set.
          populateRecordingWithCommRecordingData(recordingMetadata, recording);
          stream = recording.getStream();

          // Sample times come from the live display configuration only when a stream was restored.
          if (stream != null) {
            LiveDisplayConfiguration ldConfig = recordingMetadata.getLiveDisplayConfiguration();
            recordingData.setRecordFirstSampleTime(ldConfig.getFirstSampleTime());
            recordingData.setRecordLastSampleTime(ldConfig.getRecordingEndTime());
            recordingData.setRecordStartTimeStamp(ldConfig.getRecordingStartTime());
          }
        }
        LOG.trace("CFR : Recording has been loaded.");
        if(recordingMetaVehicleFile.getVehicleFile().getDescription() != null && 
        		recordingMetaVehicleFile.getVehicleFile().getDescription().equals(ARCHIVE_DESCRIPTION)){
        	PlaybackFileManagerPopup.isArchiveRecordingLoaded(true);
        }
        // Converters are built for the same filtered MultiSignals that the Recording holds.
        ListWrapper<Converter<?>> converters = loadConvertersFromRecordedConfig(recordingMetadata, multiSignals);
        
        recording.setConvertersListWrapper(converters);
      } else {
        // With no metadata, the method returns null after the busy screen is closed.
        LOG.error("CFR : Recording failed to load!");
      }
    } finally {
      if (busyScreen != null) {
        busyScreen.closeBusyScreen();
      }
    }
    
    return recording;
  }
  
  /* (non-Javadoc)
   * @see com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingCommandReceiver#getRecordingDirectory()
   */
  @Override
  public String getRecordingDirectory() {
      // Stays an empty string when the working directory cannot be fetched.
      String recordingDir = "";
      try {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
        recordingDir = recDir.getPath();
      } catch (UserServiceException e) {
        LOG.info("Failed to get recording working directory!", e);
      }
      return recordingDir;
  }

  /**
   * Load the comms recording data.
   * @param recordingMetadata metadata containing information on the currently loaded metadata.
   * @param recording the recording to populate the recording to.
   */
  private void populateRecordingWithCommRecordingData(RecordingMetadata recordingMetadata, Recording recording) {

    String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
    LOG.trace("Datalogger : Loading Converters From RecordedConfig : " + configurationFileName);

    
	// The generic-toolbox flag is only set to true here and is never cleared.
	if (RecordingMetadataHelper.isGenericToolBoxActivated()) {
		cfr.getCommsService().isGenericToolboxActivated(true);
	}
	
    String recordingDir;
    // The archive choice comes from PlaybackFileManagerEvent; it picks the directory and is also
    // passed on to the comms service.
    if (PlaybackFileManagerEvent.isArchiveRecording()) {
    	recordingDir = getRecordingDirectory() + ARCHIVE_PATH;
    	cfr.getCommsService().isArchiveRecordingLoaded(true);
    }
	else {
		recordingDir = getRecordingDirectory();
		cfr.getCommsService().isArchiveRecordingLoaded(false);
	}
       
  
    // A null configuration is checked first and a file name without the .csav ending is rejected
    // next; both cases leave the recording without a stream.
    RecordedConfiguration recordedConfiguration = cfr.getCommsService().getRecordedConfiguration(configurationFileName); 
    if (recordedConfiguration == null) {
      LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
    } else if (!configurationFileName.endsWith(".csav")) {
      LOG.error("Config File not found");
    } else {
      // The capture file takes the recording name up to its first dot plus .crec, so run1.rec
      // becomes run1.crec and a.b.rec becomes a.crec.
      String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0] + ".crec";
      File globalCaptureFile = new File(recordingDir, recordingFile);
      com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording restoredGlobalCaptureBuffer = null;
      try {
        // The capture is loaded and a stream view is created before either is set on the
        // recording, so an IOException is logged and leaves both unset.
        restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
        Stream stream = restoredGlobalCaptureBuffer.createStreamView();

        recording.setCommsRecording(restoredGlobalCaptureBuffer);
        recording.setStream(stream);
      } catch (IOException e) {
        LOG.error("load record file exception: ", e);
      }
    }
    
  }

  /**
   * Load the converters for the signals involved in the recording.
   * @param recordingMetadata metadata containing information on the currently loaded metadata.
   * @param multiSignals associated with the currently loaded metadata.
   * @return the converters wrapped in {@link ListWrapper}
   */
  private ListWrapper<Converter<?>> loadConvertersFromRecordedConfig(RecordingMetadata recordingMetadata, List<MultiSignal> multiSignals) {
    ListWrapper<Converter<?>> commsConverterListWrapper = new ListWrapper<Converter<?>>();

    String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
    LOG.trace("Datalogger : Loading Converters From RecordedConfig : " + configurationFileName);

    // The configuration is looked up again by file name, separately from the loading step.
    RecordedConfiguration recordedConfiguration = cfr.getCommsService().getRecordedConfiguration(configurationFileName);

    // instanceof is false for null, so a missing configuration, or one of another type, yields an
    // empty list.
    if (recordedConfiguration instanceof RecordedConfigurationImpl) {
      for (MultiSignal multiSignal : multiSignals) {
        addConverterForSignal(commsConverterListWrapper, multiSignal);
      }
    }

    else {
      LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
    }
    return commsConverterListWrapper;
  }

  /**
   * Add a converter related to a given signal.
   * @param commsConverterListWrapper the list of converter wrappers to add to.
   * @param multiSignal the signal to add the converter wrapper for.
   */
  private void addConverterForSignal(ListWrapper<Converter<?>> commsConverterListWrapper, MultiSignal multiSignal) {
    try {
      // Items that are not a Signal are skipped and get no converter.
      if (multiSignal.getMDLItem() instanceof Signal) {
        Signal signal = (Signal) multiSignal.getMDLItem();
        GenericSignal genricSignal = new GenericSignal(signal.getNodeAddress(), signal.getSignalId(), signal.getName(), signal.getLsb(), signal.getMsb(), null);

        // The signal's spec is set on the shared DID provider only for the subfield lookup and is
        // reset to null in finally, so it does not carry over to the next signal.
        VirtualNetworkHelper.getDidProviderObject().setSpec(signal.getSpec());
        try {
          Subfield vehicleDomainSubfieldForSignal = getVehicleDomainSubfieldForSignal(signal);

          commsConverterListWrapper.add(new GenericConverterWrapper(vehicleDomainSubfieldForSignal, createUnitConverter(vehicleDomainSubfieldForSignal), genricSignal));
        } finally {
          VirtualNetworkHelper.getDidProviderObject().setSpec(null);
        }
      }
    } catch (RuntimeException | ComplexToolException e) {
      LOG.error("Datalogger : getConverterFromRecordedConfig failed", e);
    }
  }

  /**
   * Create a units converter using {@link UnitsConverter()} for a given signal field.
   * @param sf the given signal field.
   * @return converter the units converter.
   */
  private UnitsConverter createUnitConverter(Subfield sf) {
    DidParameter converter = sf.getConverter();
    // Only numeric parameters carry a unit; any other parameter kind hands a null units converter
    // to the wrapper.
    if (converter instanceof NumericDidParameter) {
      String unitString = ((NumericDidParameter) converter).getUnit();
      return new UnitsConverter(unitString);
    } else {
      return null;
    }
  }

  /**
   * Return the field of a signal.
   * @param signal a given signal.
   * @return vehicle.getSignalSubfield the found signal field.
   * @throws ComplexToolException thrown if GetSignal failed
   */
  private Subfield getVehicleDomainSubfieldForSignal(Signal signal) throws ComplexToolException {
    // The service processor is fetched on every call and resolves the subfield against the CFR's
    // application.
    final ServiceProcessor service = ServiceHelper.<ServiceProcessor> getService(ServiceProcessor.class);
    return service.getSignalSubfield(signal, cfr.getComplexToolApplication().getApplication());
  }

}
