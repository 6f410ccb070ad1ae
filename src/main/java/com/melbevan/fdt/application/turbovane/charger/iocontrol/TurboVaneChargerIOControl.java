/*
 * Runs I/O control of the VGTDC_CMD signal on a vehicle module: it puts matching signals into
 * commanded mode, ramps the command up from 0 in small steps, then steps it down to 10 and then 0.
 * Entering commanded mode follows a fixed chain per signal: cached module controller, DID
 * controller, diagnostic session, tester present, optional security access, then a short-term
 * adjustment. Each attempt appends a pass or fail row to a result list. Ramp steps reuse the same
 * module cache and send encoded raw values to commandedSignal, which only incrementPidValue looks
 * up, so that call must come before decrementPidValue. The first up-ramp and down-ramp adjustment
 * timestamps are kept for callers, and the two clear methods reset state between or after tests.
 */
package com.melbevan.fdt.application.turbovane.charger.iocontrol;

import static com.melbevan.fdt.application.core.utils.CommonParamUtils.getModuleParameter;
import static com.melbevan.fdt.application.core.utils.CommonParamUtils.getSignalParameter;
import static com.melbevan.fdt.hmi.core.application.AuthorLogUtil.createAuthorErrorLogSnapshot;
import static com.melbevan.fdt.hmi.core.application.AuthorLogUtil.createAuthorLogInfo;
import static com.melbevan.fdt.hmi.core.application.AuthorLogUtil.storeApplicationError;

