/*
 * Acts as a facade for vehicle communications that passes most work to a CommsHelper and wraps the
 * checked exceptions from the runtime, complex-tool and topology layers in FdtCommsException. When
 * the FAKE_CONNECTION system property reads "true", session and module-controller creation skip
 * the helper and build fake objects from the requested signals instead. Every conversion path
 * first turns a Signal into a CommsSignal through createCommsSignalFromComplexToolSignal, and the
 * isFuelApplication flag picks which helper call does that. The decode methods then choose an
 * Integer, String or Double converter from the data type of the sub-field's first data definition.
 * The instance holds only the helper reference and that flag, so a flag change affects only the
 * conversions made after it.
 */
package com.melbevan.fdt.comms.impl;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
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
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.fake.connection.FakeModuleController;
import com.melbevan.fdt.comms.fake.connection.FakeSignal;
import com.melbevan.fdt.comms.fake.connection.helpers.FakeSession;
import com.melbevan.fdt.comms.impl.helper.CommsHelper;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.comms.types.ConverterState;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSizeExceededException;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.otx.api.complextool.command.GetSignalConverter;
import com.melbevan.otx.api.complextool.command.GetSignalConverters;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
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

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.measure.IncommensurableException;
import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

public class DefaultComms implements Comms {
   private static final Logger LOG = LoggerFactory.getLogger(DefaultComms.class);
   private CommsHelper commsHelper;
   /**
    * Starts false; while true, every method that builds a CommsSignal from a Signal uses the
    * helper's fuel-application path. This covers converters, masks, decoding and unit converters.
    */
   private boolean isFuelApplication;

   public DefaultComms(CommsHelper commsHelper) {
      this.commsHelper = commsHelper;
      this.isFuelApplication = false;
   }

   @SuppressFBWarnings({"REC_CATCH_EXCEPTION"})
   public Session createSession(List<Signal> signalList, List<Packet> packetList, Time measureTimeSource, Map<Module, TransmissionModeSupported> txType) throws FdtCommsException {
      // Passes 0 as the source node id and false for the comm-loss trigger to the full overload.
      return this.createSession(signalList, packetList, measureTimeSource, 0, txType, false);
   }

   @SuppressFBWarnings({"REC_CATCH_EXCEPTION"})
   public Session createSession(List<Signal> signalList, List<Packet> packetList, Time measureTimeSource, int srcNodeId, Map<Module, TransmissionModeSupported> txType) throws FdtCommsException {
      // Passes false for the comm-loss trigger; the fake-connection check and exception mapping
      // happen in the overload called here.
      return this.createSession(signalList, packetList, measureTimeSource, srcNodeId, txType, false);
   }

   public Session createSession(List<Signal> signalList, List<Packet> packetList, Time measureTimeSource, int srcNodeId, Map<Module, TransmissionModeSupported> txType, boolean commLossTriggerActive) throws FdtCommsException {
      try {
         // The fake-connection property is read again on each call, so changing it at runtime
         // switches later sessions between fake and real without rebuilding this object.
         return this.isFakeConnection()?this.createFakeSession(signalList, packetList):this.commsHelper.createDataAcquisitionSession(signalList, packetList, measureTimeSource, srcNodeId, txType, commLossTriggerActive);
      } catch (PacketSizeExceededException e) {
         throw new com.melbevan.fdt.comms.exceptions.PacketSizeExceededException(e);
      } catch (FdtCommsException e) {
         throw e;
      } catch (Exception e) {
         // Any other failure is wrapped without logging here, unlike the eight-argument overload,
         // which logs before wrapping.
         throw new FdtCommsException(e);
      }
   }

   public Session createSession(List<Signal> signalList, List<Packet> packetList, Time measureTimeSource, int srcNodeId, Map<Module, TransmissionModeSupported> txType, boolean commLossTriggerActive, List<MMSignal> mmSignals) throws FdtCommsException {
      // Passes a null live-display configuration to the full overload.
      return this.createSession(signalList, packetList, measureTimeSource, srcNodeId, txType, commLossTriggerActive, mmSignals, null);
   }

