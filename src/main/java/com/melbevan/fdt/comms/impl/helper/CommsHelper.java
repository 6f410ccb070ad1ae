/*
 * Declares the contract the comms layer uses for vehicle data acquisition: building sessions,
 * signals, converters, triggers and conditions, reaching module controllers and network
 * interfaces, issuing OBD-style requests, and handling recorded configuration and core teardown.
 * The types link up: a CommsConverter from createConverter or getConverterFromRecordedConfig is
 * what the two condition factories take. The Condition they return is in turn what createTrigger
 * takes, together with a Signal.
 */
package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.DtcValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction.SimpleDataResponseObdMode06;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.measure.IncommensurableException;

public interface CommsHelper {
    /**
     * Creates a <code>Session</code> for the signals given.
     */
    Session createDataAcquisitionSession(List<Signal> signals, List<Packet> packets, Time period, int deviceId,
                                         Map<Module, TransmissionModeSupported> transmissionModeSupportedMap, boolean loadAdditionalConfiguration) throws Exception;

    /**
     * This overload also takes pending MMSignal entries and live display settings per SignalId. It
     * declares plain Exception, so callers must handle any checked failure.
     */
    Session createDataAcquisitionSession(List<Signal> signals, List<Packet> packets, Time period, int deviceId,
                                         Map<Module, TransmissionModeSupported> transmissionModeSupportedMap, boolean loadAdditionalConfiguration, List<MMSignal> pendingSignalsList, Map<SignalId, SignalLiveDisplayConfiguration> signalIdSignalLiveDisplayConfigurationMap) throws Exception;

    /**
     * Creates a <code>CommsConverter</code> for the <code>CommsSignal</code> given that returns
     * results reflected in terms of T.
     */
    <T> CommsConverter<T> createConverter(CommsSignal signal, Class<T> returnValueType) throws FordEtisRuntimeException,
            ComplexToolException;

    /**
     * Creates a <code>CommsUnitConverter</code> for the <code>SignalWithUnits</code> given and the specified unit. If
     * <code>unit</code> is null then the unit of signal is used.
     */
    CommsUnitConverter createUnitConverter(SignalWithUnits signal, Unit unit) throws FordEtisRuntimeException,
            ComplexToolException, IncommensurableException;

    /**
     * @return an instance of a <code>NetworkInterface</code> that can be used to communicate with the device at the given
     * URI.
     * @see com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterfaceFactory
     */
    NetworkInterface resolveNetworkInterface(URI destination, String protocolName) throws FordEtisRuntimeException;

    /**
     * Gets a <code>ModuleController</code> that can SimpleDataRequest and Trigger
     */
    ModuleController acquireModuleController(int nodeAddress)
            throws FordEtisRuntimeException, TopologyDataException, ComplexToolException;

    /**
     * Same as the single-argument form, but also takes the NetworkType to use with nodeAddress.
     */
    ModuleController acquireModuleController(int nodeAddress, NetworkType network)
            throws FordEtisRuntimeException, TopologyDataException, ComplexToolException;

    /**
     * Creates an {@link com.melbevan.fdt.runtime.dataAcquisition.core.Core Comms Core} {@link CommsSignal CommsSignal}
     * from a <code>Signal</code>.
     */
    CommsSignal createCommsSignalFromComplexToolSignal(Signal signal) throws FordEtisRuntimeException, ComplexToolException;

    /**
     * A second way to get a CommsSignal from a Signal, with the same signature and exceptions as
     * createCommsSignalFromComplexToolSignal, so callers choose by name.
     */
    CommsSignal createCommsSignalForFuelApplication(Signal signal) throws FordEtisRuntimeException, ComplexToolException;

    /**
     * Each ListDataResponse in the returned list carries DtcValue items, and comms failures
     * surface as FdtCommsException.
     */
    List<ListDataResponse<DtcValue>> requestLastCycleemDTCs() throws FdtCommsException;

    /**
     * Permanent DTC results come back as Long values rather than DtcValue, still wrapped in
     * ListDataResponse entries.
     */
    List<ListDataResponse<Long>> requestPermanentDTCs() throws FdtCommsException;

    /**
     * ids is varargs, so zero or more Integer ids may follow the byte cycle, and results are keyed
     * by Did. Unlike the other OBD requests here, it can also throw ComplexToolException.
     */
    List<KeyedDataResponse<Did, FreezeFrameValue>> requestPowertrainFreezeFrameData(byte freezeFrameCycle, Integer... ids) throws FdtCommsException, ComplexToolException;

