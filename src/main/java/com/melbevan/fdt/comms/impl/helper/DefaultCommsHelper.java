/*
 * Connects application code to the vehicle comms runtime: it keeps one data-acquisition Core and
 * its Configuration, turns application Signals and Packets into comms signals and dynamic DIDs,
 * and allocates recording sessions whose base configuration is written to disk. The stored Core
 * also backs converters, unit converters, triggers and conditions, so those calls use a Core built
 * earlier by session creation or built on demand from a node address. OBD and network requests go
 * through ServiceFactory fields and run inside executeAndTranslateExceptions, and most also check
 * responses with throwNegativeResponseOrNoResponse. Module controllers are chosen from the vehicle
 * topology, signal support is found by pinging DIDs, and recorded configurations and recording
 * metadata are located and loaded from user folders.
 */
package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.measurement.Activator;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestLastCycleEmDTCs;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestOnboardTestResults;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPermanentEmDTCs;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPowertrainFreezeFrameData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestVehicleInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.DtcValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFramePID;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.data.FreezeFramePIDImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.providers.FreezeFrameValueProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.providers.PidKeyProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds.ReadDataByIdentifier;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;
import com.melbevan.etis.runtime.utils.io.codec.UnsignedIntegerCodec;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;
import com.melbevan.fdt.comms.AbstractConverterWrapper;
import com.melbevan.fdt.comms.AlternateUnitWrapper;
import com.melbevan.fdt.comms.BaseUnitWrapper;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.ProductUnitWrapper;
import com.melbevan.fdt.comms.StringCodecWrapper;
import com.melbevan.fdt.comms.TransformedUnitWrapper;
import com.melbevan.fdt.comms.controller.impl.FunctionalModuleController;
import com.melbevan.fdt.comms.controller.impl.PhysicalModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.comms.impl.gds.GDSPhysicalModuleController;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.comms.network.impl.NetworkInterfaceUtils;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SignalQueryReturnImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketLayout;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPingRequest;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPinger;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.DidPingResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.NegativeResponseResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.PingResultType;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.PositiveResponseResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.EnumeratedStateCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.fdt.runtime.dataAcquisition.impl.ping.DidPingerImpl;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.TrackedRequester;
import com.melbevan.otx.services.deviceconnection.command.ObtainDeviceConnectionProvider;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUsers;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetCfrDataDirectory;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleFileURI;
import com.melbevan.otx.services.vehicle.command.GetVehicleFiles;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.vehicle.topology.exceptions.NoDataException;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.utils.io.SerializerDeserializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.measure.IncommensurableException;
import javax.measure.UnitConverter;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.AlternateUnit;
import tec.units.ri.unit.BaseUnit;
import tec.units.ri.unit.ProductUnit;
import tec.units.ri.unit.TransformedUnit;

/**
 * Utility class for Comms functionality.
 */
public class DefaultCommsHelper implements CommsHelper {
	
