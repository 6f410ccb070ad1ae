package com.melbevan.fdt.comms;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.DtcValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.measure.IncommensurableException;

/**
 * Entry point for vehicle communication. It covers sessions, signal converters, module
 * controllers, OBD mode requests, triggers and recorded configurations. Each createSession
 * overload adds one more parameter to the previous one. Failures surface as checked exceptions
 * that differ per method, so callers must handle each one separately.
 */
public interface Comms {

	/**
	 * Creates a Session from a list of Signals selected in the HMI.<br>
	 * <p>The internal Session Transmission List is built using the Signals and 
	 * requested update time of the Session.</p> 
	 * 
	 * @param signals
	 *            - Signals selected to be logged
	 * @param transmitPeriod
	 *            - requested update time of the session (milliseconds)
	 * @return Session containing the Signal's HCD
	 */
	Session createSession(List<Signal> signals, List<Packet> packets, Time transmitPeriod, Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException;

	/**
	 * Creates a Session from a list of Signals selected in the HMI.<br>
	 * <p>The internal Session Transmission List is built using the Signals and 
	 * requested update time of the Session.</p> 
	 * 
	 * @param signals
	 *            - Signals selected to be logged
	 * @param transmitPeriod
	 *            - requested update time of the session (milliseconds)
	 * @param clientNodeAddress
	 * @return Session containing the Signal's HCD
	 */
	Session createSession(List<Signal> signals, List<Packet> packets, Time transmitPeriod, int clientNodeAddress, Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException;

	/**
	 * Creates a Session from a list of Signals selected in the HMI.<br>
	 * <p>The internal Session Transmission List is built using the Signals and 
	 * requested update time of the Session.</p> 
	 * 
	 * @param signals
	 *            - Signals selected to be logged 
	 * @param transmitPeriod
	 *            - requested update time of the session (milliseconds)
	 * @param clientNodeAddress
	 * @param attachedToScope
	 * @return Session containing the Signal's HCD
	 */
	Session createSession(List<Signal> signals, List<Packet> packets, Time transmitPeriod, int clientNodeAddress, Map<Module, TransmissionModeSupported> transmissionModes, boolean attachedToScope) throws FdtCommsException;

	/**
	 * Creates a Session from a list of Signals selected in the HMI.<br>
	 * <p>The internal Session Transmission List is built using the Signals and 
	 * requested update time of the Session.</p> 
	 * 
	 * @param signals
	 *            - Signals selected to be logged
	 * @param transmitPeriod
	 *            - requested update time of the session (milliseconds)
	 * @param clientNodeAddress
	 * @param attachedToScope
	 * @return Session containing the Signal's HCD
	 */
	Session createSession(List<Signal> signals, List<Packet> packets, Time transmitPeriod, int clientNodeAddress, Map<Module, TransmissionModeSupported> transmissionModes, boolean attachedToScope, List<MMSignal> mmSignals) throws FdtCommsException;

	/**
	 * Creates a Session from a list of Signals selected in the HMI.<br>
	 * <p>The internal Session Transmission List is built using the Signals and 
	 * requested update time of the Session.</p> 
	 * 
	 * @param signals
	 *            - Signals selected to be logged
	 * @param transmitPeriod
	 *            - requested update time of the session (milliseconds)
	 * @param clientNodeAddress
	 * @param attachedToScope
	 * @return Session containing the Signal's HCD
	 */
	Session createSession(List<Signal> signals, List<Packet> packets, Time transmitPeriod, int clientNodeAddress, Map<Module, TransmissionModeSupported> transmissionModes, boolean attachedToScope, List<MMSignal> mmSignals, Map<SignalId, SignalLiveDisplayConfiguration> decoderBaseNames) throws FdtCommsException;

	/**
	 * creates a CommsConverter to convert the Signal's data to the specified return type<br>
	 * EXAMPLE:	CommsConverter<Double> converter = commsAPI.<Double>createConverter(signal, Double.class);<br>
	 * EXAMPLE: CommsConverter<String> converter = commsAPI.<String>createConverter(signal, String.class);
	 * @param signal 
	 * @param returnClass an instance of the return type's Class
	 * @return CommsConverter
	 */
	<T> CommsConverter<T> createConverter(CommsSignal signal, Class<T> returnClass) throws FdtCommsException;

	/**
	 * creates a CommsConverter to convert the Signals data to the ComplexTools signal type<br>
	 * Converter off a Signal with its natural data type
	 * @param signal
	 * @return 
	 * @throws FdtCommsException 
	 */
	<T> CommsConverter<T> createConverter(Signal signal) throws FdtCommsException;

	/**
	 * Creates a converter from a complextool signal
	 * @param signal
	 * @return
	 * @throws ComplexToolException
	 */
	Converter createConverterFromMdl2(Signal signal) throws ComplexToolException;

	/**
	 * Creates converters for the provided signals
	 * @param signals
	 * @return Map<Signal, Converter>
	 */
	Map<Signal, Converter> createConvertersFromMdl2(List<Signal> signals) throws ComplexToolException;

	/**
	 * Builds a converter for the signal's values into the given unit. Failures are reported as
	 * FdtCommsException only.
	 */
	CommsUnitConverter createUnitConverter(Signal signal, Unit unit) throws FdtCommsException;

	/**
	 * Creates controller for sending commands via services like VWTP, UDP, TCP etc.
	 * <br>
	 * Uses currently supported network type
	 * @param moduleID
	 * @return
	 */
	ModuleController createModuleController(int moduleID) throws FdtCommsException;

	/**
	 * Creates controller for sending commands via services like VWTP, UDP, TCP etc.
	 * @param moduleID
	 * @param networkType network type
	 * @return
	 */
	ModuleController createModuleController(int moduleID, NetworkType networkType) throws FdtCommsException;
	/**
	 * Create the correct bitmask for controlling an IO Signal via ModuleControllers 
	 * @param signal - a complextools signal
	 * @return mask encoded into a ByteCollection
	 */
	ByteCollection computeMask(Signal signal) throws FdtCommsException;

	/**
	 * creates a FdtCommsSignal by using a ComplexTools Signal or IOSignal.<br>
	 * Automagically creates the HCD for the Signal 
	 * @param signal
	 * @return
	 */
	CommsSignal createCommsSignalFromComplexToolSignal(Signal signal) throws FdtCommsException;

	/**
	 * This method only works for sessions of type TT
	 * @param signal
	 * @param sample
	 * @return
	 */
	@Deprecated
	double getConvertedValueInDouble(Signal signal, VehicleCommsSample sample) throws FdtCommsException, DiagnosticServerException;

	/**
	 * This method converts the input value to a double.
	 * This method only works for sessions of type TT.
	 * @param signal
	 * @param value
	 * @return
	 */
	@Deprecated
	double getConvertedValueInDouble(Signal signal, ByteCollection value) throws FdtCommsException, DataDecodingException;

	/**
	 * This method converts the input value to a String. It can only be called for TT and MM sessions. 
	 * @param signal
	 * @param value
	 * @return
	 */
	public String getConvertedValueInString(Signal signal, ByteCollection value) throws FdtCommsException, FordEtisRuntimeException, DataDecodingException, ComplexToolException;
	
	/**
	 * Requests the last cycle (emDTC) DTCs
	 * @return
	 * @throws FdtCommsException
	 */
	List<ListDataResponse<DtcValue>> requestLastCycleemDTCs() throws FdtCommsException;

	/**
	 * Requests the permanent DTCs
	 * 
	 * @return
	 * @throws FdtCommsException
	 */
	List<ListDataResponse<Long>> requestPermanentDTCs() throws FdtCommsException;

	/**
	 * Mode 02 (PID freeze frame support)
	 * @param frame - freeze frame number
	 * @param parameters - Mode 01 IDs
	 * @return
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Did, FreezeFrameValue>> requestPowertrainFreezeFrameData(byte frame, Integer... parameters) throws FdtCommsException, ComplexToolException;

	/**
	 * 	Mode: 40 (OBD Support Data DID's)
	 * 
	 * @param parameters pid identifier
	 * @return
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Short, List<?>>> requestSupportOBDMID(Short... parameters) throws FdtCommsException ;

	/**
	 * 	Mode 06 Data DID's
	 * 
	 * @param parameter
	 * @return
	 * @throws FdtCommsException
	 */
	List<SimpleDataResponseObdMode06<OnboardTestResult>> requestTestID(Integer parameter) throws FdtCommsException;

	/**
	 * Maps an OBD DID number to its Did. Failures are reported as FdtCommsException.
	 */
	Did getOBDDid(Integer obdDIDValue) throws FdtCommsException;

	/**
	 * Request support string for ExtendedDID list
	 * <br>
	 * Generic entry for Did support
	 * 
	 * @return
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Did, DidValue>> requestSupport() throws FdtCommsException;

	/**
	 * Request support string for didList list
	 * <br>
	 * Request method to grab a list of DID's that are supported
	 * <br>
	 * Did List should be a valid list of DID's
	 * 
	 * @param didList
	 * @return
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Did, DidValue>> requestSupport(String didList, Integer aInstanceCount) throws FdtCommsException;

	/**
	 * Used to grab INFOTYPE data
	 * 
	 * @param singletonValue
	 * @return
	 * @throws FdtCommsException
	 */
	List<ListDataResponse<DidValue>> requestInfoType(Integer singletonValue) throws FdtCommsException;

	/**
	 * Remove factory for closing down services linked to OBD
	 */
	void removeOBDServiceFactory();

	/**
	 * Remove factory for closing down services linked to Network services
	 */
	void removeNetworkServiceFactory();

	/**
	 * Creates a trigger upon a signal using an established Condition
	 * @param condition Trigger conditions as defined above
	 * @param enabled true to enable the trigger, false to disable
	 * @param signal Signal to trigger on
	 * @return Newly created Trigger object
	 * @throws FordEtisRuntimeException
	 * @throws ComplexToolException
	 */
	Trigger createTrigger(final Condition condition, final boolean enabled, final Signal signal) throws FordEtisRuntimeException, ComplexToolException;

	/**
	 * Clears an existing trigger
	 * @param signal for trigger
	 * @throws FordEtisRuntimeException
	 * @throws ComplexToolException
	 */
	void removeTrigger(final Signal signal) throws FordEtisRuntimeException, ComplexToolException;

	/**
	 * Creates a trigger condition for a range of values
	 * @param min Lower bound of range
	 * @param max Upper bound of range
	 * @param invertCondition Set to true to invert the condition
	 * @param converter A CommsConverter that will be used to convert the raw data values
	 * @return Newly created Condition object
	 * @throws FordEtisRuntimeException
	 * @throws ComplexToolException
	 */
	<T extends Number> Condition createRangeCondition(final T min, final T max, final boolean invertCondition, final CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException;

	/**
	 * Creates a trigger condition for an enumerated set of states
	 * @param states enumerated states to trigger upon
	 * @param invertCondition - apply logical NOT to the specified condition
	 * @return Newly created Condition object
	 * @throws FordEtisRuntimeException
	 * @throws ComplexToolException
	 */
	<T extends Number> Condition createEnumeratedStateCondition(final Set<Integer> states, final boolean invertCondition, final CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException;

	/**
	 * Generates a new Session recorded configuration from the current configuration
	 */
	String retrieveCurrentConfiguration();

	/**
	 * Get RecordedConfiguration by name
	 * @param configName name of config to get
	 */
	RecordedConfiguration getRecordedConfiguration(String configName);

	/**
	 * Set nextSessionToBeArchive with current session when flag is set true
	 * @param isLoaded
	 */
	void isArchiveRecordingLoaded(boolean isLoaded);


	/**
	 * Set nextSessionIsGenericToolbox when flag is activated = true
	 * @param isActivated
	 */
	void isGenericToolboxActivated(boolean isActivated);


	/**
	 * Attempt to grab correct converter from recorded configuration
	 * 
	 * @param moduleItem
	 * @param recordedConfig
	 * @param returnType
	 * @return 
	 * @throws DiagnosticServerException 
	 */
	<T> CommsConverter<T> getConverterFromRecordedConfig(MDLItem moduleItem, RecordedConfiguration recordedConfig, Class<T> returnType) throws DiagnosticServerException;
	
	/**
	 * De-initialize the measurement device.
	 */
	void deinitMeasurementDevice();
	
	/**
	 * Query the signals in the signals param and return
	 * their signal ids, their decoded values as strings, and units
	 * if available.
	 * 
	 * @param signals  signals to query
	 * @return  a list of SignalQueryReturns for the signals
	 * @throws Exception  any issues querying the values
	 */
	SignalQueryReturn[] querySignals(final List<Signal> signals) throws Exception;
	
	/**
	 * Set whether calls to createTTSession want to use standard Session or FuelTestSession.
	 * 
	 * @param isFuelApplication boolean to indicate whether this is a fuel application call
	 */
	void setIsFuelApplication(boolean isFuelApplication);
	
	/**
	 * Closes the Session, closes the ModuleControllers and closes the Measurement Device.
	 */
	public void closeSession();

	/**
	 * Sets the recording extension.
	 * @param extension - The extension to set.
	 */
	void setRecExtension(String extension);
    
    /**
     * Variant taking a SignalWithUnits. It also declares IncommensurableException, which
     * javax.measure throws when two units cannot be converted into each other.
     */
    CommsUnitConverter createUnitConverter(final SignalWithUnits signal, final Unit unit) throws FordEtisRuntimeException, ComplexToolException, IncommensurableException;

    /**
     * Takes the same parameters as the richest createSession overload, under its own name.
     */
    Session createSessionRCfr(final List<Signal> signals, final List<Packet> packets, final Time transmitPeriod, final int clientNodeAddress, final Map<Module, TransmissionModeSupported> transmissionModes, final boolean attachedToScope, final List<MMSignal> mmSignals, final Map<SignalId, SignalLiveDisplayConfiguration> decoderBaseNames) throws FdtCommsException;
}