   public Session createSession(List<Signal> signalList, List<Packet> packetList, Time measureTimeSource, int srcNodeId, Map<Module, TransmissionModeSupported> txType, boolean commLossTriggerActive, List<MMSignal> mmSignals, Map<SignalId, SignalLiveDisplayConfiguration> signalsLiveDisplayConfig) throws FdtCommsException {
      try {
         // Remote diagnostics also take the fake path here. createSessionRCfr checks only the
         // fake-connection property.
         if (this.isFakeConnection() || RemoteDiagManager.isRemoteDiag()) {
            // Appends the measurement signals to the caller's own list, so that list grows after
            // the call. A null mmSignals throws a NullPointerException from addAll, and the
            // generic catch below wraps it as FdtCommsException.
            signalList.addAll(mmSignals);
            return this.createFakeSession(signalList, packetList);
         } else {
            return this.commsHelper.createDataAcquisitionSession(signalList, packetList, measureTimeSource, srcNodeId, txType, commLossTriggerActive, mmSignals, signalsLiveDisplayConfig);
         }
      } catch (PacketSizeExceededException e) {
         throw new com.melbevan.fdt.comms.exceptions.PacketSizeExceededException(e);
      } catch (FdtCommsException e) {
         throw e;
      } catch (Exception e) {
         LOG.error("createSession Failed", e);
         throw new FdtCommsException(e);
      }
   }

   /**
    * Behaves like the eight-argument createSession, except that remote diagnostics does not force
    * a fake session. Only the fake-connection property does, so a remote session still reaches the
    * helper.
    */
   public Session createSessionRCfr(List<Signal> signalList, List<Packet> list, Time measureTimeSource, int srcNodeId, Map<Module, TransmissionModeSupported> txType, boolean commLossTriggerActive, List<MMSignal> mmSignals, Map<SignalId, SignalLiveDisplayConfiguration> signalsLiveDisplayConfig) throws FdtCommsException {
      try {
         if (this.isFakeConnection()) {
            signalList.addAll(mmSignals);
            return this.createFakeSession(signalList, list);
         } else {
            return this.commsHelper.createDataAcquisitionSession(signalList, list, measureTimeSource, srcNodeId, txType, commLossTriggerActive, mmSignals, signalsLiveDisplayConfig);
         }
      } catch (PacketSizeExceededException e) {
         throw new com.melbevan.fdt.comms.exceptions.PacketSizeExceededException(e);
      } catch (FdtCommsException e) {
         throw e;
      } catch (Exception e) {
         LOG.error("createSession Failed", e);
         throw new FdtCommsException(e);
      }
   }

   /**
    * Flattens the loose signals and then the signals of each packet, in list order, into one list
    * and wraps each in a FakeSignal. A null list is skipped. Duplicates are kept: a signal given
    * loose and also inside a packet yields two FakeSignals.
    */
   private Session createFakeSession(List<Signal> signalList, List<Packet> packetList) {
      ArrayList flattenedList = new ArrayList();
      if(signalList != null) {
         flattenedList.addAll(signalList);
      }

      if(packetList != null) {
         Iterator packetIterator = packetList.iterator();

         while(packetIterator.hasNext()) {
            Packet packet = (Packet)packetIterator.next();
            flattenedList.addAll(packet.getSignals());
         }
      }

      // The capacity of 5 is only a starting size; the list grows to hold every flattened signal.
      ArrayList fakeSignals = new ArrayList(5);
      Iterator signalIterator = flattenedList.iterator();

      while(signalIterator.hasNext()) {
         Signal signal = (Signal)signalIterator.next();
         fakeSignals.add(new FakeSignal(signal));
      }

      return new FakeSession(fakeSignals);
   }