    /**
     * Each KeyedDataResponse maps a Short key to a list of unspecified element type, so callers
     * must cast its items.
     */
    List<KeyedDataResponse<Short, List<?>>> requestSupportOBDMID(Short[] ids) throws FdtCommsException;

    /**
     * testId is boxed, so null can be passed; results are mode 06 simple responses holding
     * OnboardTestResult.
     */
    List<SimpleDataResponseObdMode06<OnboardTestResult>> requestTestID(Integer testId) throws FdtCommsException;

    /**
     * A support query narrowed by a String mode and a boxed networkId; results map Did to
     * DidValue.
     */
    List<KeyedDataResponse<Did, DidValue>> requestSupport(String mode, Integer networkId) throws FdtCommsException;

    /**
     * The no-argument form of the support query, with the same Did-to-DidValue result shape.
     */
    List<KeyedDataResponse<Did, DidValue>> requestSupport() throws FdtCommsException;

    /**
     * Addressed by a String, and it returns lists of DidValue rather than keyed results.
     */
    List<ListDataResponse<DidValue>> requestInfoType(String address) throws FdtCommsException;

    /**
     * Selected by an Integer pid instead of a String, so requestInfoType(null) is ambiguous
     * between the two overloads and needs a cast.
     */
    List<ListDataResponse<DidValue>> requestInfoType(Integer pid) throws FdtCommsException;

    /**
     * Maps a mode09 pid to its Did and fails with FdtCommsException.
     */
    Did getOBDDid(final Integer mode09Pid) throws FdtCommsException;

    /**
     * Combines a Condition, which createRangeCondition or createEnumeratedStateCondition can
     * supply, with a Signal and an autoRearm flag.
     */
    Trigger createTrigger(Condition condition, boolean autoRearm, Signal signal) throws FordEtisRuntimeException,
            ComplexToolException;

    /**
     * Takes the Signal rather than the Trigger that createTrigger returned.
     */
    void removeTrigger(Signal signal) throws FordEtisRuntimeException, ComplexToolException;

    /**
     * Creates a {@link com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition Range Condition} for the specified
     * range of values. {@link com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter CommsConverter} is used to
     * give domain value meaning to the values in the signal.
     */
    <T extends Number> Condition createRangeCondition(T lowerBound, T upperBound, boolean logicallyNegated,
                                                      CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException;

    /**
     * Creates a {@link com.melbevan.fdt.runtime.dataAcquisition.core.trigger.EnumeratedStateCondition Condition} for the
     * specified set of exact values. {@link com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter CommsConverter}
     * is used to give domain value meaning to the values in the signal.
     */
    <T extends Number> Condition createEnumeratedStateCondition(Set<Integer> states, boolean logicallyNegated,
                                                                CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException;

    /**
     * Returns the current configuration as a String and declares no checked exception.
     */
    String retrieveCurrentConfiguration();

    /**
     * Looks up a RecordedConfiguration by signal name and declares no checked exception.
     */
    RecordedConfiguration getRecordedConfiguration(final String signalName);

    <T> CommsConverter<T> getConverterFromRecordedConfig(final MDLItem recordedMDLSignal,
                                                         final RecordedConfiguration recorded, Class<T> valueType) throws DiagnosticServerException;

    /**
     * Like closeCore and the remove methods below, it takes no arguments and declares no checked
     * exception.
     */
    void deinitMeasurementDevice();

    /**
     * Returns one array of SignalQueryReturn for the signal list and, like the session factories,
     * declares plain Exception.
     */
    SignalQueryReturn[] querySignals(final List<Signal> signals) throws Exception;

    void closeCore();

    void removeOBDServiceFactory();

    /**
     * Sets a String extension used for recordings.
     */
    void setRecordingExtension(String extension);

    void removeNetworkServiceFactory();

    /**
     * A boolean notification with no return value; archiveRecordingLoaded follows the same
     * pattern.
     */
    void genericToolboxActivated(boolean activated);

    void archiveRecordingLoaded(boolean loaded);

    /**
     * Its return type is the one ResourceHelper's constructor takes.
     */
    CommandInvoker getCommandInvoker();
}