import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.Signal.VehicleDomainDataTypeConverter;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerDataBufferProcessor;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerVariableVaneTestImpl;
import com.melbevan.fdt.application.turbovane.charger.helper.TurboChargerVaneMeasurementHelper;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameAndResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TurboVaneChargerIOControl {
	private static final Logger LOG = LoggerFactory.getLogger(TurboVaneChargerIOControl.class);

	/**
	 * Signal parameter whose value is split on "~"; fields 1 to 3 give a hexadecimal DID name, a
	 * bit position and a bit value, as read by enterCommandedModeRealComms.
	 */
	private static final String DATALOGGER_IO_BITS_NEEDED = "DATALOGGER_IO_BITS_NEEDED";
	/**
	 * Module parameter checked by getSignalMask; the value NO_MASKBITS, in any case, yields a
	 * zero-size mask.
	 */
	private static final String DATALOGGER_UNIQUE_PROPERTY_NAME = "DATALOGGER_UNIQUE_PROPERTY_NAME";

	/**
	 * The ramps command this signal id, and enterCommandedModeRealComms matches it by substring;
	 * VGT_A_POS is read in decrementPidValue and used as a peak map key.
	 */
	private static final String VGTDC_CMD = "VGTDC_CMD";
	private static final String VGT_A_POS = "VGT_A_POS";

	// variable Declaration
	private TurboChargerVariableVaneTestImpl turboChargerImpl;
	/**
	 * Gets one entry per signal put into commanded mode, always mapped to true, whether or not the
	 * enter command succeeded.
	 */
	private Map<MDLItem, Boolean> commandedMdlItemMap = new HashMap<>();
	/**
	 * Holds rows from createVHResultType, one for each sendEnterCommand that obtained a module
	 * controller; neither clear method empties it.
	 */
	private List<DidNameAndResultType> ioControlsResultsArray = new ArrayList<DidNameAndResultType>();

	/**
	 * Holds the code from the latest sendEnterCommand in enterCommandedModeRealComms, where 0 is
	 * success. It is returned even when no signal matched, so a fresh instance then reports 0.
	 */
	private int commsResponseCode;

	/**
	 * These spec strings are compared with Signal.getSpec(); the first is chosen when
	 * CommsServicesReadPCM.isVw() is true, and that choice also changes how masks are built.
	 */
	private static final String VW_GGDS_SPEC = "VW_GGDS";
	private static final String GGDS_SPEC = "GGDS";

	// Need to declare for deallocation;
	private List<MDLItem> commandsAndSignalInCommandedModeList = new ArrayList<>();
	/**
	 * Caches module controllers by node address. getModuleController fills it; it is emptied on
	 * retest, and one entry is dropped when a J2534 invalid channel error forces a rebuild.
	 */
	private HashMap<Integer, SuperModuleController> moduleMapIOControl = new HashMap<Integer, SuperModuleController>();

	/**
	 * Module parameter; only a value that Boolean.parseBoolean reads as true, such as "TRUE",
	 * skips the security access step in sendEnterCommand.
	 */
	private static final String DATALOGGER_NO_SECURITY = "DATALOGGER_IO_NO_SECURITY";
	private TurboChargerDataBufferProcessor turboChargerDataBufferProcessor;
	private Map<String, FloatVariable> peakSignalValues = new HashMap<>();

	/**
	 * Set by getCommandedSignal, which only incrementPidValue calls; while it is null,
	 * calculateIncrementedValue returns 0 for every step.
	 */
	private Signal commandedSignal = null;

	// Default display range values from properties file
	private double rangeHigh = PropertyManager.getIntProperty("turbovane.default.range.high", 100);
	/**
	 * Lower clamp for every commanded step; the constructor may replace it with the MDL value
	 * truncated to an int, so "7.9" becomes 7.
	 */
	private int rangeLow = PropertyManager.getIntProperty("turbovane.default.range.low", 0);
	/**
	 * Both peak fields start as null and are handed out as they are by getPeakSignalValues.
	 */
	private FloatVariable peakVgtCmdValue = null;
	private FloatVariable peakVgtAPosValue = null;

	// reading values from properties file
	private final int maxCommandValue = PropertyManager.getIntProperty("turbovane.max.command.value", 90);
	/**
	 * Ramp step size and the pause in milliseconds after each step; with the defaults 1 and 30,
	 * incrementPidValue sends 100 steps and sleeps about 3 seconds in all.
	 */
	private final int perIncrementValue = PropertyManager.getIntProperty("turbovane.per.increment.value", 1);
	private final int perIncrementDelay = PropertyManager.getIntProperty("turbovane.per.increment.delay", 30);

	/**
	 * A tolerance band of two around the maximum command; with the default 90 the getters report
	 * 88 and 92.
	 */
	private final int minThresholdValue = maxCommandValue - 2;
	private final int maxThresholdValue = maxCommandValue + 2;

	// locale number format used to parse the display range parameters
	protected NumberFormat nf = NumberFormat.getInstance();

	/**
	 * Adjustment timestamps from the DID controller for the first up-ramp and first down-ramp
	 * step; 0 means not yet recorded, and only clearObjectsBeforeRetest resets them.
	 */
	private long uptimeIoControlStartTime = 0L;
	private long downtimeIoControlStartTime = 0L;

	/**
	 * Keeps the property defaults unless the VGTDC_CMD MDL item carries non-empty display range
	 * parameters; a value the locale format cannot parse is logged and the default stays.
	 * NumberFormat.parse reads the leading number, so in a locale with a comma decimal separator
	 * "12,5" gives 12.5.
	 */
	public TurboVaneChargerIOControl(TurboChargerVariableVaneTestImpl turboChargerImpl,
			TurboChargerVaneMeasurementHelper helper, TurboChargerDataBufferProcessor dataBufferProcessor) {
		this.turboChargerImpl = turboChargerImpl;
		this.turboChargerDataBufferProcessor = dataBufferProcessor;
		String mdlRangeHigh = getSignalParameter(this.turboChargerDataBufferProcessor.getMdlItem(VGTDC_CMD),
				"DATALOGGER_DEFAULT_DISPLAY_RANGE_HIGH");
		String mdlRangeLow = getSignalParameter(this.turboChargerDataBufferProcessor.getMdlItem(VGTDC_CMD),
				"DATALOGGER_DEFAULT_DISPLAY_RANGE_LOW");

		if (!mdlRangeHigh.isEmpty()) {
			try {
				rangeHigh = nf.parse(mdlRangeHigh).doubleValue();
			} catch (ParseException ex) {
				LOG.error("convertToUserUnits failed", ex);
			}
		}

		if (!mdlRangeLow.isEmpty()) {
			try {
				rangeLow = nf.parse(mdlRangeLow).intValue();
			} catch (ParseException ex) {
				LOG.error("convertToUserUnits failed", ex);
			}
		}
	}

	/**
	 * Falls back to 2 decimal places when the parameter is empty; a non-integer value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getDisplayPrecision(MDLItem mdlItem) {
		int defVal = 2;
		String param = getSignalParameter(mdlItem, "DATALOGGER_DISPLAY_PRECISION");
		return param.isEmpty() ? defVal : Integer.parseInt(param);
	}

	/**
	 * This method is used to decrement the value of VGTDC_CMD from current
	 * value to zero.
	 * 
	 * @return boolean
	 */
	public boolean decrementPidValue() {
		// Returns true without sending anything when VGTDC_CMD is not a FloatVariable. Only the
		// result of the step to 0 is returned; the outcome of the step to 10 is dropped.
		boolean returnValue = true;

		Variable appVariable = turboChargerDataBufferProcessor.getAppVariable(VGTDC_CMD);
		Variable vgtaposVariable = turboChargerDataBufferProcessor.getAppVariable(VGT_A_POS);
		if (appVariable instanceof FloatVariable) {
			FloatVariable floatVar = (FloatVariable) appVariable;
			FloatVariable vgtaposFloatVar = (FloatVariable) vgtaposVariable;
			floatVar.setPrecision(getDisplayPrecision(turboChargerDataBufferProcessor.getMdlItem(VGTDC_CMD)));

			// Command VGTDC_CMD to 10 first, then to 0.
			decrementPidValue(floatVar, 10);
			sleep(1000);
			returnValue = decrementPidValue(floatVar, 0);
			sleep(3000);
		}
		return returnValue;
	}

	/**
	 * Sleep for delayValue milliseconds
	 * 
	 * @param delayValue
	 */
	private void sleep(long delayValue) {
		// An interrupt is logged and swallowed, so the caller continues as if the full delay had
		// passed; the thread's interrupt flag stays cleared.
		try {
			java.lang.Thread.sleep(delayValue);
		} catch (InterruptedException e) {
			LOG.error("Wait Interrupted", e);
		}
	}

	/**
	 * This method is used to decrement the value
	 * 
	 * @return result of the adjustment
	 */
	private boolean decrementPidValue(FloatVariable floatVar, int decrementValue) {
		// Sends the target itself rather than subtracting from the current value:
		// calculateIncrementedValue clamps it to rangeLow, so with rangeLow 0 a target of 10 sends
		// 10. The rangeLow check only fails when commandedSignal is null and rangeLow is above 0,
		// because the result is then 0.
		boolean returnValue = true;
		double newValue = calculateIncrementedValue(floatVar, false, decrementValue, 0);
		if (newValue >= rangeLow) {
			ByteCollection newRawValue = encodeDoubleValue(newValue, turboChargerImpl.getConverter(VGTDC_CMD));
			LOG.info("New Raw Value for decrementing  PID {} ", newRawValue);
			returnValue = modifyPidValueRealComms(newRawValue, false);
		}
		return returnValue;
	}

	/**
	 * This method is used to get commanded Signal
	 */
	private void getCommandedSignal() {
		// Scans every signal from the provider and keeps the last one whose id equals VGTDC_CMD;
		// with no match, commandedSignal keeps its earlier value.
		Map<SignalId, Signal> signals = turboChargerImpl.getSignalProvider().getSignals();
		Collection<Signal> signalList = signals.values();
		// fetching the commanded PID
		for (Signal signal : signalList) {
			if (signal.getSignalId().equals(VGTDC_CMD)) {
				commandedSignal = signal;

			}
		}
	}

	/**
	 * Ramps VGTDC_CMD up from 0 by perIncrementValue per step, pausing perIncrementDelay ms after
	 * each send. The loop stops and returns false when a short-term adjustment fails, or returns
	 * true when the next value would pass the fixed cap of 100. The ramp always starts from 0, not
	 * from the current command. With a perIncrementValue of 0 the value never exceeds 100, so only
	 * a failed adjustment ends the loop.
	 */
	public boolean incrementPidValue() {
		boolean returnValue = true;

		// getting signal of commanded PID
		getCommandedSignal();

		LOG.info("Increment value per cycle : {}", perIncrementValue);
		LOG.info("Delay in increment per cycle : {}", perIncrementDelay);

		int originalValue = 0;
		while (returnValue) {

			// calling the method which will increment the value
			double newValue = calculateIncrementedValue((FloatVariable) turboChargerDataBufferProcessor.getAppVariable(VGTDC_CMD), true,
					perIncrementValue, originalValue);
			// Example with step 1: the values 1 to 100 are sent, and the computed 101 ends the
			// loop.
			if (newValue <= 100) {
				originalValue = (int) newValue;
				LOG.info("{}: increment / decrement value is {}", commandedSignal.getSignalId(), newValue);

				// get the encoded raw data for
				// the signal to change
				ByteCollection newRawValue = encodeDoubleValue(newValue, turboChargerImpl.getConverter(VGTDC_CMD));

				// call the modify PID Value for
				// the signal to change
				returnValue = modifyPidValueRealComms(newRawValue, true);
				// An interrupted pause is logged and the ramp carries on with the next step.
				try {
					java.lang.Thread.sleep(perIncrementDelay);
				} catch (InterruptedException e) {
					LOG.error(e.getMessage());
				}
			} else {
				break;
			}
		}
		return returnValue;

	}

	public Map<String, FloatVariable> getPeakSignalValues() {
		// Builds a new map on each call with keys PEAK_VGTDC_CMD and PEAK_VGT_A_POS; the values
		// are the peak fields, which start as null.
		Map<String, FloatVariable> peakValueMap = new HashMap<String, FloatVariable>();
		peakValueMap.put("PEAK_" + VGTDC_CMD, peakVgtCmdValue);
		peakValueMap.put("PEAK_" + VGT_A_POS, peakVgtAPosValue);
		return peakValueMap;
	}

	/**
	 * This method modifies the signal value
	 * 
	 * @param newRawValue
	 * @param isIncrement
	 * @return
	 */
	private boolean modifyPidValueRealComms(ByteCollection newRawValue, boolean isIncrement) {
		// isIncrement only decides which start timestamp, up-ramp or down-ramp,
		// shortTermAdjustment records on its first call.
		return shortTermAdjustment(commandedSignal, newRawValue, isIncrement);
	}

	/**
	 * This method encodes the signalConverter double value with change of newValue
	 * 
	 * @param newValue
	 * @param signalConverter
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected ByteCollection encodeDoubleValue(double newValue, Converter<?> signalConverter) {
		// The processor's current raw value is the fallback result. It is returned unchanged when
		// the converter is not a GenericConverterWrapper, when its signal is neither a
		// PacketSignal nor a CommsSignal, or when encoding throws DataEncodingException.
		ByteCollection newRaw = turboChargerDataBufferProcessor.getRawValue();
		@SuppressWarnings("rawtypes")
		Converter converter = signalConverter;
		if (converter != null && converter instanceof GenericConverterWrapper) {
			GenericConverterWrapper<Double> genericConverterWrapper = (GenericConverterWrapper<Double>) converter;
			com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal = converter.getSignal();
			CommsSignal commsSignal = null;
			// A PacketSignal is unwrapped to its source signal; the CommsSignal found only gates
			// the encoding, which the wrapper's codec does at the wrapper's byte size.
			if (signal instanceof PacketSignal) {
				commsSignal = ((PacketSignal) signal).getSourceSignal();
			} else if (signal instanceof CommsSignal) {
				commsSignal = (CommsSignal) signal;
			}
			try {
				if (null != commsSignal) {
					VehicleDomainDataTypeConverter<Double> codec = (VehicleDomainDataTypeConverter<Double>) genericConverterWrapper
							.getCodec();
					newRaw = codec.encode(newValue, (int) genericConverterWrapper.getByteSize());
				}
			} catch (DataEncodingException e) {
				LOG.error("encodeDoubleValue failed", e);
			}
		}
		return newRaw;
	}

	/**
	 * This method calculates the increment value
	 *
	 * @param floatVar
	 * @param isIncremented
	 * @param commandedValue
	 * @param originalVal
	 * @return newValue
	 */
	private double calculateIncrementedValue(FloatVariable floatVar, boolean isIncremented, int commandedValue, int originalVal) {
		// Uses integer arithmetic: an increment adds commandedValue to originalVal, and a
		// decrement returns commandedValue itself as the target. For example, rising from 5 by 1
		// gives 6, while a decrement target of 10 with rangeLow 20 is raised to 20 with a warning.
		int newValue = 0;
		if (commandedSignal != null) {
			if (isIncremented)
				newValue = commandedValue + originalVal;
			else
				newValue = commandedValue;

			if (newValue < rangeLow) {
				LOG.warn("{}: Value limited to {}", commandedSignal.getSignalId(), rangeLow);
				newValue = rangeLow;
			}
		}
		return newValue;
	}

	/**
	 * This method is used for enter commanded Mode in real Comms
	 * 
	 * @param signalList
	 * @return the last comms response code
	 */
	public int enterCommandedModeRealComms(List<Signal> signalList) {
		// Collects the signals released from runtime by IO control
		List<Signal> releasedRuntimeSignals = new ArrayList<>();
		// Handles only signals whose id contains VGTDC_CMD and whose spec equals the one picked
		// from CommsServicesReadPCM.isVw(), and only while the processor has current sample
		// values. Each such signal gets an optional single-bit enter command, then a full enter
		// command. It is recorded as commanded even if the command failed.
		String spec = "";

		for (Signal signal : signalList) {
			if (CommsServicesReadPCM.isVw()) {
				spec = VW_GGDS_SPEC;
			} else {
				spec = GGDS_SPEC;
			}
			if (signal.getSignalId().contains(VGTDC_CMD) && spec.equals(signal.getSpec())) {

				Map<String, VehicleCommsSample> sigCurrentValue = this.turboChargerDataBufferProcessor.getSignalCurrentValue();
				if (!sigCurrentValue.isEmpty()) {
					ByteCollection mask = new ByteCollection();
					// The default mask is kept only for the VW spec with a node address longer
					// than four decimal digits; every other case takes the mask from
					// getSignalMask.
					if (!spec.equalsIgnoreCase(VW_GGDS_SPEC) || (String.valueOf(signal.getNodeAddress()).length() <= 4)) {
						mask = getSignalMask(signal);
					}
					String parameter = getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
					ByteCollection currentValue = turboChargerDataBufferProcessor.getRawValue();
					if (parameter != null && !parameter.isEmpty()) {
						// The parameter needs at least four "~" fields, or get throws
						// IndexOutOfBoundsException. Field 1 is the hexadecimal DID name compared
						// with signal.getName(), field 2 is the bit position, and field 3 is the
						// bit value, where only 1 sets the bit. For fields "1A2", "3" and "1", a
						// signal named 418 (0x1A2) gets bit 3 set.
						List<String> addressID = Arrays.asList(parameter.split("~"));
						if (signal.getName() == Integer.parseInt(addressID.get(1), 16)) {
							int neededLsb = Integer.parseInt(addressID.get(2));
							SuperSignal superSignal = new SuperSignal(signal);
							int bitValue = Integer.parseInt(addressID.get(3));
							superSignal.setLsb(neededLsb);
							// The first send carries only the needed bit: a new value of the
							// current value's size with that bit written, and a mask with only
							// that bit set.
							ByteCollection newValue = new ByteCollection(currentValue.getSize());
							boolean setValue = bitValue == 1 ? true : false;
							newValue.setBit(neededLsb, setValue);
							superSignal.setValue(newValue);
							ByteCollection newMask = new ByteCollection(mask.getSize());
							newMask.setBit(neededLsb, true);
							superSignal.setMask(newMask);
							LOG.info("ENTER --> mask:" + mask.toString() + " newMask:" + newMask.toString());
							commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
							// Folding the bit into the full mask and value makes the following
							// full enter command carry it too.
							mask.setBit(neededLsb, true);
							currentValue.or(newValue);
						}
					}

					// The full enter command is sent for every qualifying signal, whether or not
					// the single-bit command ran or succeeded; its code overwrites
					// commsResponseCode.
					SuperSignal superSignal = new SuperSignal(signal);
					superSignal.setValue(currentValue);
					superSignal.setMask(mask);
					commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);

					if (commsResponseCode == 0) {
						LOG.trace("TurboChargerVaneMeasurementTest : Request I/O control... : {}", signal.toString());
					} else {
						// A nonzero code is recorded as a high-severity application error of
						// subtype SERVICE_2F_ERROR, and the loop still moves on to later signals.
						String logMsg = "TurboChargerVaneMeasurementTest : Failed I/O control enter for this signal: "
								+ signal.getTitle() + "Application State:" + ApplicationState.APP_ERROR + "Severity : "
								+ Severity.HIGH + " SubType : " + ApplicationStateSubtype.SERVICE_2F_ERROR;
						Exception e = new Exception(logMsg);
						createAuthorErrorLogSnapshot(turboChargerImpl.getApplication(), logMsg, e);
						storeApplicationError(turboChargerImpl.getApplication(), e, ApplicationState.APP_ERROR,
								Severity.HIGH, ApplicationStateSubtype.SERVICE_2F_ERROR);
					}

					commandsAndSignalInCommandedModeList.add(signal);
					commandedMdlItemMap.put(signal, true);
				}
			}
		}
		return commsResponseCode;
	}

	/**
	 * This Method is for short term adjustment
	 * 
	 * @param SuperSignal
	 * @param SuperDidController
	 * @return For the success return code will be 0, any other return code means
	 *         adjustment failed.
	 */
	private int performShortTermAdjustment(SuperSignal superSignal, SuperDidController superDid) {
		// Returns 0 and marks the signal control-enabled on success; otherwise returns the code
		// from the DID controller's getNrcOrError().getNegResCode().
		int returnCode = 0;
		boolean returnVal = superDid.shortTermAdjustment(superSignal);
		if (returnVal)
			superSignal.setControlEnabled(true);
		else
			returnCode = superDid.getNrcOrError().getNegResCode();
		return returnCode;
	}

	/**
	 * This method is used for short term adjustment
	 * 
	 * @param signal
	 * @param newValue
	 * @return
	 */
	public boolean shortTermAdjustment(Signal signal, ByteCollection newValue, boolean isIncrement) {
		// Looks up the cached module controller, its DID controller and the SuperSignal for the
		// signal id, and returns false if any is missing. The new raw value replaces the signal's
		// value before the adjustment. The first up-ramp and first down-ramp calls record the DID
		// controller's adjustment timestamp whether or not the adjustment succeeded; later calls
		// leave the timestamps alone until clearObjectsBeforeRetest.
		boolean returnVal = false;
		SuperModuleController superMod = getModuleController(signal.getNodeAddress());

		if (superMod != null) {
			SuperDidController superDid = superMod.getDidController(signal);
			if (superDid != null) {
				SuperSignal superSignal = superDid.getSignal(signal.getSignalId());
				if (superSignal != null) {
					superSignal.setValue(newValue);
					returnVal = superDid.shortTermAdjustment(superSignal);
					if (isIncrement && uptimeIoControlStartTime == 0L) {
						uptimeIoControlStartTime = superDid.getDidController().getShortTermAdjustmentTimestamp();
						LOG.info("Uptime IO Control Start time ::: {}", uptimeIoControlStartTime);
					} else if (!isIncrement && downtimeIoControlStartTime == 0L) {
						downtimeIoControlStartTime = superDid.getDidController().getShortTermAdjustmentTimestamp();
						LOG.info("Downtime IO Control Start time ::: {}", downtimeIoControlStartTime);
					}
					if (!returnVal) {
						if (superDid.getNrcOrError() != null)
							superDid.getNrcOrError();
					}
				}
			}
		}
		return returnVal;
	}

	// Method to send enter command

	public int sendEnterCommand(SuperSignal superSignal, List<Signal> releasedRuntimeSignals) {
		boolean returnVal = false;
		// Stays 100 when no controller is obtained or clearing the DID's signals, the session or
		// tester present fails; only the short-term adjustment's own result can give 0.
		int returnCode = 100;
		String logMsg = "";
		SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());
		if (null != superMod) {
			SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
			if (null != superDid) {
				// The signal is added even when clearing fails, but the rest of the sequence then
				// does not run.
				returnVal = superDid.clearDidSignals(); // To clear old signals
				superDid.addSignal(superSignal);
				if (returnVal) {
					releasedRuntimeSignals.addAll(superDid.getReleasedSignals());
					Module module = turboChargerImpl.getModuleBasedOnAddr(superSignal.getSignal().getNodeAddress());
					returnVal = superMod.enterDiagnosticSession();
					logMsg = "After enterDiagnosticSession " + returnVal;
					LOG.info(logMsg);
					createAuthorLogInfo(turboChargerImpl.getApplication(), logMsg);
					if (returnVal) {
						returnVal = testerPresent();
						logMsg = "After tester present " + returnVal;
						LOG.info(logMsg);
						createAuthorLogInfo(turboChargerImpl.getApplication(), logMsg);
						if (returnVal) {
							String mmlValueNoSecurity = getModuleParameter(module, DATALOGGER_NO_SECURITY);
							if (!(Boolean.parseBoolean(mmlValueNoSecurity))) {
								LOG.info("Ford Vehicle IO Control Security Flow");
								createAuthorLogInfo(turboChargerImpl.getApplication(),
										"Ford Vehicle IO Control Security Flow");
								returnVal = isSendSecurityAccess(superMod);
								createAuthorLogInfo(turboChargerImpl.getApplication(), logMsg);
								// When security access fails with a J2534 invalid channel error,
								// the cached module controller is dropped and rebuilt, and
								// security access is retried once. The DID controller is then
								// recreated from the rebuilt module, so the signal sits on the
								// rebuilt controllers.
								if (!returnVal && checkJ2534InvalidChannelIdError(superMod)) {
									moduleMapIOControl.remove(superSignal.getSignal().getNodeAddress());
									superMod = getModuleController(superSignal.getSignal().getNodeAddress());
									returnVal = isSendSecurityAccess(superMod);
									superMod.getDidControllerMap().remove(superSignal.getSignal().getName());
									superDid = superMod.getDidController(superSignal.getSignal());
									superDid.addSignal(superSignal);
								}
							}
							if (returnVal) {
								returnCode = performShortTermAdjustment(superSignal, superDid);
							} else {
								// Without security access, the code comes from the module
								// controller rather than the DID controller.
								returnCode = superMod.getNrcOrError().getNegResCode();
							}
						}
					} else {
						returnCode = 100;
					}
				}
			}
			createVHResultType(superSignal.getSignal().getSignalId(),
					returnCode == 0 ? superSignal.getCurrentValue().toString() : Integer.toString(returnCode),
					returnCode == 0 ? SuccessType.PASS : SuccessType.FAIL);
		}

		logMsg = "Return code after shortTermAdjustment for Signal " + superSignal.getSignal().getSignalId() + " is  "
				+ returnCode;
		LOG.info(logMsg);
		createAuthorLogInfo(turboChargerImpl.getApplication(), logMsg);
		if (!returnVal) {
			logMsg = "Return code : " + returnCode;
			LOG.info(logMsg);
			createAuthorLogInfo(turboChargerImpl.getApplication(), logMsg);
		}

		return returnCode;
	}

	/**
	 * 
	 * @param superMod
	 * @return boolean
	 */
	private boolean checkJ2534InvalidChannelIdError(SuperModuleController superMod) {

		// True only when the module's last error has a message containing "Invalid ChannelID"; a
		// result with only an NRC, or no error, gives false.
		if (superMod.getNrcOrError() != null && superMod.getNrcOrError().getError() != null) {
			String msg = superMod.getNrcOrError().getError().getMessage();
			return msg.contains("Invalid ChannelID");
		}
		return false;
	}

	/**
	 * 
	 * @param superMod
	 * @return boolean
	 */
	private boolean isSendSecurityAccess(SuperModuleController superMod) {
		// A null controller counts as a failure. Every failure, including the first attempt that
		// triggers the channel retry, stores a high-severity SECURITY application error and a log
		// snapshot.
		boolean returnValue = false;
		if (superMod != null) {
			returnValue = superMod.sendSecurityAccess();
		}
		if (!returnValue) {
			Exception ex = new SecurityException();
			Application app = turboChargerImpl.getApplication();
			LOG.error("Security Access Issue");
			storeApplicationError(app, ex, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SECURITY);
			createAuthorErrorLogSnapshot(app, app.getTitle() + ": Security issue has been found in application", ex);
		}
		return returnValue;
	}

	/**
	 * This method is used in the code before doing I/O Control
	 * 
	 * @return {@literal true} if able to send TesterPresent.
	 */
	public boolean testerPresent() {
		// True once startTesterPresent returns without FdtCommsException; a failure is logged and
		// a snapshot recorded, and nothing is rethrown.
		boolean returnVal = false;

		try {
			turboChargerImpl.startTesterPresent();
			returnVal = true;
		} catch (FdtCommsException e) {
			LOG.error("TurboChargerVaneMeasurementTest : testerPresent failed", e);
			createAuthorErrorLogSnapshot(turboChargerImpl.getApplication(),
					"TurboChargerVaneMeasurementTest : testerPresent failed", e);
		}

		return returnVal;
	}

	/**
	 * Create the virtual harness results array and add user defined signals to the
	 * result type array
	 */
	public void createVHResultType(String didName, String didType, SuccessType successType) {
		// didType receives the value text on success or the response code on failure, as passed by
		// sendEnterCommand; rows accumulate across calls.
		DidNameAndResultType result = new DidNameAndResultType();
		result.setDidName(didName);
		result.setDidValue(didType);
		result.setResult(successType);
		ioControlsResultsArray.add(result);
	}

	/**
	 * Get the ModuleController for this nodeAddr.
	 * 
	 * @param nodeAddr
	 * @return ModuleController to control this node address, or null if it
	 *         couldn't be obtained.
	 */
	public SuperModuleController getModuleController(int nodeAddr) {
		// Returns the cached controller for the address, or builds one from turboChargerImpl's
		// controller and caches it, flagged single-rate when the address is in the single-rate
		// set. A comms failure returns null without caching, so the next call tries again; with
		// turboChargerImpl null the result is null too.
		SuperModuleController superControlMod = null;
		if (moduleMapIOControl.containsKey(nodeAddr)) {
			superControlMod = moduleMapIOControl.get(nodeAddr);
		} else {
			if (turboChargerImpl != null)
				try {
					boolean singleRate = turboChargerImpl.getSingleRateNodeAdds().contains(nodeAddr);
					superControlMod = new SuperModuleController(nodeAddr,
							turboChargerImpl.getModuleController(nodeAddr), singleRate);
					LOG.info("getModuleController");
					createAuthorLogInfo(turboChargerImpl.getApplication(), "getModuleController");
					moduleMapIOControl.put(nodeAddr, superControlMod);
				} catch (FdtCommsException e) {
					LOG.debug(
							"Turbo Charger Vane Measurement Test : Couldn't obtain ModuleController({}) from TurboChargerVaneMeasurementTest : {}",
							nodeAddr, e);
					createAuthorErrorLogSnapshot(turboChargerImpl.getApplication(),
							"TurboChargerVaneMeasurementTest : Couldn't obtain ModuleController({}) from TurboChargerVaneMeasurementTest : {}",
							e);
					return null;
				}
		}
		return superControlMod;
	}

	/**
	 * Get the ByteCollection mask for the signal.
	 * 
	 * @param signal
	 * @return ByteCollection
	 */
	public ByteCollection getSignalMask(Signal signal) {
		ByteCollection mask = null;
		DidType signalMdxDidType = Common.getSignalMdxDidType(signal, turboChargerImpl.getApplication());
		// Only BITMAPPED and PACKETED DIDs get a real mask; every other DID type gets a zero-size
		// ByteCollection.
		if (signalMdxDidType == DidType.BITMAPPED || signalMdxDidType == DidType.PACKETED) {
			Module module = turboChargerImpl.getModuleBasedOnAddr(signal.getNodeAddress());
			String parameterValue = getModuleParameter(module, DATALOGGER_UNIQUE_PROPERTY_NAME);
			if (!parameterValue.isEmpty()) {
				// The module parameter value NO_MASKBITS, in any case, turns masking off with a
				// zero-size mask before any comms call.
				if ("NO_MASKBITS".equalsIgnoreCase(parameterValue)) {
					mask = new ByteCollection(0);
					return mask;
				}
			}
			try {
				// Non-VW specs ask the comms service to compute the mask; the VW spec gets a fixed
				// one-byte mask.
				if (!signal.getSpec().equalsIgnoreCase(VW_GGDS_SPEC)) {
					mask = turboChargerImpl.getCommsService().computeMask(signal);
				} else {
					mask = new ByteCollection(1);
				}
				// For BITMAPPED DIDs the mask bytes are reversed while the size is kept; for
				// example, bytes 01 02 03 become 03 02 01.
				if (signalMdxDidType == DidType.BITMAPPED) {
					byte[] bytes = mask.toArray();
					ArrayUtils.reverse(bytes);
					mask = new ByteCollection(bytes, mask.getSize());
				}
			} catch (FdtCommsException e) {
				// A failure to compute the mask returns null instead of a mask.
				LOG.trace("TurboCharger Variable Vane :Failed to compute the mask for signal: {} - {}",
						signal.getSignalId(), e);
				return null;
			}
		} else {
			mask = new ByteCollection(0);
		}
		return mask;
	}

	/**
	 * These start timestamps are recorded by shortTermAdjustment; 0 means no adjustment in that
	 * direction has run since construction or the last retest clear.
	 */
	public long getUptimeIoControlStartTime() {
		return uptimeIoControlStartTime;
	}

	public long getDowntimeIoControlStartTime() {
		return downtimeIoControlStartTime;
	}

	public int getMaxCommandValue() {
		return maxCommandValue;
	}

	public int getMinThresholdValue() {
		return minThresholdValue;
	}

	public int getMaxThresholdValue() {
		return maxThresholdValue;
	}

	public void clearObjectsBeforeRetest() {
		// The module cache is cleared so the next test builds fresh controllers. The result list
		// is kept and the start timestamps are reset.
		uptimeIoControlStartTime = 0L;
		downtimeIoControlStartTime = 0L;
		// commandedSignal and commsResponseCode also survive this reset.
		peakSignalValues.clear();
		commandedMdlItemMap.clear();
		commandsAndSignalInCommandedModeList.clear();
		moduleMapIOControl.clear();
	}

	/**
	 * clear the objects and set it to null.
	 */
	public void clearObjects() {
		// Afterwards the maps and list are null, so enterCommandedModeRealComms,
		// getModuleController and clearObjectsBeforeRetest would throw NullPointerException; the
		// instance should not be used for I/O control again. The timestamps and result rows are
		// left as they are.
		peakSignalValues.clear();
		peakSignalValues = null;
		commandedMdlItemMap.clear();
		commandedMdlItemMap = null;
		commandsAndSignalInCommandedModeList.clear();
		commandsAndSignalInCommandedModeList = null;
		moduleMapIOControl.clear();
		moduleMapIOControl = null;
	}

}