   public <T> CommsConverter<T> createConverter(CommsSignal signal, Class<T> dataClass) throws FdtCommsException {
      try {
         // Both the runtime exception and ComplexToolException from the helper are wrapped; an
         // FdtCommsException is never raised here by the helper path itself.
         return this.commsHelper.createConverter(signal, dataClass);
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      } catch (ComplexToolException e) {
         throw new FdtCommsException(e);
      }
   }

   @Deprecated
   public <T> CommsConverter<T> createConverter(Signal signal) throws FdtCommsException {
      // Builds the CommsSignal through the fuel-aware path. A packet signal is then replaced by
      // its source signal, so the data definition below is read from the underlying signal and not
      // from the packet wrapper.
      CommsSignal commsSignal = this.createCommsSignalFromComplexToolSignal(signal);
      if(commsSignal.getType() == SignalType.PACKET) {
         commsSignal = ((PacketSignal)commsSignal).getSourceSignal();
      }

      Class returnType = null;
      if(commsSignal != null) {
         DataDefinition dataDefinition = commsSignal.getSubField().getDataDefinition().get(0);
         // The converter class follows the first data definition's type. ENUMERATED gives Integer,
         // and BYTES or ASCII give String. Every other type, DTC included, gives Double.
         switch(dataDefinition.getDataType()) {
            case ENUMERATED:
               returnType = Integer.class;
               break;
            case BYTES:
            case ASCII:
               returnType = String.class;
               break;
            default:
               returnType = Double.class;
         }
      }

      return this.createConverter(commsSignal, returnType);
   }

   public Converter createConverterFromMdl2(Signal signal) throws ComplexToolException {
      // Runs a GetSignalConverter command through the helper's invoker. A ComplexToolException
      // reaches the caller unwrapped, unlike in createConverter.
      return this.commsHelper.getCommandInvoker().invoke(new GetSignalConverter(signal));
   }

   public Map<Signal, Converter> createConvertersFromMdl2(List<Signal> signals) throws ComplexToolException {
      // Batch form of the call above: one GetSignalConverters command for the whole list,
      // returning a map keyed by the given signals.
      return this.commsHelper.getCommandInvoker().invoke(new GetSignalConverters(signals));
   }

   /**
    * Synchronized on this instance, while the NetworkType overload is not. The fake controller
    * receives only the node id.
    */
   public synchronized ModuleController createModuleController(int nodeId) throws FdtCommsException {
      try {
         LOG.debug("Creating a new ModuleController for node {}", Integer.valueOf(nodeId));
         if(!this.isFakeConnection()) {
            return this.commsHelper.acquireModuleController(nodeId);
         }
         return new FakeModuleController(nodeId);
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      } catch (ComplexToolException e) {
         throw new FdtCommsException(e);
      } catch (TopologyDataException e) {
         throw new FdtCommsException(e);
      }
   }

   public ModuleController createModuleController(int nodeId, NetworkType type) throws FdtCommsException {
      try {
         LOG.debug("Creating a new ModuleController for node {}", Integer.valueOf(nodeId));
         if(!this.isFakeConnection()) {
            // The network type goes to the helper only. In fake mode it is ignored, and the
            // controller is built from the node id alone, as in the single-argument overload.
            return this.commsHelper.acquireModuleController(nodeId, type);
         }
         return new FakeModuleController(nodeId);
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      } catch (ComplexToolException e) {
         throw new FdtCommsException(e);
      } catch (TopologyDataException e) {
         throw new FdtCommsException(e);
      }
   }