	/**
	 * Used whenever the caller passes a stream buffer size of zero or less.
	 */
	private static final int COMMS_DEFAULT_STREAM_BUF_SIZE = 20;//default stream buffer size


	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCommsHelper.class);

	/**
	 * Format for an MDX query that selects a DID by its NUMBER; with didId 5 it yields
	 * //DID[NUMBER='5'].
	 */
	private static final String DID_FORMAT = "//DID[NUMBER='%s']";
	
	/** The OBD service factory. */
	private ServiceFactory serviceFactoryOBD = null;
	
	/** The CAN HS1 Network service factory. */
	private ServiceFactory serviceFactoryNetworkHS1 = null;
	
	/** The CAN HS2 Network service factory. */
	private ServiceFactory serviceFactoryNetworkHS2 = null;
	
	/** The PCM node address used for VW vehicles; 2016 is used otherwise. */
	private static final int VW_PCM_NODE_ADDR = 402391158;
	
	/**
	 * Provides caching of CommsSignals that match OTX Signals.
	 */
	private final CommsSignalCache commsSignalCache;
	
	/** The resource helper. */
	private ResourceHelperIfc resourceHelper;

	/** The command invoker. */
	private CommandInvoker commandInvoker;

	/** The node info service. */
	private NodeInfoService nodeInfoService;

	/** The string hex format. */
	protected String stringHexFormat ="%02X";

	/**
	 * The one Core stored by this helper. createCore closes it before building any new Core, even
	 * one the caller keeps locally. Session creation, createConverter and createUnitConverter
	 * store their new Core here; trigger and condition methods only read it.
	 */
	private Core core;

	/**
	 * Configuration of the stored Core. It is set by session creation, and by createUnitConverter
	 * when missing, and read by the trigger methods and setRecordingExtension; closeCore does not
	 * reset it.
	 */
	private Configuration commsCoreConfiguration;
	
	/**
	 * A cache of configured triggers with greater Signal granularity
	 */
	private Map<Signal, Trigger> triggerCache;
	/**
	 * Adds measurement signals to session configurations and is registered with the command
	 * invoker in the constructor.
	 */
	private MeasurementHelper mmHelper = null;
	
	/** The last comms config file name */
	private String commsConfigFileName;
	
	/**
	 * When true, getRecordedConfiguration reads the file with the playback serializer instead of
	 * loading it through a Core; set by genericToolboxActivated.
	 */
	private boolean loadRecordingWithoutVin = false;

	/**
	 * When true, getRecordedConfiguration searches the users' archive folders first; set by
	 * archiveRecordingLoaded.
	 */
	private boolean isArchiveRecording = false;

	/**
	 * Appended after a user's recording folder to form the archive folder searched in
	 * getRecordedConfiguration.
	 */
	private static final String ARCHIVE_PATH = "\\archive";

	
	/**
	 * Constructor.
	 * 
	 * @param resourceHelper
	 *            the resource helper
	 * @param nodeInfoService
	 *            the node info service
	 * @param commandInvoker
	 *            the command invoker
	 */
	public DefaultCommsHelper(final ResourceHelperIfc resourceHelper, final NodeInfoService nodeInfoService,
			final CommandInvoker commandInvoker) {
		// Both caches last as long as this helper and are never replaced.
		this.commsSignalCache = new CommsSignalCache();
		this.triggerCache = new HashMap<>();
		
		this.resourceHelper = resourceHelper;
		this.nodeInfoService = nodeInfoService;
		this.commandInvoker = commandInvoker;
		mmHelper = new MeasurementHelper(commandInvoker);
		// mmHelper is registered with the invoker under the MeasurementHelper type.
		commandInvoker.registerReceiver(MeasurementHelper.class, mmHelper);
	}

	@Override
	public Session createDataAcquisitionSession(final List<Signal> signals, final List<Packet> packets, final Time time, 
			final int streamBufferSize,final Map <Module , TransmissionModeSupported> transmissionRates, final boolean packetMappingEnabled) throws Exception {
		// Passes no measurement signals and no live-display map, so the trace log below reports
		// use.vmm=false.
		return createDataAcquisitionSession(signals,packets, time,streamBufferSize, transmissionRates,packetMappingEnabled,null,null);
	}

	@Override
	public Session createDataAcquisitionSession(final List<Signal> signals, final List<Packet> packets, final Time time, 
			final int streamBufferSize,final Map <Module , TransmissionModeSupported> transmissionRates, final boolean packetMappingEnabled, final List <MMSignal> mmSignals,final Map <SignalId, SignalLiveDisplayConfiguration> liveDisplayConfigMap) throws Exception {
		LOGGER.trace("createDataAcquisitionSession : use.vmm={}", mmSignals != null);
	
			// Replaces the stored Core; createCore closes the previous one first, and the
			// configuration made next belongs to the new Core.
			core = createCore(signals, packets);
			commsCoreConfiguration = core.createConfiguration();
			
			// Transmission modes are selected before any signal is added. The map must not be null
			// because setModuleTransmissionRates iterates it directly.
			setModuleTransmissionRates(transmissionRates,commsCoreConfiguration, signals, packets);
				
			commsCoreConfiguration.setBufferTime(time);
			// A size of zero or less falls back to the default: -1 gives 20, while 50 stays 50.
			if(streamBufferSize>0){
				commsCoreConfiguration.setStreamBufferSize(streamBufferSize);
			}else{
				commsCoreConfiguration.setStreamBufferSize(COMMS_DEFAULT_STREAM_BUF_SIZE);
			}
			
			addSignalsToConfiguration(core, commsCoreConfiguration, signals);
			// Index 0 is the config-file extension and index 1 the recording extension, both
			// picked from the baton-owning or running application.
			List<String> fileExtensions = getExtensions();
			
			// Packets are mapped for every application except the one whose config extension is
			// .csav. packetMappingEnabled picks DID-portion layouts; otherwise layouts are built
			// from the packets' comms signals.
			if(!fileExtensions.contains(".csav")) {
				if (packetMappingEnabled) {
					addDidPortionsToConfiguration(packets, core, commsCoreConfiguration);
				} else {
					addPacketMappingsToConfiguration(core, commsCoreConfiguration, packets);
				}
			}
			//add the MM Signals and potentially enable HW Buffered Data for all signal queries.
			mmHelper.addMeasurementSignalToConfiguration(core, commsCoreConfiguration, mmSignals,liveDisplayConfigMap); //pass in live-display.json to core configuration
			List<String> recordingExtensions = getExtensions();
			File commsConfigBaseFile = null;
			
			if(fileExtensions.contains(".csav")) {
				// The base config is saved in the CFR data directory, named after the VIN and the current time
				String cfrDataDirectory = commandInvoker.invoke(new GetCfrDataDirectory());
				commsConfigBaseFile = new File(cfrDataDirectory);
				String vin = null;
				Vehicle currentVehicle = getVehicle();
				vin = currentVehicle.getVin().getVin();	
				Date dateTimeNow = new Date();								// Capture current DateTime as baseFileName uses it
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateTimeNow);
				// The name takes the form VIN_yyyyMMdd_HHmmss_REC0 followed by index 0 of the
				// extensions, which is .csav in this branch.
				commsConfigFileName = vin + "_" + timeStamp +"_REC0"+ recordingExtensions.get(0);				
			} else {
				// Otherwise the base config is saved in the recording working directory
			    commsConfigBaseFile = commandInvoker.invoke(new GetRecordingWorkingDirectory());
				// For example baseconfig.dsav when index 0 is .dsav.
				commsConfigFileName = "baseconfig" + recordingExtensions.get(0);
			}
			// mkdirs returns false both on failure and when the folder already exists, so
			// existence is checked as well. If the folder is still missing, the session is
			// allocated without a recording extension or directory, and no base config is saved.
			if (!(commsConfigBaseFile.mkdirs()) && !(commsConfigBaseFile.exists())){
				        LOGGER.error("Could not create temp folder!");
				        return core.allocate(commsCoreConfiguration);
			}
				
			// Set on the configuration before it is allocated into the session below.
			commsCoreConfiguration.setRecordingExtension(recordingExtensions.get(1));
			commsCoreConfiguration.setRecordingDirectory(commsConfigBaseFile);
			
			Session session = core.allocate(commsCoreConfiguration);
			// Directory and file name are joined with a forward slash, e.g. <dir>/baseconfig.dsav.
			String baseFilePath = commsConfigBaseFile+"/"+commsConfigFileName;
			
			// The session's own configuration is written, not commsCoreConfiguration. A write
			// failure is only logged, and the session is still returned.
			try (FileOutputStream fos = new FileOutputStream(baseFilePath)) {
				Configuration config = session.getConfiguration();
				config.write(fos);
			
				fos.flush();
				fos.close();
			} catch (IOException e) {
				LOGGER.error("", e);
			}
			
		return session;   	
	}
	
	/**
	 * Returns two entries, the config extension and then the recording extension; both stay empty
	 * strings when no application is running. Each pass of the loop overwrites the pair. With a
	 * baton owner every pass uses the owner's moidref, so the owner decides; otherwise the last
	 * application in the list decides.
	 */
	public List<String> getExtensions() throws Exception {
		// Get running apps
		List<Application> APPS = commandInvoker.invoke(new GetRunningApplications());
		// Initialize extension variables
		String recExt = "";
		String commsExt = "";
		List<String> extensions = new LinkedList<String>();
		// Switch-case through and assign the correct extension variables
		if (APPS != null && !APPS.isEmpty() ) {
			 // Fetched once before the loop. A baton owner that has an application overrides each
			 // running application's own moidref.
			 BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
			 
			for (Application app : APPS) {
				String appMoidRef = null;
				
				// Override with Baton Holder if we have one 
				if(batonOwner != null && batonOwner.getApplication() != null) {
					appMoidRef = batonOwner.getApplication().getMoidref();
					
				}else { // otherwise, we take this application's moidref id
					appMoidRef = app.getMoidref();
				}
				
				// Unknown moidrefs fall to the default pair .sav and .rrec; two of the listed
				// moidrefs share the .fsav and .frec pair.
				switch (appMoidRef) {
				case "G1906396":
					commsExt = ".dsav";
					recExt = ".drec";
					break;
				case "G1908971":
					commsExt = ".psav";
					recExt = ".prec";
					break;
				case "G1908973":
				case "G1908974":
					commsExt = ".fsav";
					recExt = ".frec";
					break;
				case "G1913056":
					commsExt = ".msav";
					recExt = ".mrec";
					break;
				case "G1906413":
					commsExt = ".csav";
					recExt = ".crec";
					break;
				case "G2471097":
					commsExt = ".Tsav";
					recExt = ".Trec";
					break;
				case "G2526936":
					commsExt = ".tsav";
					recExt = ".trec";
					break;
				default:
					commsExt = ".sav";
					recExt = ".rrec";
					break;
				}
			}
		}
		// Order matters to callers: get(0) names the base config file and get(1) is set as the
		// recording extension.
		extensions.add(commsExt);
		extensions.add(recExt);
		return extensions;
	}

	
	
	/**
	 * Groups recording file names by the comms configuration file they were recorded with, across
	 * the current vehicle's metadata files. For example, metadata (base.dsav, r1) and (base.dsav,
	 * r2) give base.dsav -> [r1, r2]; set iteration order decides the list order.
	 */
	public Map<String, List<String>> getRecordings() throws Exception {
		Map<String, List<String>> recMapping = new HashMap<String, List<String>>();
		// Create RecordingMetadata Set from file
		final Set<RecordingMetadata> metadataSet = new HashSet<>();
		// A null tool type is passed straight through to GetVehicleFiles.
		loadMetadata(null, metadataSet);
		// For each RecordingMetadata create a map<Configuration, List<Recording>>
		for (RecordingMetadata metadata : metadataSet) {
			String configName = metadata.getCommsConfigurationFileName();
			String recName = metadata.getRecordingFileName();
			List<String> recList = new ArrayList<String>();
			recList.add(recName); // Add the first recording
			// A config not seen yet gets a fresh list holding this recording. Otherwise the
			// recording is appended to the existing list and the new list is dropped.
			if(recMapping.isEmpty() || !recMapping.containsKey(configName)){
				recMapping.put(configName, recList);
			} else {
				List<String> tempRecList = recMapping.get(configName);
				tempRecList.add(recName);
			}
		}
		return recMapping;
	}

	/**
	 * For each module, selects the mode supported at its node address whose number matches the
	 * requested one. If several match, the last one set wins; if none match, nothing is set for
	 * that module.
	 */
	private void setModuleTransmissionRates(final Map <Module , TransmissionModeSupported> rateMap, final Configuration configuration, final List<Signal> signals, final List<Packet> packets) {
		for (Map.Entry<Module, TransmissionModeSupported> entry : rateMap.entrySet()) {
			int address = entry.getKey().getNodeAddress();
			for (Object _mode : configuration.getTransmissionModesSupported(address)) {
				// The configuration returns raw objects of the runtime's own
				// TransmissionModeSupported type, which differs from the vehicle-model type used
				// as the map value, so modes are matched by number.
				com.melbevan.etis.runtime.mdx.TransmissionModeSupported mode = (com.melbevan.etis.runtime.mdx.TransmissionModeSupported) _mode;
				if(mode.getNumber() == entry.getValue().getNumber()) {
					configuration.setSelectedTransmissionMode(address, mode);
				}
			}
		}
	}

	/**
	 * Creates a converter for one comms signal from the stored Core, building a Core for the
	 * signal's node first when none is stored. When the codec is a DataTypeConverter with a
	 * StringCodec target, that target is wrapped in StringCodecWrapper and this converter is
	 * returned. In every other case a second converter is requested from the Core and returned
	 * instead.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> CommsConverter<T> createConverter(final CommsSignal commsSignal, final Class<T> returnType) throws FordEtisRuntimeException, ComplexToolException  {
		if(core == null) {
			// The long node id is narrowed to int for the single-node Core.
			core = createCore((int) commsSignal.getNodeId());
		}
		CommsSignalConverterImpl rv = (CommsSignalConverterImpl)core.createConverter(commsSignal, returnType);
				
		if (rv.getCodec() instanceof DataTypeConverter) {
			DataTypeConverter dtc = (DataTypeConverter) rv.getCodec();
			if (dtc.getTargetCodec() instanceof StringCodec) {
				StringCodec sc = (StringCodec) dtc.getTargetCodec();
				dtc.setTargetCodec(new StringCodecWrapper(sc));
				return (CommsConverter<T>) rv;
			}
		}
		
		return core.createConverter(commsSignal, returnType);
		
	}

	

	/**
	 * Builds a converter from the signal's unit to the desired unit through the stored
	 * configuration, creating the Core and the configuration on demand.
	 */
	@Override
        public CommsUnitConverter createUnitConverter( final SignalWithUnits units, final Unit desired) throws FordEtisRuntimeException, ComplexToolException, IncommensurableException { 
		
		long nodeAddress;
		
		// Without a stored Core, the node comes from the signal when it is a CommsSignal;
		// otherwise the default address 0x7e0 is used.
		if (core == null) {
			if (units instanceof CommsSignal) {
				nodeAddress = ((CommsSignal) units).getNodeId();
			} else {
				nodeAddress = 0x7e0; // default node address
			}
			core = createCore((int) nodeAddress);
		}

		// A configuration created here is stored, so later trigger calls reuse it.
		if (commsCoreConfiguration == null) {
			commsCoreConfiguration = core.createConfiguration();
		}
		 
		UnitConverter javaUnitConverter = null;
		javax.measure.Unit<?> source = units.getJavaUnit();
		javax.measure.Unit<?> sourceTest = source;
		javax.measure.Unit<?> targetUnit = desired.getJavaUnit();
		javax.measure.Unit<?> targetUnitTest = targetUnit;
		javax.measure.Unit<?> target = targetUnit;
		javax.measure.Unit<?> eco_urope_unit = UnitSpecSystem.Economy_L_100km;
		javax.measure.Unit<?> eco_US_unit = UnitSpecSystem.Economy_mi_galUS;
		
		// L/100km is volume per distance while mi/gal is distance per volume. When converting
		// between these two, the target is inverted so getConverterToAny gets a commensurable
		// pair; L/100km to mi/gal converts against the inverse of mi/gal.
		if (targetUnitTest.equals(eco_urope_unit) &&  sourceTest.equals(eco_US_unit) || sourceTest.equals(eco_urope_unit) &&  targetUnitTest.equals(eco_US_unit)) {
			LOGGER.debug("UnitConverter : Original Unit: " + target.toString() + "   Inverse Unit: " + target.inverse());
			target = target.inverse();
		} else { 
			LOGGER.debug("UnitConverter : Not using inverse!!!!!");
		}
		
		// When the source already equals the requested unit, no converter is made and null is
		// passed on as javaUnitConverter.
		if(!source.equals(targetUnit)) {
			//added for US/EuroEconomy
			if (targetUnit.equals(eco_US_unit)) {
				javaUnitConverter =  AbstractConverterWrapper.wrapUnitConverter(source.getConverterToAny(target));
			} else {
				javaUnitConverter =  AbstractConverterWrapper.wrapUnitConverter(source.getConverterToAny(target));
			}
			
		}
		
		// Wrapping yields null for any unit class other than ProductUnit, TransformedUnit,
		// AlternateUnit or BaseUnit. The target wrapped here is the possibly inverted one.
		final AbstractUnit<?> sourceWrapper = getWrappedUnit(source);
		final AbstractUnit<?> targetWrapper = getWrappedUnit(target);

		if (sourceWrapper == null || targetWrapper == null) {
			// fall back to the unwrapped units
			return commsCoreConfiguration.createConverter(units, javaUnitConverter, target, source);
		}
		return  commsCoreConfiguration.createConverter(units, javaUnitConverter, targetWrapper, sourceWrapper);
	}	
    /**
     * Picks the wrapper that matches the concrete tec.units.ri class. Any other unit class gives
     * null, which makes createUnitConverter fall back to the unwrapped units.
     */
    private AbstractUnit<?> getWrappedUnit(final javax.measure.Unit<?> source) {
		if(source instanceof ProductUnit) {
			return wrapProductUnit(source);
		}else if (source instanceof TransformedUnit) {
			return wrapTransformedUnit(source);
		}else if (source instanceof AlternateUnit) {
			return wrapAlternateUnit(source);
		} else if(source instanceof BaseUnit){
			return wrapBaseUnit(source);
		} else {
			return null;
		}
	}
	/**
	 * Returns null unless the unit is a ProductUnit, so it accepts any unit.
	 */
	public ProductUnitWrapper<?> wrapProductUnit(final javax.measure.Unit<?> source) {
		if(source instanceof ProductUnit) {
			ProductUnit<?> uc = (ProductUnit<?>) source;
			return new ProductUnitWrapper<>(uc);
		}
		return null;
		
	}
	
	
	/**
	 * Returns null unless the unit is a TransformedUnit.
	 */
	public TransformedUnitWrapper<?> wrapTransformedUnit(final javax.measure.Unit<?> source) {
		if (source instanceof TransformedUnit) {
			TransformedUnit<?> tc = (TransformedUnit<?>) source;
			return new TransformedUnitWrapper<>(tc);
		}
		return null;
	}
	
	/**
	 * Returns null unless the unit is an AlternateUnit.
	 */
	public AlternateUnitWrapper<?> wrapAlternateUnit(final javax.measure.Unit<?> source) {
		if (source instanceof AlternateUnit) {
			AlternateUnit<?> ac = (AlternateUnit<?>) source;
		    return new AlternateUnitWrapper<>(ac);
		}
		return null;
	}
	
	/**
	 * Returns null unless the unit is a BaseUnit.
	 */
	public BaseUnitWrapper<?> wrapBaseUnit(final javax.measure.Unit<?> source) {
		if (source instanceof BaseUnit) {
			BaseUnit<?> ac = (BaseUnit<?>) source;
			return new BaseUnitWrapper<>(ac);
		}
		return null;
	}

	/**
	 * Resolves against the current vehicle; failures to read it surface as
	 * FordEtisRuntimeException from getVehicle.
	 */
	@Override
	public NetworkInterface resolveNetworkInterface(URI sourceAddress, String destinationString)
			throws FordEtisRuntimeException {
		return NetworkInterfaceUtils.resolveNetworkInterface(getVehicle(), sourceAddress, destinationString);
	}

	/**
	 * Functional addresses get a FunctionalModuleController tied to the PCM address found in the
	 * topology. Physical addresses get the GDS controller when the topology lists the module's
	 * specification category as GDS, and the plain physical controller otherwise. Either lookup
	 * throws NoDataException when the node is not in the topology.
	 */
	@Override
	public ModuleController acquireModuleController(int moduleId)
			throws FordEtisRuntimeException, ComplexToolException, TopologyDataException {
		LOGGER.debug("Creating a new ModuleController for node {}", moduleId);
		if (FunctionalModuleController.isFunctionalAddress(moduleId)) {
			LOGGER.debug("Functional Addressing detected ({})", Formatters.hex(moduleId));
			int pcmAddress = determinePCMNodeAddress();
			return new FunctionalModuleController(getVehicle(), resourceHelper, nodeInfoService, moduleId, pcmAddress);
		} else {
			LOGGER.debug("Physical Addressing detected ({})", Formatters.hex(moduleId));
			String moduleSpec = determineModuleSpec(moduleId);
			if ("GDS".equals(moduleSpec)) {
				return new GDSPhysicalModuleController(getVehicle(), resourceHelper, nodeInfoService, moduleId);
			} else {
				return new PhysicalModuleController(getVehicle(), resourceHelper, nodeInfoService, moduleId);
			}
		}
	}

	/**
	 * A functional address ignores the network and follows the single-argument path. Physical
	 * addresses get a PhysicalModuleController on that network, with no GDS check.
	 */
	@Override
	public ModuleController acquireModuleController(int moduleId, NetworkType network)
			throws FordEtisRuntimeException, ComplexToolException, TopologyDataException {
		LOGGER.debug("Creating a new ModuleController for node {} on {}", moduleId, network);
		if (FunctionalModuleController.isFunctionalAddress(moduleId)) {
			return acquireModuleController(moduleId);
		}
		return new PhysicalModuleController(getVehicle(), resourceHelper, nodeInfoService, moduleId, network);
	}

	/**
	 * Scans the topology's current DID list for the node whose address equals moduleId and returns
	 * its specification category as text; throws NoDataException when no node matches.
	 */
	@SuppressWarnings("unchecked")
	String determineModuleSpec(int moduleId) throws TopologyDataException, FordEtisRuntimeException {
		// The raw double cast adapts the topology's untyped set to NodeResponse elements.
		for (NodeResponse nodeResponse : (Set<NodeResponse>) (Set) getVehicle().getTopology().getCurrentDidList()) {
			Node node = nodeResponse.getNode();
			if (node.getAddress() == moduleId) {
				return node.getSpecificationCat().toString();
			}
		}
		throw new NoDataException(String.format("Module %x0x not found in vehicle topology", moduleId));
	}

	/**
	 * Chooses the expected PCM address, 2016 or the constant kept for one manufacturer. It returns
	 * that address only if a topology node has it, and otherwise throws NoDataException.
	 */
	@SuppressWarnings("unchecked")
	int determinePCMNodeAddress() throws TopologyDataException, FordEtisRuntimeException {
		VehicleData currentVehicle = commandInvoker.invoke(new GetVehicleData());
		int pcmAddress = 2016;
		if (currentVehicle.getVehicleManufacturer() == VehicleManufacturer.VW) {
			pcmAddress = VW_PCM_NODE_ADDR;
		}

		for (NodeResponse nodeResponse : (Set<NodeResponse>) (Set) getVehicle().getTopology().getCurrentDidList()) {
			Node node = nodeResponse.getNode();
			if (pcmAddress == node.getAddress()) {
				return node.getAddress();
			}
		}
		throw new NoDataException("PCM module not found in vehicle topology");
	}

	
	/**
	 * Builds a Core for the nodes the given signals and packets need. The stored Core is closed
	 * first, even though this method does not store the result.
	 */
	private Core createCore(final List<Signal> signals, final List<Packet> packets) throws FordEtisRuntimeException, ComplexToolException {
		closeCore();
		List<NodeCommunicationInfo> communicationInfos = nodeInfoService.resolveNodeCommunicationInfos(signals, packets);
		return new CoreImpl(getDeviceConnectionProvider(), communicationInfos.toArray(new NodeCommunicationInfo[communicationInfos.size()]));
	}

	/**
	 * Same as above for a single node address, passed as a singleton set.
	 */
	private Core createCore(final int nodeAddress) throws  ComplexToolException, FordEtisRuntimeException {
		closeCore();
		List<NodeCommunicationInfo> communicationInfos = nodeInfoService.resolveNodeCommunicationInfos(Collections.singleton(nodeAddress));
		return new CoreImpl(getDeviceConnectionProvider(), communicationInfos.toArray(new NodeCommunicationInfo[communicationInfos.size()]));
	}
	
	/**
	 * Delegates to the MeasurementHelper created in the constructor.
	 */
	@Override
	public void deinitMeasurementDevice() {
		mmHelper.deinitMeasurementDevice();
	}
	
	
	/**
	 * @return the core
	 */
	private Core getCore() {
		return core;
	}

	/**
	 * Search trigger cache to return a previously created trigger
	 * @param signal Signal used as key
	 * @return a Trigger
	 */
	public Trigger getTriggerforSignal(final Signal signal){
		// Returns null when no trigger was created for the signal; Signal equality decides the map
		// lookup.
		Trigger trigger = null;
		if (triggerCache != null) {
			trigger = triggerCache.get(signal);
		}
		return trigger;
	}
	/**
	 * @return the commsCoreConfiguration
	 */
	private Configuration getConfiguration() {
		return commsCoreConfiguration;
	}

	/**
	 * Looks up or creates each comms signal through the cache, using inCore on a miss, and adds
	 * it; a null list adds nothing.
	 */
	private void addSignalsToConfiguration(final Core inCore, final Configuration inConfiguration,
			final List<Signal> signals) throws FordEtisRuntimeException, ComplexToolException {
		if (signals != null) {
			for (Signal signal : signals) {
				CommsSignal commsSignal = uncacheOrCreateCommsSignalFromComplexToolSignal(inCore, signal);
				inConfiguration.add(commsSignal);
			}
		}
	}

	/**
	 * Clears every packet factory involved so that identifiers from earlier definitions are freed.
	 * It then adds one dynamic DID per packet, built from that packet's comms signals in order.
	 */
	private void addPacketMappingsToConfiguration(final Core inCore, final Configuration inConfiguration, final List<Packet> packets)
			throws Exception {
		if (packets != null) {
			clear(inCore, packets);
			for (Packet packet : packets) {
				DynamicDid did = createCommsDynamicDIDFromComplexToolFrame(inCore, packet);
				inConfiguration.addPacket(packet.getNodeAddress(), did);
			}
				
		}
	}

	/**
	 * Defines one dynamic DID per packet from byte portions of the DIDs named by its signals,
	 * after clearing the packet factories involved.
	 */
	@SuppressWarnings("unchecked")
	private void addDidPortionsToConfiguration(final List<Packet> packets, final Core inCore,
			final Configuration inConfiguration) throws Exception {
		if (packets != null) {

			clear(inCore, packets);
			for (Packet packet : packets) {
				PacketFactory pf = inCore.getPacketFactory(packet.getNodeAddress());
				PacketLayout packetLayout = pf.createPacketLayout();

				List<DidPortion> portions = new ArrayList<>();
				for (Signal signal : (List<Signal>) (List) packet.getSignals()) {
					// find did
					Did did = ((CoreImpl)inCore).getServiceFactory(packet.getNodeAddress()).getMdxResolver().resolveByNumber(Did.class, signal.getName());
					
					long byteSize = did.getByteSize();
					// Offset of the signal's first byte within the DID; for multi-value DIDs it is counted from the end of the DID
					int offset = 1 + (signal.getLsb() / 8);
					// Single-value example: lsb 16 gives offset 1 + 2 = 3. Multi-value example: a
					// 4-byte DID with lsb 0 gives 1 + (32 - 1 - 0) / 8 = 1 + 3 = 4, the last byte.
					if (did.getDidType() != DidType.SINGLE_VALUE) {
						offset = (int) (1 + ((byteSize * 8) - 1 - signal.getLsb()) / 8);
					}
					
					// Counts the whole bytes spanned from lsb to msb; msb 31 and lsb 16 give 3 - 2
					// + 1 = 2.
					int length = (signal.getMsb() / 8) - (signal.getLsb() / 8) + 1;
					final DidPortion holdDidPortion = new DidPortion(did, offset, length);
					portions.add(holdDidPortion);
				}

				packetLayout.specifyLayout(portions);

				// The first free identifier is taken. Because the factories were cleared above,
				// identifiers used by earlier definitions are free again.
				List<Integer> availablePacketDataIdentifiers = pf.getAvailableIDs();
				if (availablePacketDataIdentifiers.isEmpty()) {
					throw new FdtCommsException(
							"No available packet dataidentifiers. Either none are defined in the MDX, or all have " +
							" been used to define packets which have not yet been disposed.");
				}
				int assignedPacketID = availablePacketDataIdentifiers.get(0);

				DynamicDid dynamicDid = pf.define(assignedPacketID, packetLayout);

				inConfiguration.addAll(packet.getNodeAddress(), dynamicDid);
			}				
		}
	}
	
	/**
	 * The provider builds a new Core for the signal's node whenever the cache asks for one, and
	 * building it closes the stored Core.
	 */
	@Override
	public CommsSignal createCommsSignalFromComplexToolSignal(final Signal signal) throws FordEtisRuntimeException, ComplexToolException {
		return commsSignalCache.getOrCreateAndCache(signal, new CommsSignalCache.CoreProvider() {
			@Override
			public Core getCore() throws FordEtisRuntimeException, ComplexToolException {
				return createCore(signal.getNodeAddress());
			}
		});
	}

	@Override
	public CommsSignal createCommsSignalForFuelApplication(final Signal signal)
			throws FordEtisRuntimeException, ComplexToolException {
		// The stored Core is captured when this method is called. The provider reuses it and
		// builds a new Core only when none was stored.
		Core tc = core;
		return commsSignalCache.getOrCreateAndCache(signal, new CommsSignalCache.CoreProvider() {
					@Override
					public Core getCore() throws FordEtisRuntimeException, ComplexToolException {
						if (tc == null) {
							return createCore(signal.getNodeAddress());
						}
						return tc;
					}
				});
	}
	
	/**
	 * Hands the given Core to the cache, so comms signals are created from the caller's Core
	 * rather than a new one.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	private CommsSignal uncacheOrCreateCommsSignalFromComplexToolSignal(final Core inCore, Signal signal)
			throws FordEtisRuntimeException, ComplexToolException {
		return commsSignalCache.getOrCreateAndCache(signal, new CommsSignalCache.CoreProvider() {
			@Override
			public Core getCore() throws FordEtisRuntimeException, ComplexToolException {
				return inCore;
			}
		});
	}

	/**
	 * Adds the packet's comms signals to a layout in packet order and defines the layout under the
	 * node's first free identifier; throws FdtCommsException when none is left.
	 */
	@SuppressWarnings("unchecked")
	private DynamicDid createCommsDynamicDIDFromComplexToolFrame(final Core inCore, final Packet packet) throws Exception {
		PacketFactory pf = inCore.getPacketFactory(packet.getNodeAddress());
		PacketLayout packetLayout = pf.createPacketLayout();

		for (Signal signal : (List<Signal>) (List) packet.getSignals()) {
			CommsSignal commsSignal = uncacheOrCreateCommsSignalFromComplexToolSignal(inCore, signal);
			packetLayout.addSignal(commsSignal);
		}

		List<Integer> availablePacketDataIdentifiers = pf.getAvailableIDs();
		if (availablePacketDataIdentifiers.isEmpty()) {
			throw new FdtCommsException(
					"No available packet dataidentifiers. Either none are defined in the MDX, or all have " +
					"been used to define packets which have not yet been disposed.");
		}
		int assignedPacketID = availablePacketDataIdentifiers.get(0);

		return pf.define(assignedPacketID, packetLayout);
	}

	/**
	 * Gets the device connection provider.
	 * 
	 * @return the device connection provider
	 */
	DeviceConnectionProvider getDeviceConnectionProvider() {
		// The provider is requested on behalf of the baton owner's application. Any failure,
		// including a missing baton owner, is logged and yields null, which the createCore methods
		// pass into CoreImpl unchanged.
		try {
			BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
			TrackedRequester trackedRequester = new TrackedRequester(ObtainDeviceConnectionProvider.class, batonOwner.getApplication());
			return commandInvoker.invoke(new ObtainDeviceConnectionProvider(trackedRequester));
		} catch (Exception e) {
			LOGGER.error("Commanmd failed to get Device Connection Provider from framework", e);
			return null;
		}
	}

	/**
	 * Gets the current vehicle.
	 * 
	 * @return the vehicle
	 * @throws FordEtisRuntimeException
	 *             the ford etis runtime exception
	 */
	private Vehicle getVehicle() throws FordEtisRuntimeException {
		// Invoker and vehicle-service failures are rewrapped, so callers only handle
		// FordEtisRuntimeException.
		try {
			VehicleData currentVehicle = commandInvoker.invoke(new GetVehicleData());
			return currentVehicle.getVehicle();
		} catch (CommandInvokerException | VehicleServiceException e) {
			throw new FordEtisRuntimeException("Get vehicle failed", e);
		}
	}

	/**
	 * Clears the packet factories of all given packets.
	 * 
	 * @param inCore
	 *            the in core
	 * @param packets
	 *            the packets
	 * @throws Exception
	 */
	public void clear(final Core inCore, final List<Packet> packets) throws Exception {
		// Several packets can share a node's factory, so each distinct factory is collected once,
		// by equals, and cleared once.
		List<PacketFactory> packetFactories = new ArrayList<>();
		for (Packet packet : packets) {
			PacketFactory pf = inCore.getPacketFactory(packet.getNodeAddress());
			if (!packetFactories.contains(pf)) {
				packetFactories.add(pf);
			}
		}
		for (PacketFactory packetFactory : packetFactories) {
			packetFactory.clear();
		}
	}

	/**
	 * Reads freeze frame inputFreezeFrameNum for each given id, then re-keys every positive
	 * response by Did instead of FreezeFramePID.
	 */
	@Override
	public List<KeyedDataResponse<Did, FreezeFrameValue>> requestPowertrainFreezeFrameData(
			final byte inputFreezeFrameNum, final Integer... didIds) throws FdtCommsException, ComplexToolException {
		return executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<Did, FreezeFrameValue>>>() {
			@Override
			public List<KeyedDataResponse<Did, FreezeFrameValue>> call() throws Exception {
				// The OBD factory is created on first use with functional addressing and kept
				// until removeOBDServiceFactory.
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}

				RequestPowertrainFreezeFrameData service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestPowertrainFreezeFrameData.class);
				LOGGER.debug("Resolving DID from MDX");
				com.melbevan.etis.runtime.mdx.Did[] tdids = new com.melbevan.etis.runtime.mdx.Did[didIds.length];
				FreezeFramePID[] FreezeFramePIDList = new FreezeFramePIDImpl[didIds.length];
				int index = 0;
				for (Integer id : didIds) {
					// Each id is printed as two upper-case hex digits, so 12 becomes 0C and the
					// query becomes //DID[@ID='did_F40C'].
					String query = String.format("//DID[@ID='did_F4%s']", String.format(Locale.US, stringHexFormat, id));

					tdids[index] = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, query);
					FreezeFramePIDList[index] = new FreezeFramePIDImpl(tdids[index], inputFreezeFrameNum);
					index++;
				}

				LOGGER.debug("Obtaining requestPowertrainFreezeFrameData service");
				TransactionResult<FreezeFrameValue> txResult =
						service.requestVariableSizePIDs(FreezeFramePIDList);

				// Fails with a negative or no-response exception before any response is converted.
				throwNegativeResponseOrNoResponse(txResult);

				
				List<? extends KeyedDataResponse<FreezeFramePID, FreezeFrameValue>> positiveResponses =
                        txResult.getPositiveResponses();
				List<KeyedDataResponse<Did, FreezeFrameValue>> newResponses = new ArrayList<>();

				for (KeyedDataResponse<FreezeFramePID, FreezeFrameValue> res : positiveResponses) {
					Set<FreezeFramePID> dataKeys = res.getDataKeys();
					ArrayList<Did> pids = new ArrayList<>(dataKeys.size());
					for (FreezeFramePID dataKey : dataKeys) {
						pids.add(dataKey.getPid());
					}
					
					// Address and raw data are carried into a new response keyed by the pids' Did
					// objects, decoded with the unsigned-integer codec and
					// FreezeFrameValueProvider.
					newResponses.add(new KeyedDataResponseImpl<Did, FreezeFrameValue>(true, res.getAddress(), res.getRawData(), UnsignedIntegerCodec.SINGLETON, new PidKeyProvider(pids.toArray(new Did[pids.size()])),
							new FreezeFrameValueProvider()));
				}
				return newResponses;
			}
		});
	}
	
	/***
	 * 
	 * @param nodeAddress  node address
	 * @return the network service factory for the node
	 * @throws ComplexToolException  Complex tool exception
	 */
	public ServiceFactory getODBServiceFactoryNetwork(Integer nodeAddress) throws ComplexToolException {
		// The factory comes straight from the node info service and is not stored in the HS1 or
		// HS2 fields.
		return nodeInfoService.getODBServiceFactoryNetwork(nodeAddress);
	}
	
	/**
	 * Follows the same pattern as the other OBD calls: lazy factory, one request, response check,
	 * then the positive responses are returned.
	 */
	@Override
	public List<ListDataResponse<DtcValue>> requestLastCycleemDTCs() throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<ListDataResponse<DtcValue>>>() {
			@Override
			public List<ListDataResponse<DtcValue>> call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestLastCycleEmDTCs service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestLastCycleEmDTCs.class);
				TransactionResult<DtcValue> txResult = service.request();

				throwNegativeResponseOrNoResponse(txResult);

				return txResult.getPositiveResponses();
			}
		});
	}

	
	/**
	 * Same flow as requestLastCycleemDTCs with the permanent-DTC service; the DTCs come back as
	 * Long values.
	 */
	@Override
	public List<ListDataResponse<Long>> requestPermanentDTCs() throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<ListDataResponse<Long>>>() {
			@Override
			public List<ListDataResponse<Long>> call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestPermanentEmDTCs service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestPermanentEmDTCs.class);
				TransactionResult<Long> txResult = service.request();

				throwNegativeResponseOrNoResponse(txResult);

				return txResult.getPositiveResponses();
			}
		});

	}
	
	/**
	 * Asks which of the given MIDs are supported; the array goes to the service as given.
	 */
	@Override
	public List<KeyedDataResponse<Short, List<?>>> requestSupportOBDMID(final Short []inMids) throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<Short, List<?>>>>() {
			@Override
			public List<KeyedDataResponse<Short, List<?>>> call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestOnboardTestResults service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestOnboardTestResults.class);
				TransactionResult<List<?>> txResult = service.requestSupportedOBDMIDs(inMids);

				throwNegativeResponseOrNoResponse(txResult);
                
				return txResult.getPositiveResponses();
			}
		});

	}

	/**
	 * Resolves the DID by number, so didId 1 gives //DID[NUMBER='1'], then requests the on-board
	 * test results for it.
	 */
	@Override
	public List<SimpleDataResponseObdMode06<OnboardTestResult>> requestTestID(final Integer didId) throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<SimpleDataResponseObdMode06<OnboardTestResult>>>() {
			@Override
			public List<SimpleDataResponseObdMode06<OnboardTestResult>> call() throws Exception {

				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestOnboardTestResults service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestOnboardTestResults.class);
				com.melbevan.etis.runtime.mdx.Did tdid = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, didId));
				TransactionResult<OnboardTestResult> txResult = service.request(tdid);

				throwNegativeResponseOrNoResponse(txResult);

				

				return txResult.getPositiveResponses();
			}
		});
	}

	/**
	 * Only resolves the DID from the MDX and sends no request, so no response check applies; a
	 * resolution failure is wrapped in FdtCommsException.
	 */
	@Override
	public com.melbevan.etis.runtime.mdx.Did getOBDDid(final Integer didId) throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<com.melbevan.etis.runtime.mdx.Did>() {
			@Override
			public com.melbevan.etis.runtime.mdx.Did call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				return DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(
						com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, didId));
			}
		});
	}

	/**
	 * Requests support information for two fixed DID numbers, both resolved from the OBD MDX and
	 * sent in one call.
	 */
	@Override
	public List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>> requestSupport() throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>>>() {
            @Override
            public List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>> call() throws Exception {
                if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
                	setOBDServiceFactory(); 
                }
                com.melbevan.etis.runtime.mdx.Did [] tdids = new com.melbevan.etis.runtime.mdx.Did [2];
                
                RequestVehicleInfo service = DefaultCommsHelper.this.serviceFactoryOBD
                        .getService(RequestVehicleInfo.class);

                tdids[0] = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, "63488")); 
                tdids[1] = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, "63520"));
                
                TransactionResult<DidValue> txResult = service.requestSupport(tdids);

                throwNegativeResponseOrNoResponse(txResult);

                return txResult.getPositiveResponses();
            }
        });
	}
	
	/**
	 * Uses a network factory for the node instead of the OBD one. setNetworkServiceFactory also
	 * stores it in the HS1 field when protocolID is HS1, and in the HS2 field for any other value.
	 */
	@Override
	public List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>> requestSupport(final String protocolID, final Integer nodeAddress) throws FdtCommsException {
        return executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>>>() {
            @Override
            public List<KeyedDataResponse<com.melbevan.etis.runtime.mdx.Did, DidValue>> call() throws Exception {
        	// When the factory cannot be created, the null result makes the next call throw, and
        	// executeAndTranslateExceptions wraps that failure.
        	ServiceFactory serviceFactoryNetworkHS = DefaultCommsHelper.this.setNetworkServiceFactory(protocolID, nodeAddress);
                com.melbevan.etis.runtime.mdx.Did [] tdids = new com.melbevan.etis.runtime.mdx.Did [1];
                
                final ReadDataByIdentifier service = serviceFactoryNetworkHS.getService(ReadDataByIdentifier.class);
                final com.melbevan.etis.runtime.mdx.Did tdid = serviceFactoryNetworkHS.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, "53504"));
                tdids[0] = tdid;
                TransactionResult<DidValue> txResult = service.request(tdids);
                LOGGER.info("txResult size: "+txResult.getPositiveResponses().size());
                throwNegativeResponseOrNoResponse(txResult);

                return txResult.getPositiveResponses();
            }
        });
	}
	/**
	 * mdxInfoType is used as the whole MDX query, unlike the Integer overload, which builds a
	 * NUMBER query with DID_FORMAT.
	 */
	@Override
	public List<ListDataResponse<DidValue>> requestInfoType(final String mdxInfoType) throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<ListDataResponse<DidValue>>>() {
			@Override
			public List<ListDataResponse<DidValue>> call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestVehicleInfo service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestVehicleInfo.class);
				
				com.melbevan.etis.runtime.mdx.Did tdid = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, mdxInfoType);
				
				
				TransactionResult<DidValue> txResult = service.request(tdid);
				LOGGER.info("infotype txResult size: "+txResult.getPositiveResponses().size());
				throwNegativeResponseOrNoResponse(txResult);
				return txResult.getPositiveResponses();
			}
		});
	}
	
	@Override
	public List<ListDataResponse<DidValue>> requestInfoType(final Integer didID) throws FdtCommsException {
		return executeAndTranslateExceptions(new Callable<List<ListDataResponse<DidValue>>>() {
			@Override
			public List<ListDataResponse<DidValue>> call() throws Exception {
				if (DefaultCommsHelper.this.serviceFactoryOBD == null) {
					setOBDServiceFactory();
				}
				RequestVehicleInfo service = DefaultCommsHelper.this.serviceFactoryOBD
						.getService(RequestVehicleInfo.class);
				
				com.melbevan.etis.runtime.mdx.Did tdid = DefaultCommsHelper.this.serviceFactoryOBD.resolveMdx(com.melbevan.etis.runtime.mdx.Did.class, String.format(DID_FORMAT, didID));
				
				
				TransactionResult<DidValue> txResult = service.request(tdid);

				throwNegativeResponseOrNoResponse(txResult);

				return txResult.getPositiveResponses();
			}
		});
	}

	/**
	 * Execute and translate exceptions.
	 * 
	 * @param callable
	 *            the callable
	 * @return the t
	 * @throws FdtCommsException
	 *             the comms exception
	 */
	protected <T> T executeAndTranslateExceptions(final Callable<T> callable) throws FdtCommsException {
		// An FdtCommsException is rethrown as is; every other exception is wrapped with the
		// generic message and kept as the cause.
		try {
			return callable.call();
		} catch (FdtCommsException fce) {
			throw fce;
		} catch (Exception e) {
			throw new FdtCommsException("DefaultCommsHelper-Error", e);
		}
	}

	/**
	 * Throw negative response if there is one, if there are no negative or positive responses, throw no response
	 * 
	 * @param txResult
	 *            the tx result
	 * @throws NegativeResponsesException
	 *             the negative response exception
	 * @throws NoResponseException
	 *             the no response exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void throwNegativeResponseOrNoResponse(final TransactionResult<?> txResult) throws NegativeResponsesException, NoResponseException {
		// Negative responses take precedence: any negative response fails the call even when
		// positives also arrived.
		List negativeResponses = txResult.getNegativeResponses();

		if (negativeResponses != null && !negativeResponses.isEmpty()) {
			throw new NegativeResponsesException("Service returned negative responses,", negativeResponses);
		}

		// When the positive response message is suppressed, having no positive response is
		// accepted.
		if (!txResult.isPositiveResponseMessageSuppressed() && !txResult.hasPositiveResponse()) {
			throw new NoResponseException("No positive or negative response were returned by the service.");
		}
	}

	/**
	 * Replaces any earlier trigger for the signal. Without a stored Core the trigger stays null,
	 * and that null is still cached. When no configuration is stored, a fresh one from the Core is
	 * used and not kept.
	 */
	@Override
	public Trigger createTrigger(Condition condition, boolean delayed, final Signal signal)
			throws FordEtisRuntimeException, ComplexToolException {
		Trigger trigger = getTriggerforSignal(signal);
		
		if(trigger != null){//remove any pre-existing triggers for this signal
			removeTrigger(signal);
		}
		
		Core inCore = getCore();
		if (inCore != null) {
			Configuration config = getConfiguration();
			if (config == null) {
				config = inCore.createConfiguration();
			}
			trigger = config.createTrigger(condition, delayed);
		}
		
		// The entry is overwritten, so at most one trigger per signal is tracked.
		triggerCache.put(signal,trigger);
		
		return trigger;
	}

	/**
	 * Removes the signal's trigger from the current configuration, or from a fresh one when none
	 * is stored, but leaves its entry in triggerCache until the next createTrigger replaces it.
	 */
	@Override
	public void removeTrigger(final Signal signal)
			throws FordEtisRuntimeException, ComplexToolException {

		Trigger trigger = getTriggerforSignal(signal);
		
		if(trigger !=null){
			Core inCore = getCore();
			if (inCore != null) { 
				Configuration config = getConfiguration();
				if (config == null) {
					config = inCore.createConfiguration();
				}
				//remove the trigger from the configuration if one exists. 
				config.removeTrigger(trigger);
			}
			
		}
		return;
	}

	/**
	 * Returns null when no Core is stored; the bounds, after flag and converter go to the Core
	 * unchanged.
	 */
	@Override
	public <T extends Number> Condition createRangeCondition(final T lower, final T upper, final boolean after, final CommsConverter<T> converter)
			throws FordEtisRuntimeException, ComplexToolException {
		Core inCore = getCore();
		Condition condition = null;
		if (inCore != null) {
			condition = inCore.createRangeCondition(lower, upper, after,converter);
		}
		return condition;		
	}

	/**
	 * Returns null when no Core is stored; otherwise the Core builds the condition from the given
	 * states.
	 */
	@Override
	public <T extends Number> Condition createEnumeratedStateCondition(final Set<Integer> states,
			final boolean after, final CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException {
		Core inCore = getCore();
		EnumeratedStateCondition condition = null;
		if (inCore != null) {
			condition = inCore.createEnumeratedStateCondition(states, after, converter);
		}
		return condition;

	}

	/**
	 * Returns the base config file name chosen by the last session creation, or null before any
	 * session.
	 */
	@Override
	public String retrieveCurrentConfiguration() {
		return commsConfigFileName;
	}
	/**
	 * Finds the user id contained in folderPath, then swaps it for each other user's id and
	 * returns the first variant whose folder holds fileName. For example, with users a and b,
	 * …/users/a/recording becomes …/users/b/recording if the file exists there. Falls back to
	 * folderPath.
	 */
	private String getRequiredUserFolderPath(String folderPath, String fileName) {
		Set<ViewUserData> userList = null;
		String folderToReplace = "";
		try {
			userList = commandInvoker.invoke(new GetUsers());
			for (ViewUserData user : userList) {
				if(folderPath.contains(user.getId())) {
					folderToReplace = user.getId();
					break;
				}
			}
			userList = commandInvoker.invoke(new GetUsers());
		        for (ViewUserData user : userList) {
		        	if(folderToReplace.equals(user.getId())) {
		        		continue;
		        	}
		            String path = folderPath.replaceAll(folderToReplace, user.getId());
		            if (new File(path + File.separator + fileName).exists()) {
		                return path;
			}
	            }
		} catch (UserServiceException e) {
			LOGGER.error("UserServiceException: ", e);
		}
		return folderPath;
	    }
	/**
	 * Locates the recorded configuration file and loads it; returns null when the working
	 * directory cannot be found, or when opening or loading fails.
	 */
	@Override
	public RecordedConfiguration getRecordedConfiguration(String recordedConfigPath) {
		RecordedConfiguration recordedConfiguration = null;
		File newFilePath;
		try {
			File recordingWorkingDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
			// if isArchiveRecording is true(i.e Recording File is selected from Archive view), the file path is initialized with archive folder path
			if (isArchiveRecording) {
				String prevPath = recordingWorkingDir.toString();
				String path = prevPath.split("users")[0] + "users";
				File folder = new File(path);
				File[] listOfFiles = folder.listFiles();
				if (listOfFiles != null) {
					for (File eachFolder : listOfFiles) {
						// Entries ending in json or default are skipped; in each other user folder
						// the file is looked for under recording\archive.
						if (!eachFolder.toString().endsWith("json") && !eachFolder.toString().endsWith("default")) {
							String archivePath = eachFolder.toString() + "\\recording" + ARCHIVE_PATH;
							final File configFileNewPath = new File(archivePath + File.separator + recordedConfigPath);
							if (configFileNewPath.exists()) {
								prevPath = configFileNewPath.toString();
								break;
							}
						}
					}
				}
				// If no archive copy was found, prevPath is still the working directory path
				// itself.
				newFilePath = new File(prevPath);
			} else {
				newFilePath = new File(recordingWorkingDir + File.separator + recordedConfigPath);
			}
			// When the file is missing, the working directory is redirected to another user's
			// folder that holds it, if any.
			if (!newFilePath.exists()) {
				final String modifiedFilePath = getRequiredUserFolderPath(recordingWorkingDir.getPath(),
						recordedConfigPath);
				recordingWorkingDir = new File(recordingWorkingDir.getAbsolutePath()
						.replace(recordingWorkingDir.getPath(), modifiedFilePath));
			}
			// Archive recordings open the located path; others open the possibly redirected
			// working directory plus the file name.
			try (FileInputStream fis = new FileInputStream(
					isArchiveRecording ? newFilePath.toString() : recordingWorkingDir + File.separator + recordedConfigPath)) {
				// Loading without a VIN reads a PlaybackConfiguration directly. Otherwise the
				// stored Core loads it, or, when none is stored, a new Core for no signals or
				// packets, which is not stored.
				if (loadRecordingWithoutVin) {
					ConfigurationSerializerImpl configurationSerializerImpl = new ConfigurationSerializerImpl();
					PlaybackConfiguration playbackConfig = configurationSerializerImpl.load(fis);
					recordedConfiguration = new RecordedConfigurationImpl(playbackConfig);
				} else {
					Core recordedConfigCore = getCore() != null ? getCore() : createCore(null, null);
					recordedConfiguration = ((CoreImpl) recordedConfigCore).loadConfiguration(fis);
				}
			} catch (IOException | FordEtisRuntimeException | ComplexToolException e) {
				LOGGER.error("IOException ", e);
				return recordedConfiguration;
			}
		} catch (UserServiceException e) {
			LOGGER.error("Could not obtain recording working directory.", e);
			return recordedConfiguration;
		}
		return recordedConfiguration;
	}
	
	/**
	 * mdlItem must be a Signal, since it is cast directly. Resolution or conversion errors are
	 * logged and yield null, and a cache miss in createCommsSignalFromComplexToolSignal builds a
	 * new Core.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> CommsConverter<T> getConverterFromRecordedConfig(MDLItem mdlItem,
			com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration recordedConfig,
			Class<T> returnType) throws DiagnosticServerException {

		CommsConverter<T> rc = null;
		Signal signal = (Signal) mdlItem;
		try {
			rc = recordedConfig.createConverter(createCommsSignalFromComplexToolSignal(signal), returnType);
		} catch (FordEtisRuntimeException | ComplexToolException ex) {
			LOGGER.error("getConverterFromRecordedConfig : " + ex );
		} 
		
		return rc;
	}
	
	/**
	 * Groups comms signals by node id and then by DID, dropping duplicates by equals. For example,
	 * s1 and s2 on DID X and s3 on DID Y, all on node 1, give {1: {X: [s1, s2], Y: [s3]}}.
	 */
	private Map<Long, Map<com.melbevan.etis.runtime.mdx.Did, List<CommsSignal>>> parseSignals(final CommsSignal... def){
		
		Map<Long, Map<com.melbevan.etis.runtime.mdx.Did, List<CommsSignal>>> supportMap = new HashMap<>();

		for(CommsSignal s:def){

			long nodeId = s.getNodeId();
			if(!supportMap.containsKey(nodeId)){
				supportMap.put(nodeId, new HashMap<com.melbevan.etis.runtime.mdx.Did, List<CommsSignal>>());
			}
			Map<com.melbevan.etis.runtime.mdx.Did, List<CommsSignal>> didToDefsMap = supportMap.get(nodeId);
			if(!didToDefsMap.containsKey(s.getDid())){
				didToDefsMap.put(s.getDid(), new ArrayList<CommsSignal> ());
			}
			List<CommsSignal> defs = didToDefsMap.get(s.getDid());
			if(!defs.contains(s)){
				defs.add(s);
			}
		}
		return supportMap;
	}
	
	/**
	 * Finds out which signals the modules answer for by pinging each needed DID per node, using a
	 * temporary Core that is closed when done.
	 */
	@Override
	public SignalQueryReturn[] querySignals(final List<Signal> signals) throws Exception {
		
			
			// With the FAKE_CONNECTION property set, an array of two null entries is returned
			// without any comms.
			if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				// To simulate graceful flow return array with all null
				return new SignalQueryReturn[2];
			}
			// This local Core shadows the field and is closed in the finally block; createCore
			// still closes the stored Core before building it.
			Core core = createCore(signals, null);
			try {
			List<CommsSignal> commsSignals = new ArrayList<>();
			for (Signal signal : signals) {

				try {
					// Signals missing from the MDX are logged and left out, so the result can
					// cover fewer signals than were given.
					commsSignals.add(uncacheOrCreateCommsSignalFromComplexToolSignal(core, signal));
				}catch (MdxResolutionException e){
					LOGGER.warn("querySignals signal is not present in the mdx: {})",signal.toShortString(),e); 
				}
			}
			LOGGER.info("querySignals querying {} signals of {} requested", commsSignals.size(),signals.size());
			// Reduces the comms signals to the DIDs to read on each node.
			List<com.melbevan.etis.runtime.mdx.Did> didsPerNode = core.didsPerNode(commsSignals.toArray(new CommsSignal[commsSignals.size()]));
 
			DidPinger did = new DidPingerImpl();
			DidPingRequest pingRequest = did.ping(didsPerNode);
			
			// Attached before start; processPingResult then reads the outcome and any exception
			// this listener recorded.
			PingListener pingListener= new PingListener();
			pingRequest.addDidPingListener(pingListener);
			pingRequest.start();
			// The first signal's module acronym is used only in log output.
			return processPingResult(pingRequest, commsSignals, pingListener, signals.get(0).getModule().getAcronym());
			} finally {
				core.close();
			}
	}
	
	/**
	 * Turns each ping result into a SignalQueryReturn for all signals sharing that node and DID.
	 */
	private SignalQueryReturn[] processPingResult(final DidPingRequest pingRequest, final List<CommsSignal> commsSignals, final PingListener pingListener, final String moduleName)
			throws Exception {
		Collection<DidPingResult> didResults = pingRequest.getAllResults();
		// An ERROR result throws only when the listener holds an exception; otherwise processing
		// goes on with the collected results.
		if (pingListener.getPingResultType() == PingResultType.ERROR) {
			LOGGER.info("pingRequest.start received Error");
			if (pingListener.getPingException() != null) {
				throw pingListener.getPingException();
			}
		}
		LOGGER.info("pingRequest.start - No exception ");
		// Sized to all results; slots after the last filled index stay null.
		SignalQueryReturn[] sqReturns = new SignalQueryReturn[didResults.size()];
		int i = 0;
		// commsSignals needs to be parsed into signals per node and per did.
		Map<Long, Map<Did, List<CommsSignal>>> supportMap = parseSignals(
				commsSignals.toArray(new CommsSignal[commsSignals.size()]));
		for (DidPingResult result : didResults) {
			SignalQueryReturn sqr = null;
			try {
				// A result for a node with no requested signals leaves sqr null, and that null is
				// still stored below.
				Map<com.melbevan.etis.runtime.mdx.Did, List<CommsSignal>> deviceDefs = supportMap.get(result.getNode().getAddress());
				List<CommsSignal> sigCsDefs = null;
				if (deviceDefs != null) {
					sigCsDefs = deviceDefs.get(result.getDid());
					switch (result.getType()) {
					case NEGATIVE_RESPONSE:
						sqr = SignalQueryReturnImpl.forNegative(sigCsDefs, ((NegativeResponseResult) result).getNegativeResponse().getRawData());
						break;
					case POSITIVE_RESPONSE:
						sqr = SignalQueryReturnImpl.forPositive(sigCsDefs,
								((PositiveResponseResult) result).getDidValue().getEncodedValue());
						break;
					case NO_RESPONSE:
						sqr = SignalQueryReturnImpl.forNoResponse(sigCsDefs);
						break;
					default:
						break;
					}
				}
			} catch (Exception ex){
				// A result whose mapping throws is skipped without taking an array slot.
				LOGGER.error("Exception in processPingResult : "+ex);
				LOGGER.info("Module: {}, DID Address: {}, Signal Name: {}", moduleName, result.getDid().getId(), result.getDid().getName());
				continue;
			}
			//TODO handle other cases.. need to map things correctly
			if (result.getType() == PingResultType.POSITIVE_RESPONSE || result.getType() == PingResultType.NO_RESPONSE || result.getType() == PingResultType.NEGATIVE_RESPONSE) {
				sqReturns[i++] = sqr;
			} 
			
		}
		return sqReturns;
	}

	/**
	 * Threaded task that logs the signals being queried and notifies its listener on completion.
	 */
	private static class SignalQueryThread extends Thread {
		/** The signals. */
		private final List<Signal> signals;

		/** The listener. */
		private final SignalQueryListener listener;

		/**
		 * Creates the task for the given signals and listener.
		 * 
		 * @param signals
		 *            the signals
		 * @param inListener
		 *            the in listener
		 */
		public SignalQueryThread(final List<Signal> signals, final Core inCore, final SignalQueryListener inListener) {

			this.signals = signals;
			this.listener = inListener;

		}

		@Override
		public void run() {
			
			// Logs each signal with its index and the list size, then reports completion whether
			// or not info logging is enabled.
			if (LOGGER.isInfoEnabled()) {
				for (int i=0; i<signals.size(); i++) {
					Signal signal = signals.get(i);
					LOGGER.info("querying signal {} of {} : {}",i,signals.size(), signal.getSignalId());
				}
			}
			listener.completed();
		}
	}
	@Override
	public void closeCore(){
		// Does nothing when no Core is stored. After closing, the field is null, so the next
		// caller that needs a Core builds a new one.
		if(this.core !=null){
			core.close();
			core=null;
		}
	}
	
	public void setOBDServiceFactory() throws ComplexToolException {
		// The OBD factory is obtained with functional addressing and replaces any stored one.
		this.serviceFactoryOBD = nodeInfoService.getODBServiceFactory(AddressingScheme.FUNCTIONAL);
	}
	
	@Override
	public void removeOBDServiceFactory() {
		// If closing fails, the field keeps the old factory, and the OBD requests go on reusing
		// it.
		if (this.serviceFactoryOBD != null) {
			try {
				this.serviceFactoryOBD.close();
				this.serviceFactoryOBD = null;
			} catch (VciDeviceException e) {
				LOGGER.error("removeOBDServiceFactory Failed to close", e);
			}
		}

	}

	@Override
	public void setRecordingExtension(String application) {
		// Needs a configuration stored by an earlier session or unit-converter call, and changes
		// only that stored configuration.
		commsCoreConfiguration.setRecordingExtension(application);
		
	}

	/**
	 * Gets the node's network factory and stores it in the HS1 field for protocolID HS1, or in the
	 * HS2 field for any other value, replacing the previous one. Logs and returns null on failure.
	 */
	public ServiceFactory setNetworkServiceFactory(String protocolID, Integer nodeAddress) {
			final ServiceFactory serviceFactoryNetworkHS;
			try {
				serviceFactoryNetworkHS = nodeInfoService.getODBServiceFactoryNetwork(nodeAddress);
				if ("HS1".equals(protocolID)) {
					this.serviceFactoryNetworkHS1 = serviceFactoryNetworkHS;
				} else {
					this.serviceFactoryNetworkHS2 = serviceFactoryNetworkHS;
				}	
				return serviceFactoryNetworkHS;
			} catch (ComplexToolException e) {
				LOGGER.error("setOBDServiceFactory Failed to create", e);
			}
		return null;
	}
	

	@Override
	public void removeNetworkServiceFactory() {
		// Each factory is closed and cleared on its own, so a failure on HS1 does not stop HS2
		// from being closed.
		if (this.serviceFactoryNetworkHS1 != null) {
			try {
				this.serviceFactoryNetworkHS1.close();
				this.serviceFactoryNetworkHS1 = null;
			} catch (VciDeviceException e) {
				LOGGER.error("removeNetworkServiceFactory HS1 Failed to close", e);
			}
		}
		
		if (this.serviceFactoryNetworkHS2 != null) {
			try {
				this.serviceFactoryNetworkHS2.close();
				this.serviceFactoryNetworkHS2 = null;
			} catch (VciDeviceException e) {
				LOGGER.error("removeNetworkServiceFactory HS2 Failed to close", e);
			}
		}
	}
	
	/**
	 * Adds to metadataObjSet every REC_META file filed under the current vehicle's VIN; files that
	 * fail to deserialize are logged and skipped. The VIN comes from the HMI's current vehicle,
	 * not from getVehicle.
	 */
	public void loadMetadata(final ToolType toolType, final Set<RecordingMetadata> metadataObjSet) throws VehicleFileServiceException {
		final List<VehicleFileType> typeList = new ArrayList<>();
		final Map<String, List<VehicleFile>> mapping;
		final Vehicle veh = GetCurrentVehicle.getCurrentVehicle().getVehicle();
		final String vin = veh.getVin().getVin();

		typeList.add(VehicleFileType.REC_META);

		mapping = commandInvoker.invoke(new GetVehicleFiles(typeList, toolType, false));

    	// The JSON deserializer is built from the bundle context of the bundle that holds the
    	// measurement Activator class.
    	BundleContext ctx = FrameworkUtil.getBundle(Activator.class).getBundleContext();
		SerializerDeserializer serializerDeserializer = new OsgiJsonSerializerDeserializer(ctx);
    	// Deserialize each recording metadata file of the current vehicle
		if (mapping != null && !mapping.isEmpty() && mapping.get(vin) != null) {
			for (VehicleFile vehicleFileObj : mapping.get(vin)) {
		    	URI resolvedUri = commandInvoker.invoke(new GetVehicleFileURI(vehicleFileObj.getVehicleFileId()));
		    	try {
					metadataObjSet.add(serializerDeserializer.readValue(new File(resolvedUri), RecordingMetadata.class));
				} catch (IOException e) {
					LOGGER.error("Unable to deserialize object from {}", resolvedUri, e);
				}
			}
		}
	}

	@Override
	public CommandInvoker getCommandInvoker() {
		return commandInvoker;
	}
	@Override
	public void genericToolboxActivated(boolean isEnabled) {
		loadRecordingWithoutVin = isEnabled;
		
	}
	@Override
	public void archiveRecordingLoaded(boolean isLoaded) {
		isArchiveRecording = isLoaded;
	}

	}