   @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "commsSignal will be used when commsSignal.computeMask() is delivered")
   public ByteCollection computeMask(Signal signal) throws FdtCommsException {
      try {
         // An FdtCommsException raised while building the CommsSignal passes straight through,
         // because only the runtime exception is caught below.
         CommsSignal commsSignal = this.createCommsSignalFromComplexToolSignal(signal);
         // Logs the node id in hex and the DID id before computing, so a failing mask can be
         // traced to its source.
         LOG.debug("computeMask signal is: node={} did={}", Formatters.hex(commsSignal.getNodeId()), commsSignal.getDid().getId());
         ByteCollection byteCollection = commsSignal.computeMask();
         LOG.debug("computeMask mask computed: {}", byteCollection);
         return byteCollection;
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      }
   }

   private boolean isFakeConnection() {
      // Reads the property on every call. A missing property parses as false, and only a
      // case-insensitive "true" turns fake mode on.
      return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
   }

   public CommsSignal createCommsSignalFromComplexToolSignal(Signal signal) throws FdtCommsException {
      try {
         // The fuel flag decides which helper call builds the signal. Both calls have their
         // runtime and complex-tool exceptions wrapped the same way.
         return this.isFuelApplication?this.commsHelper.createCommsSignalForFuelApplication(signal):this.commsHelper.createCommsSignalFromComplexToolSignal(signal);
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      } catch (ComplexToolException e) {
         throw new FdtCommsException(e);
      }
   }

   /**
    * Decodes raw bytes with a converter chosen by data type and returns text, or "" when nothing
    * applies. An enum whose bytes decode to 3, with a member of value 3 described "On", gives
    * "On". A decoded 7 with no matching member gives "". Numbers use Double.toString, so 12
    * becomes "12.0".
    */
   public String getConvertedValueInString(Signal signal, ByteCollection byteCollection) throws FdtCommsException, FordEtisRuntimeException, DataDecodingException, ComplexToolException {
      String strReturnValue = "";
      CommsSignal commsSignal = this.createCommsSignalFromComplexToolSignal(signal);
      if(commsSignal != null) {
         DataDefinition dataDefinition = commsSignal.getSubField().getDataDefinition().get(0);
         switch(dataDefinition.getDataType()) {
            case ENUMERATED:
               CommsConverter enumConverter = this.createConverter(commsSignal, Integer.class);
               // The state map is rebuilt from the data definition on every call. Nothing is
               // cached between calls.
               TreeMap stateMap = this.createStateMap(commsSignal);
               if(enumConverter != null) {
                  Integer stateValue = (Integer)enumConverter.getCodec().decode(byteCollection);
                  strReturnValue = stateMap.get(stateValue) == null?"":((ConverterState)stateMap.get(stateValue)).getTranslatedText();
               }
               break;
            case BYTES:
            case ASCII:
               CommsConverter stringConverter = this.createConverter(commsSignal, String.class);
               if(stringConverter != null) {
                  strReturnValue = (String)stringConverter.getCodec().decode(byteCollection);
               }
               break;
            case DTC:
               // DTC data is not decoded; the method logs and returns the empty string.
               LOG.info("DTC:Converter not supported");
               break;
            case UNSIGNED:
            case SIGNED:
               CommsConverter numericConverter = this.createConverter(commsSignal, Double.class);
               if(numericConverter != null) {
                  strReturnValue = Double.toString(((Double)numericConverter.getCodec().decode(byteCollection)).doubleValue());
               }
               break;
            default:
               CommsConverter defaultConverter = this.createConverter(commsSignal, Double.class);
               if(defaultConverter != null) {
                  strReturnValue = Double.toString(((Double)defaultConverter.getCodec().decode(byteCollection)).doubleValue());
               }
         }
      }

      return strReturnValue;
   }

   /**
    * Numeric counterpart of getConvertedValueInString. Enumerated values are widened from int, and
    * BYTES, ASCII and DTC log and return 0.0. A caller therefore cannot tell an unsupported type
    * from a true zero reading.
    */
   public double getConvertedValueInDouble(Signal signal, ByteCollection byteCollection) throws FdtCommsException, DataDecodingException {
      double doubleReturnVal = 0.0D;
      CommsSignal commsSignal = this.createCommsSignalFromComplexToolSignal(signal);
      if(commsSignal != null) {
         DataDefinition dataDefinition = commsSignal.getSubField().getDataDefinition().get(0);
         switch(dataDefinition.getDataType()) {
            case ENUMERATED:
               CommsConverter enumConverter = this.createConverter(commsSignal, Integer.class);
               if(enumConverter != null) {
                  doubleReturnVal = ((Integer)enumConverter.getCodec().decode(byteCollection)).intValue();
               }
               break;
            case BYTES:
               LOG.info("Bytes:Converter not supported");
               break;
            case ASCII:
               LOG.info("Ascii:Converter not supported");
               break;
            case UNSIGNED:
            case SIGNED:
               CommsConverter numericConverter = this.createConverter(commsSignal, Double.class);
               if(numericConverter != null) {
                  doubleReturnVal = ((Double)numericConverter.getCodec().decode(byteCollection)).doubleValue();
               }
               break;
            case DTC:
               LOG.info("DTC:Converter not supported");
               break;
            default:
               CommsConverter defaultConverter = this.createConverter(commsSignal, Double.class);
               if(defaultConverter != null) {
                  doubleReturnVal = ((Double)defaultConverter.getCodec().decode(byteCollection)).doubleValue();
               }
         }
      }

      return doubleReturnVal;
   }

   /**
    * Maps each enum value to a ConverterState whose abbreviated, MDX and translated texts all hold
    * the member's description. Non-enumerated signals get an empty map. Keys are sorted
    * numerically by the TreeMap.
    */
   public TreeMap<Integer, ConverterState> createStateMap(CommsSignal commsSignal) {
      TreeMap stateMap = new TreeMap();
      DataDefinition dataDefinition = commsSignal.getSubField().getDataDefinition().get(0);
      if(dataDefinition.getDataType() == DataType.ENUMERATED) {
         Iterator memberIterator = dataDefinition.getEnumeratedParameters().getEnumMember().iterator();

         while(memberIterator.hasNext()) {
            EnumMember enumMember = (EnumMember)memberIterator.next();
            ConverterState converterState = new ConverterState();
            String description = enumMember.getDescription();
            long enumValue = enumMember.getEnumValue();
            converterState.setAbbreviatedTranslation(description);
            converterState.setMdxState(description);
            converterState.setTranslatedText(description);
            // The long enum value is cast to int, so 4294967297 becomes key 1. A later member with
            // the same key replaces the earlier one.
            stateMap.put(Integer.valueOf((int)enumValue), converterState);
         }
      }

      return stateMap;
   }

   /**
    * Same type dispatch as the ByteCollection overload, but the value comes from a live sample.
    * This overload decodes through the converter itself instead of through its codec on raw bytes.
    */
   public double getConvertedValueInDouble(Signal signal, VehicleCommsSample vehicleCommsSample) throws FdtCommsException, DiagnosticServerException {
      double doubleReturnVal = 0.0D;
      CommsSignal commsSignal = this.createCommsSignalFromComplexToolSignal(signal);
      if(commsSignal != null) {
         DataDefinition dataDefinition = commsSignal.getSubField().getDataDefinition().get(0);
         switch(dataDefinition.getDataType()) {
            case ENUMERATED:
               CommsConverter enumConverter = this.createConverter(commsSignal, Integer.class);
               if(enumConverter != null) {
                  doubleReturnVal = ((Integer)enumConverter.decode(vehicleCommsSample)).intValue();
               }
               break;
            case BYTES:
               LOG.info("Bytes:Converter not supported");
               break;
            case ASCII:
               LOG.info("Ascii:Converter not supported");
               break;
            case UNSIGNED:
            case SIGNED:
               CommsConverter numericConverter = this.createConverter(commsSignal, Double.class);
               if(numericConverter != null) {
                  doubleReturnVal = ((Double)numericConverter.decode(vehicleCommsSample)).doubleValue();
               }
               break;
            case DTC:
               LOG.info("DTC:Converter not supported");
               break;
            default:
               CommsConverter defaultConverter = this.createConverter(commsSignal, Double.class);
               if(defaultConverter != null) {
                  doubleReturnVal = ((Double)defaultConverter.decode(vehicleCommsSample)).doubleValue();
               }
         }
      }

      return doubleReturnVal;
   }

   public List<ListDataResponse<DtcValue>> requestLastCycleemDTCs() throws FdtCommsException {
      // The OBD request methods from here on hand the helper's responses and exceptions back
      // unchanged.
      return this.commsHelper.requestLastCycleemDTCs();
   }

   public List<ListDataResponse<Long>> requestPermanentDTCs() throws FdtCommsException {
      return this.commsHelper.requestPermanentDTCs();
   }

   public List<KeyedDataResponse<Did, FreezeFrameValue>> requestPowertrainFreezeFrameData(byte frameNum, Integer... pids) throws FdtCommsException, ComplexToolException {
      // The pid varargs arrive as an array and are passed to the helper as they are, together with
      // the frame number.
      return this.commsHelper.requestPowertrainFreezeFrameData(frameNum, pids);
   }

   public List<KeyedDataResponse<Did, DidValue>> requestSupport() throws FdtCommsException {
      return this.commsHelper.requestSupport();
   }

   public List<KeyedDataResponse<Did, DidValue>> requestSupport(String arbProtocol, Integer rdrSlot) throws FdtCommsException {
      return this.commsHelper.requestSupport(arbProtocol, rdrSlot);
   }

   public List<ListDataResponse<DidValue>> requestInfoType(Integer testId) throws FdtCommsException {
      return this.commsHelper.requestInfoType(testId);
   }

   public List<KeyedDataResponse<Short, List<?>>> requestSupportOBDMID(Short... testIds) throws FdtCommsException {
      // The test ids are forwarded as an array; an empty call passes an empty array.
      return this.commsHelper.requestSupportOBDMID(testIds);
   }

   public List<SimpleDataResponseObdMode06<OnboardTestResult>> requestTestID(Integer testId) throws FdtCommsException {
      return this.commsHelper.requestTestID(testId);
   }

   public Did getOBDDid(Integer did) throws FdtCommsException {
      // Resolves the integer DID through the helper; this class does no lookup or caching of its
      // own.
      return this.commsHelper.getOBDDid(did);
   }

   public Trigger createTrigger(Condition condition, boolean isManual, Signal signal) throws FordEtisRuntimeException, ComplexToolException {
      // The trigger and condition methods do not wrap exceptions, so runtime and complex-tool
      // failures reach the caller directly.
      return this.commsHelper.createTrigger(condition, isManual, signal);
   }

   public void removeTrigger(Signal signal) throws FordEtisRuntimeException, ComplexToolException {
      this.commsHelper.removeTrigger(signal);
   }

   public <T extends Number> Condition createRangeCondition(T start, T end, boolean nodeFailed, CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException {
      // The converter decides how start and end are read; nodeFailed is passed through with them.
      return this.commsHelper.createRangeCondition(start, end, nodeFailed, converter);
   }

   public <T extends Number> Condition createEnumeratedStateCondition(Set<Integer> states, boolean nodeFailed, CommsConverter<T> converter) throws FordEtisRuntimeException, ComplexToolException {
      // The state set holds enum values as integers, the same keys that createStateMap produces.
      return this.commsHelper.createEnumeratedStateCondition(states, nodeFailed, converter);
   }

   public String retrieveCurrentConfiguration() {
      return this.commsHelper.retrieveCurrentConfiguration();
   }

   public RecordedConfiguration getRecordedConfiguration(String configurationFile) {
      // Loads a recorded configuration from the named file through the helper.
      // getConverterFromRecordedConfig can then build converters from it.
      return this.commsHelper.getRecordedConfiguration(configurationFile);
   }

   public <T> CommsConverter<T> getConverterFromRecordedConfig(MDLItem item, RecordedConfiguration config, Class<T> datatypeClass) throws DiagnosticServerException {
      // Builds a converter from the given recorded configuration, not from the live signal model.
      return this.commsHelper.getConverterFromRecordedConfig(item, config, datatypeClass);
   }

   public void deinitMeasurementDevice() {
      this.commsHelper.deinitMeasurementDevice();
   }

   /**
    * Measurement signals (MMSignal) are turned into a measurement signal whose channel uses the
    * default FPGA sample period in picoseconds and the channel id of that signal. Every other
    * Signal becomes a CommsSignal through the fuel-aware path.
    */
   public CommsUnitConverter createUnitConverter(Signal signal, Unit targetUnit) throws FdtCommsException {
      try {
         Object signalWithUnits = null;
         if(signal instanceof MMSignal) {
            MMSignal mmSignal = (MMSignal)signal;
            ChannelConfigurationImpl channelConfiguration = new ChannelConfigurationImpl(mmSignal.getMeasurementType(), (Quantity)NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(), TimeUnits.Time_ps), MeasurementHelper.getChannelID(mmSignal));
            signalWithUnits = new MeasurementSignalImpl(signal.getName(), channelConfiguration);
         } else {
            signalWithUnits = this.createCommsSignalFromComplexToolSignal(signal);
         }

         // The runtime, complex-tool and unit-mismatch exceptions from here or from the branch
         // above are each wrapped in FdtCommsException.
         return this.commsHelper.createUnitConverter((SignalWithUnits)signalWithUnits, targetUnit);
      } catch (FordEtisRuntimeException e) {
         throw new FdtCommsException(e);
      } catch (ComplexToolException e) {
         throw new FdtCommsException(e);
      } catch (IncommensurableException e) {
         throw new FdtCommsException(e);
      }
   }

   public SignalQueryReturn[] querySignals(List<Signal> signals) throws Exception {
      try {
         // Any exception from the helper is rethrown as it is, without wrapping.
         return this.commsHelper.querySignals(signals);
      } catch (Exception e) {
         throw e;
      }
   }

   public void setIsFuelApplication(boolean isFuelApplication) {
      // Affects only later calls that build a CommsSignal. Converters built earlier keep whichever
      // path they used.
      this.isFuelApplication = isFuelApplication;
   }

   public void closeSession() {
      // Closes the helper's core. It does not act on any Session object returned by createSession.
      this.commsHelper.closeCore();
   }

   public void removeOBDServiceFactory() {
      this.commsHelper.removeOBDServiceFactory();
   }

   public void setRecExtension(String extension) {
      this.commsHelper.setRecordingExtension(extension);
   }

   public void removeNetworkServiceFactory() {
      this.commsHelper.removeNetworkServiceFactory();
   }

   public void isGenericToolboxActivated(boolean isGenericToolboxActive) {
      // Only forwards the flag to the helper; this class keeps no copy of it.
      this.commsHelper.genericToolboxActivated(isGenericToolboxActive);
   }

   public void isArchiveRecordingLoaded(boolean isArchiveRecordingActive) {
      // Only forwards the archive-recording flag to the helper; nothing here reads it back.
      this.commsHelper.archiveRecordingLoaded(isArchiveRecordingActive);
   }

   /**
    * Overload for a ready-made SignalWithUnits. Unlike the Signal overload, it lets the runtime,
    * complex-tool and unit-mismatch exceptions pass through unwrapped.
    */
   public CommsUnitConverter createUnitConverter(SignalWithUnits signal, Unit targetUnit) throws FordEtisRuntimeException, ComplexToolException, IncommensurableException {
      return this.commsHelper.createUnitConverter(signal, targetUnit);
   }
}
