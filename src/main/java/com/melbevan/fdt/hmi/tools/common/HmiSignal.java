/*
 * Wraps one MDL item as a displayable, optionally commandable signal. setConverter picks the app
 * variable from the converter: a float, a string, or a state variable whose states are keyed by
 * integer value. It also picks up the units converter that the user-unit conversions use. Incoming
 * raw bytes are decoded into that variable. For IO control, getModifiedRawValue computes the next
 * commanded value, stepping a float by a percentage of its range or through allowed values, or a
 * state through its sorted keys. It then encodes that value with the converter's codec and, for
 * write-only signals, decodes it back into the variable. Trigger settings are compared with the
 * stored ones and pushed into the app variable, with float limits converted to user units first.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumValue;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameter;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.mdx.ControlRange;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.Signal.VehicleDomainDataTypeConverter;
import com.melbevan.fdt.application.core.iocontrol.IOTypeSignal;
import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;
import com.melbevan.fdt.application.core.iocontrol.VwIOHelper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.translation.SignalConverterTranslator;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.service.UnitConverter;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a signal belonging to an HMI module.
 */
public class HmiSignal extends ApplicationSignal implements UnitConverter
{
    /**
     * Logger for this class.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(HmiSignal.class);

    /**
     * Module this signal is shown under; stays null until setHmiModule is called.
     */
    private HmiModule hmiModule = null;
    /**
     * Integer name of the MDL item, copied in the constructor; hashCode uses only this field, and
     * equals checks it together with node address, lsb, msb and item identity.
     */
    private int didNumber = 0;
    /**
     * Set in the constructor when the item is neither a read signal nor VCMM; when true,
     * getModifiedRawValue decodes each encoded command back into the variable.
     */
    private boolean isWriteOnly = false;
    /**
     * Empty means getDisplayType has not resolved it yet; the first call fills it from
     * DATALOGGER_DEFAULT_DISPLAY_TYPE or falls back to DIGITAL.
     */
    private String displayType = "";
    private XyPlotSeries.PlotType plotType = XyPlotSeries.PlotType.LINE;
    /**
     * Step size, as a percentage of the value range, used when DATALOGGER_IOC_INCREMENT_VALUE is
     * empty; for a range of 200 this gives a step of 20.
     */
    private static final double DEFAULT_INCREMENT_PERCENTAGE = 10.0;

    /**
     * Bounds for percentage stepping of float commands unless a single MDL2 control range
     * overrides them; initialised from the datalogger default parameters (100 and -100 when
     * absent).
     */
    private double displayRangeHigh;
    private double displayRangeLow;

    /**
     * Only the setters set these flags, and nothing in this class clears them, so they record
     * whether the range was ever set after construction.
     */
    private boolean modifiedRangeHigh = false;
    private boolean modifiedRangeLow = false;
    /**
     * The constructor creates this with the display range truncated to int and trigger type NONE,
     * so hasTriggerChanged always has settings to compare against.
     */
    private TriggerSettings triggerSettings;

    /**
     * Application used to resolve the user unit, build UnitsConverter instances and look up MDL2
     * numeric ranges.
     */
    private final Application application;
    /**
     * Last value returned by calculateModifiedFloatVariable; it is the starting point only in
     * allowed-values mode, and the MIN_OVERRIDE path neither reads nor updates it.
     */
    private Double lastCalculatedCommandedValue = null;

    /**
     * Signals to be used during recording.
     */
    private Trigger trigger;
    /**
     * Stored and returned as is; nothing else in this class reads it.
     */
    private Trigger reverseTrigger;
    /**
     * Starts at 0, not null; callers set it through setTriggerArmedTimestamp.
     */
    private Long triggerArmedTimestamp = 0L;

    /**
     * Units converter object for signal.
     */
    private UnitsConverter unitsConverter = null;
    /**
     * Plain flag held for callers; no logic in this class reads it.
     */
    private boolean ioControlFailureFlag = false;
    /**
     * Raw bytes of the last stepped state command, assigned in getModifiedRawValue; null until a
     * state variable has been stepped.
     */
    private ByteCollection latestValue = null;
    /**
     * Key of the last stepped state, starting at -1; state stepping moves from this key instead of
     * the variable's value when useLatestValue is true.
     */
    private Integer latestValueInt = -1;

    /**
     * Recomputed on every defined state step: true only when the variable's value differs from
     * latestValueInt and setLatestValueValid(true) has been called.
     */
    private boolean useLatestValue = false;
    private boolean isLatestValueValid = false;
    /**
     * Plain flag held for callers; no logic in this class reads it.
     */
    private boolean ioControlled = false;
    /**
     * Free-text description set by the user for a measurement signal; empty by default.
     */
    private String userDesc = "";

    /**
     * Parses numeric MDL parameters using the default locale's format, so decimal and grouping
     * separators depend on that locale.
     */
    protected NumberFormat nf = NumberFormat.getInstance();

    /**
     * Assigned from the popup call's result in showDataErrorPopup; while true, the missing-data
     * popup is skipped and encoding falls through to the wrapper byte size.
     */
    private boolean isDataIssuePopupShown = false;
    /**
     * Plain flag held for callers; no logic in this class reads it.
     */
    private boolean isCommandButtonInCommandMode = false;
    /**
     * Set only when a high resolution sample updates the signal, so it keeps the previous sample's
     * time across samples that do not carry this signal.
     */
    private double highResTimestampMicroSeconds;
    /** The signal whose selection brought this one in, and whose samples it is shown with. */
    private HmiSignal sampleApplicationSignal;
    /**
     * Set together with valueCacheSize through setValueCacheEnabled.
     */
    private boolean valueCacheEnabled;
    private int valueCacheSize;
    /**
     * Create an instance of HmiSignal from the given diagnostic signal.
     *
     * @param diagnosticSignal the diagnostic signal to create the vehicle signal from
     */
    public HmiSignal(final Signal diagnosticSignal, final Application application)
    {
        // Passes the signal up as its MDLItem so that both public and subclass construction share
        // the one initialisation path below.
        this((MDLItem) diagnosticSignal, application);
    }

    /**
     * Protected constructor for subtypes to construct instances from an MdlItem instance.
     *
     * @param mdlItem MdlItem instance
     * @param application MDX application
     */
    protected HmiSignal(final MDLItem mdlItem, final Application application)
    {
        // Fields such as mdlItem, signalId, selected and appVariable are assigned here without
        // being declared in this class, so they are inherited from ApplicationSignal.
        super(mdlItem);

        // Allows changing debug state via JVM parameter
        appSignalDebug = Boolean.parseBoolean(System.getProperty("hmi.signal.debug", "false"));

        // updateSignal(long, SignalId, ByteCollection) matches incoming data by equality against
        // this identifier of node address, name, signal id, lsb and msb.
        signalId = new SignalId(mdlItem.getNodeAddress(), mdlItem.getName(), mdlItem.getSignalId(), mdlItem.getLsb(),
                mdlItem.getMsb());

        selected = mdlItem.isPreSelected();
        // getName returns an int here, as convertIntToHex below shows; that int is the value
        // equals and hashCode use.
        didNumber = mdlItem.getName();

        this.application = application;

        // The default variable is a float named by the item's name in hex; setConverter later
        // replaces it according to the converter's target type.
        final FloatVariable floatVariable = new FloatVariable();
        floatVariable.setName(convertIntToHex(mdlItem.getName()));
        floatVariable.setDisplayRangeHigh(getDefaultDisplayRangeHigh());
        floatVariable.setPrecision(getDisplayPrecision());
        appVariable = floatVariable;

        // A signal that is neither readable nor VCMM cannot be read back, so write-only makes
        // command stepping trust the re-decoded encoded value instead.
        if (!Common.isReadSignal(mdlItem) && !mdlItem.isVcmm())
        {
            isWriteOnly = true;
        }

        displayRangeHigh = getDefaultDisplayRangeHigh();
        displayRangeLow = getDefaultDisplayRangeLow();
        // The int casts truncate toward zero, so a display range of 99.9 and -0.5 gives trigger
        // limits 99 and 0.
        triggerSettings = new TriggerSettings((int) displayRangeHigh, (int) displayRangeLow, RangeLimitsType.NONE,
                false, false, false);
    }

    /**
     * Get the application to which the signal belongs.
     *
     * @return application
     */
    public Application getApplication()
    {
        return application;
    }

    @Override
    public void setConverter(final CommsSignal myCommsSignal, final Converter<?> converter,
            final TreeMap<Integer, ConverterState> stateMap)
    {

        // String concatenation builds the message even when trace logging is off.
        LOG.trace("Setting converter ::" + converter);

        // Stores the converter before the app variable is chosen, because the encode and decode
        // helpers below fall back to the current raw value while it is null.
        this.converter = converter;

        // Set the value retrieved from the BUS
        this.myCommsSignal = myCommsSignal;

        // Order matters for a wrapper. The enumerated case first installs a StateVariable.
        // setAppVariableForGenericConverterWrapper then replaces it with a FloatVariable only for
        // a Double data type, and otherwise keeps it instead of switching to a StringVariable.
        if (converter instanceof GenericConverterWrapper)
        {
            final GenericConverterWrapper<?> genericConverterWrapper = (GenericConverterWrapper<?>) converter;

            // Falls back to the wrapper's own signal as the comms signal when the caller passed
            // none.
            if (myCommsSignal == null)
            {
                this.myCommsSignal = (CommsSignal) genericConverterWrapper.getSignal();
            }

            handleEnumeratedDidParameter(genericConverterWrapper);

            setAppVariableForGenericConverterWrapper(genericConverterWrapper);

            // The units converter is replaced only when the wrapper carries one;
            // updateCachedUserUnit then clears the cached literal so the new unit name is used.
            if (genericConverterWrapper.getUnitsConverter() != null)
            {
                this.unitsConverter = (genericConverterWrapper.getUnitsConverter());
                updateCachedUserUnit();
            }
        }
        else
        {
            // For a converter that is not a wrapper, the target type alone chooses the variable,
            // and stateMap supplies the states for the state case.
            final Class<?> clazz = converter.getTargetType();

            setAppVariable(stateMap, clazz);

        }
    }

    /**
     * Acts only when the wrapper has a signal subfield whose DID parameter is enumerated;
     * otherwise the current app variable is left as it is.
     */
    public void handleEnumeratedDidParameter(final GenericConverterWrapper<?> genericConverterWrapper)
    {
        if (genericConverterWrapper.getSignalSubfield() != null)
        {
            final DidParameter didParam = genericConverterWrapper.getSignalSubfield().getConverter();

            if (didParam instanceof EnumeratedDidParameter)
            {
                decodeEnumParameterAndSetStateVariable(didParam);
            }
        }
    }

    /**
     * Builds a state map keyed by each enum member's integer value and installs it as a fresh
     * StateVariable, replacing whatever variable was there; no name is set on it here.
     */
    public void decodeEnumParameterAndSetStateVariable(final DidParameter didParam)
    {
        StateVariable stateVariable = new StateVariable();
        final EnumeratedDidParameter enumParam = (EnumeratedDidParameter) didParam;
        final TreeMap<Integer, ConverterState> states = new TreeMap<>();

        // getConvertedValue may call enumParam.decode, so a missing decoder is first supplied from
        // the ServiceProcessor service.
        if (enumParam.getDecoder() == null)
        {
            final ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
            enumParam.setDecoder(service.getEnumDecoder());
        }

        for (EnumValue eVal : enumParam.getMembers())
        {
            String convVal;
            int val;
            String keyVal = eVal.getValue();

            // Any X, in either case, marks the value as hex. "0x1F" becomes "1F" and parses to 31,
            // and "12" parses as decimal 12. A value such as "1F" without an X throws
            // NumberFormatException out of this method.
            if (keyVal.toUpperCase(Locale.ENGLISH).contains("X"))
            {
                // The string is upper-cased before the replace so that both the "0x" and "0X"
                // prefixes are removed.
                keyVal = keyVal.toUpperCase(Locale.ENGLISH).replace("0X", "");
                val = Integer.parseInt(keyVal, 16);
            }
            else
            {
                val = Integer.parseInt(keyVal);
            }

            convVal = getConvertedValue(enumParam, val, eVal);

            // With no translation and no decoded text, the state shows its value in hex with at
            // least two digits, e.g. 5 gives "0x05" and 300 gives "0x12C".
            if (convVal == null)
            {
                convVal = String.format("0x%02X", val);
                LOG.warn("{} : {} - State description missing in MDL2!", getAcronym(), convVal);
            }

            // The same text serves as the translated, abbreviated and MDX state names.
            final ConverterState convState = new ConverterState();
            convState.setTranslatedText(convVal);
            convState.setAbbreviatedTranslation(convVal);
            convState.setMdxState(convVal);
            // The TreeMap keeps states ordered by value, which the floorKey and higherKey stepping
            // relies on; a repeated value overwrites the earlier member's state.
            states.put(val, convState);
        }
        stateVariable.setStates(states);
        appVariable = stateVariable;
    }

    /**
     * Prefers the translation of the member's description key. Otherwise it decodes the value's
     * minimal big-endian two's complement bytes, e.g. 5 becomes [0x05], 0 becomes [0x00], and 200
     * becomes [0x00, 0xC8] because a sign byte is added.
     */
    private String getConvertedValue(EnumeratedDidParameter enumParam, int val, EnumValue eVal)
    {
        String convVal;
        convVal = SignalConverterTranslator.getMessage(eVal.getDescriptionTranslationKey());
        convVal = convVal == null ? enumParam.decode(BigInteger.valueOf(val).toByteArray()) : convVal;
        return convVal;
    }


    /**
     * A Double data type always yields a fresh FloatVariable, even over a StateVariable. Any other
     * type yields a StringVariable unless a StateVariable is already installed. A null data type
     * leaves the variable unchanged.
     */
    public void setAppVariableForGenericConverterWrapper(final GenericConverterWrapper<?> genericConverterWrapper)
    {
        if (genericConverterWrapper.getDataType() != null)
        {
            if (genericConverterWrapper.getDataType().getName().equals(Double.class.getName()))
            {
                final FloatVariable floatVariable = new FloatVariable();
                floatVariable.setName(convertIntToHex(mdlItem.getName()));
                floatVariable.setDisplayRangeHigh(getDefaultDisplayRangeHigh());
                floatVariable.setPrecision(getDisplayPrecision());
                appVariable = floatVariable;
            }
            else if (!(appVariable instanceof StateVariable))
            {
                final StringVariable stringVariable = new StringVariable();
                stringVariable.setName(convertIntToHex(mdlItem.getName()));
                appVariable = stringVariable;
            }

        }
    }

    /**
     * The choice is made by class name: Double gives a float, String gives a string, and every
     * other type becomes a state variable backed by the given stateMap.
     */
    public void setAppVariable(final TreeMap<Integer, ConverterState> stateMap, final Class<?> clazz)
    {
        if (clazz.getName().equals("java.lang.Double"))
        {
            final FloatVariable floatVariable = new FloatVariable();
            floatVariable.setName(convertIntToHex(mdlItem.getName()));
            floatVariable.setDisplayRangeHigh(getDefaultDisplayRangeHigh());
            floatVariable.setPrecision(getDisplayPrecision());
            appVariable = floatVariable;
        }
        else if (clazz.getName().equals("java.lang.String"))
        {
            final StringVariable stringVariable = new StringVariable();
            stringVariable.setName(convertIntToHex(mdlItem.getName()));
            appVariable = stringVariable;
        }
        else
        {
            final StateVariable stateVariable = new StateVariable(stateMap);
            stateVariable.setName(convertIntToHex(mdlItem.getName()));
            appVariable = stateVariable;
        }
    }
    /**
     * Obtains the parameter name.
     *
     * @return a String with the parameter name.
     */
    public String getDescription()
    {
        // The title is looked up by the item's signal id, not by its acronym or name.
        final String id = mdlItem.getSignalId();
        return Translator.getSignalTitle(id);
    }

    /**
     * Get the acronym of the signal's module.
     *
     * @return acronym
     */
    public String getModuleAcronym()
    {
        return mdlItem.getModule().getAcronym();
    }

    /**
     * Get the HMI module to which this signal belongs.
     *
     * @return hmiModule
     */
    public HmiModule getHmiModule()
    {
        return hmiModule;
    }

    /**
     * Set the HMI module to which this signal belongs
     *
     * @param hmiModule module to which this signal belongs
     */
    public void setHmiModule(final HmiModule hmiModule)
    {
        this.hmiModule = hmiModule;
    }

    /**
     * Updates the signal
     *
     * @param timestampMicroSeconds time in micro seconds from device
     * @param signalId of the signal to update
     * @param rawValue bytecollection of raw value from device
     * @return true if signal is updated (i.e. it's the correct signal)
     */
    public boolean updateSignal(final long timestampMicroSeconds, final SignalId signalId, final ByteCollection rawValue)
    {
        // The return value reports only whether the identifier matched; a matching signal with
        // empty data, or with a variable that is not a float, returns true but leaves its value
        // and timestamp untouched.
        final boolean mySignal = this.signalId.equals(signalId);

        if (mySignal && rawValue != null && rawValue.getSize() > 0)
        {
            // Only the first array of the collection is converted.
            final byte[] ba = rawValue.getArray(0);

            if (ba.length > 0 && appVariable instanceof FloatVariable)
            {
                final FloatVariable floatVar = (FloatVariable) appVariable;
                floatVar.setValue(basicConvert(ba));

                // The timestamp moves only when a value was actually stored, so it always belongs
                // to the stored value.
                updateTimestamp(timestampMicroSeconds);
            }
        }

        return mySignal;
    }

    /**
     * Get max limit defined for this parameter
     *
     * @return maxValue
     */
    public double getDefaultDisplayRangeHigh()
    {
        // Falls back to 100 when the parameter is empty, and also when parsing fails, since the
        // failure is only logged and high keeps its default.
        double high = 100.0;
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DEFAULT_DISPLAY_RANGE_HIGH");

        if (!param.isEmpty())
        {
            try
            {
                high = nf.parse(param).doubleValue();
            }
            catch (final ParseException ex)
            {
                LOG.error("convertToUserUnits failed", ex);
            }
        }

        return high;
    }

    /**
     * Get min limit defined for this parameter
     *
     * @return minValue
     */
    public double getDefaultDisplayRangeLow()
    {
        // Same pattern as the high limit, with a default of -100 on an empty parameter or a parse
        // failure.
        double low = -100.0;
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DEFAULT_DISPLAY_RANGE_LOW");

        if (!param.isEmpty())
        {
            try
            {
                low = nf.parse(param).doubleValue();
            }
            catch (final ParseException ex)
            {
                LOG.error("convertToUserUnits failed", ex);
            }
        }

        return low;
    }

    /**
     * Gets the default hardware range for a VCMM signal. If the range is not defined, a datalogger default range
     * is assigned.
     *
     * @return hardware range.
     */
    public double getDefaultHardwareRange()
    {
        // Default of 500 when DATALOGGER_VCMM_HARDWARE_DEFAULT is empty or does not parse.
        double hwRange = 500.0;
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_VCMM_HARDWARE_DEFAULT");

        if (!param.isEmpty())
        {
            try
            {
                hwRange = nf.parse(param).doubleValue();
            }
            catch (final ParseException ex)
            {
                LOG.error("convertToUserUnits failed", ex);
            }
        }

        return hwRange;
    }

    /**
     * @return the name of the unit the user sees the signal's value in
     */
    public String getUserUnits()
    {
        return getUnits(getApplication());
    }

    /**
     * @return the name of the unit the user sees the signal's value in, for that application
     */
    public String getUserUnits(final Application application)
    {
        return getUnits(application);
    }

    /**
     * @return the translation key of the help text of the signal's or command's definition
     */
    public String getHelpTextID()
    {
        // A Signal item supplies its own help id. Otherwise the help id of the diagnostic command
        // is used when there is one, and null is returned when there is not.
        if (mdlItem instanceof Signal)
        {
            return ((Signal) mdlItem).getHelpTextId();
        }
        return isDiagnosticCommand() ? getDiagnosticCommand().getHelpTextId() : null;
    }

    /**
     * Takes the value of a measurement module signal from a sample with a picosecond time stamp.
     *
     * @return whether the sample carried the signal and its value was decoded
     */
    public boolean updateSignal(final HighResMeasurementSample sample,
            final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal)
    {
        // Delegates decoding to the inherited updateSignal, then records the high resolution time
        // only when that call accepted the sample.
        final boolean updated = updateSignal(sample.getMeasurementSample(), dataAqSignal);
        if (updated)
        {
            // Dividing picoseconds by 1e6 as a double keeps the fraction, e.g. 1,234,567,890 ps
            // gives 1234.56789 µs.
            highResTimestampMicroSeconds = sample.getTimestampPicoSeconds() / 1.0e6;
        }
        return updated;
    }

    /**
     * @return the time stamp, in microseconds with its fraction, of the last high resolution sample
     */
    public double getHighResTimestampMicroSeconds()
    {
        return highResTimestampMicroSeconds;
    }

    /**
     * @return whether the data acquisition signal is the one this signal's converter decodes
     */
    public boolean isMyVMMSignal(final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal)
    {
        // False whenever there is no converter or no signal; otherwise uses equals against the
        // signal the converter decodes.
        return converter != null && dataAqSignal != null && dataAqSignal.equals(converter.getSignal());
    }

    public void setSampleApplicationSignal(final HmiSignal sampleApplicationSignal)
    {
        this.sampleApplicationSignal = sampleApplicationSignal;
    }

    /**
     * Sets whether the signal keeps its latest values, and how many, as a playback reads them.
     */
    public void setValueCacheEnabled(final boolean enabled, final int size)
    {
        // Both values are stored together, so a disabled cache still keeps the size it was given.
        this.valueCacheEnabled = enabled;
        this.valueCacheSize = size;
    }

    /**
     * @return the literal of the unit the value is shown in, as the axis scales it
     */
    public String getLiteralFormatUnits()
    {
        // The units converter's user literal wins when present; without one the name comes from
        // the application's user units.
        return unitsConverter != null ? unitsConverter.getUserLiteralName() : getUserUnits();
    }

    /**
     * @return true when the signal has no units converter, so its values stay in their native units
     */
    public boolean useNativeUnits()
    {
        return unitsConverter == null;
    }

    /**
     * Clears the cached literal before asking the converter to refresh, so the next lookup
     * rebuilds the string; without a units converter nothing changes.
     */
    public void updateCachedUserUnit()
    {
        if (unitsConverter != null)
        {
            setCachedLiteralUnitsString(null);
            unitsConverter.updateCachedUserUnit();
        }
    }

    /**
     * Convert value to user Units
     *
     * @param value The MDL unit value to convert
     * @return The user unit value
     */
    public double convertValueMdxToUserUnits(final double value)
    {
        // Only float variables are converted; string and state values return unchanged. The units
        // converter is created on first use, so the call can work before setConverter has supplied
        // one.
        double result = value;

        if (appVariable instanceof FloatVariable)
        {
            if (unitsConverter == null)
            {
                unitsConverter = new UnitsConverter(mdlItem, application);
            }

            // The boolean selects the direction of the same converter method: true converts MDX to
            // user units, and convertValueUserToMdxUnits passes false.
            result = unitsConverter.convertValueMdxToUserUnits(value, true);
        }
        return result;
    }

    /**
     * Convert value to user Units
     *
     * @param value The MDL unit value to convert
     * @return The user unit value
     */
    public double convertValueMdxToUserUnitsInParamSelectScreen(final double value)
    {
        double result = value;

        if (appVariable instanceof FloatVariable)
        {
            // Check to ensure we have the correct units because the user can change it in the Application Configuration
            // Screen which should update the Parameter Select Screen.
            final Unit userUnit = Common.getUserUnit(mdlItem, application);

            // The converter is rebuilt when none exists or when its target unit is not the same
            // object as the user's current Java unit. The cached literal is then cleared so the
            // displayed unit name follows.
            if (unitsConverter == null || (userUnit != null && unitsConverter.getTargetUnit() != userUnit.getJavaUnit()))
            {
                unitsConverter = new UnitsConverter(mdlItem, application);
                setCachedLiteralUnitsString(null);
            }

            result = unitsConverter.convertValueMdxToUserUnits(value, true);
        }
        return result;
    }

    /**
     * Convert from user to MDL Units
     *
     * @param value The user unit value to convert
     * @return The MDL unit value
     */
    public double convertValueUserToMdxUnits(final double value)
    {
        // Mirror of convertValueMdxToUserUnits, with the direction flag false; non-float variables
        // return the value unchanged.
        double result = value;

        if (appVariable instanceof FloatVariable)
        {
            if (unitsConverter == null)
            {
                unitsConverter = new UnitsConverter(mdlItem, application);
            }

            result = unitsConverter.convertValueMdxToUserUnits(value, false);
        }
        return result;
    }

    public double getDisplayRangeHigh()
    {
        return displayRangeHigh;
    }

    public void setDisplayRangeHigh(final double displayRangeHigh)
    {
        // The modified flag is set even when the new value equals the old one.
        this.displayRangeHigh = displayRangeHigh;
        modifiedRangeHigh = true;
    }

    public boolean isModifiedRangeHigh()
    {
        return modifiedRangeHigh;
    }

    public double getDisplayRangeLow()
    {
        return displayRangeLow;
    }

    public void setDisplayRangeLow(final double displayRangeLow)
    {
        this.displayRangeLow = displayRangeLow;
        modifiedRangeLow = true;
    }

    public boolean isModifiedRangeLow()
    {
        return modifiedRangeLow;
    }

    public String getDisplayType()
    {
        // Resolved lazily and then cached, so a later change to the MDL parameter is not seen once
        // a type has been chosen or set.
        if (displayType == null || displayType.isEmpty())
        {
            final String defaultType = "DIGITAL";
            final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DEFAULT_DISPLAY_TYPE");
            displayType = param.isEmpty() ? defaultType : param;
        }

        return displayType;
    }

    /**
     * Splits the parameter on single spaces and sorts the codes before translation, so the order
     * follows the codes and not the labels. "XY BAR DIGITAL" sorts to BAR, DIGITAL, XY. A double
     * space leaves an empty entry, which sorts first.
     */
    public String[] getDisplayTypeSupported()
    {
        String supportedDisplayType = "DIGITAL";
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DISPLAY_TYPES_SUPPORTED");
        supportedDisplayType = param.isEmpty() ? supportedDisplayType : param;
        String[] supportedDisplayTypes = supportedDisplayType.split(" ");
        Arrays.sort(supportedDisplayTypes);

        // Arrays.asList returns a fixed-size view backed by the array, so set writes the
        // translated label straight into supportedDisplayTypes; indexOf replaces only the first
        // occurrence of each code.
        if (Arrays.asList(supportedDisplayTypes).contains("BAR"))
        {
            final int barGraphIndex = Arrays.asList(supportedDisplayTypes).indexOf("BAR");
            Arrays.asList(supportedDisplayTypes).set(barGraphIndex, Translator.getMessage("datalogger.settings.plots.plottype.bar"));
        }


        if (Arrays.asList(supportedDisplayTypes).contains("XY"))
        {
            final int xyplotIndex = Arrays.asList(supportedDisplayTypes).indexOf("XY");
            Arrays.asList(supportedDisplayTypes).set(xyplotIndex, Translator.getMessage("datalogger.settings.plots.plottype.xy"));
        }


        if (Arrays.asList(supportedDisplayTypes).contains("HISTO"))
        {
            final int histogramIndex = Arrays.asList(supportedDisplayTypes).indexOf("HISTO");
            Arrays.asList(supportedDisplayTypes).set(histogramIndex, Translator.getMessage("datalogger.settings.plots.plottype.histo"));
        }

        if (Arrays.asList(supportedDisplayTypes).contains("DIGITAL"))
        {
            final int digitalIndex = Arrays.asList(supportedDisplayTypes).indexOf("DIGITAL");
            Arrays.asList(supportedDisplayTypes).set(digitalIndex, Translator.getMessage("datalogger.settings.plots.plottype.digital"));
        }

        return supportedDisplayTypes;
    }

    public void setDisplayType(final String newType)
    {
        displayType = newType;
    }

    public XyPlotSeries.PlotType getPlotType()
    {
        return plotType;
    }

    public void setPlotType(final XyPlotSeries.PlotType plotType)
    {
        this.plotType = plotType;
    }

    /**
     * Defaults to two decimal places; a non-integer parameter throws NumberFormatException.
     */
    public int getDisplayPrecision()
    {
        final int defVal = 2;
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_DISPLAY_PRECISION");
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * IO control counts as enabled when the signal type parameter contains a '$', e.g.
     * "READWITH$2F_VW".
     */
    public boolean getIOControlEnabled()
    {
        CharSequence s = "$";
        final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_SIGNAL_TYPE");
        return param.contains(s);
    }

    public boolean isWriteOnly()
    {
        return isWriteOnly;
    }

    /**
     * Encodes the given value without modifying it, according to the type of the app variable.
     *
     * @param value the value to encode
     * @return the encoded byte collection, or an empty 4 byte collection if the variable type is unknown
     */
    public ByteCollection getUnmodifiedRawValue(final String value)
    {
        // Parsing throws NumberFormatException for non-numeric text. A state value is truncated
        // toward zero, so "2.9" encodes state 2. An unknown variable type gets an empty 4-byte
        // collection.
        final Double convertedValue = Double.parseDouble(value);
        ByteCollection result = new ByteCollection(4);

        if (appVariable instanceof FloatVariable)
        {
            return encodeDoubleValue(convertedValue);
        }
        else if (appVariable instanceof StateVariable)
        {
            return encodeStateValue((int) (double) convertedValue);
        }
        else
        {
            LOG.info("Could not determine appVariable type, returning 0 in byte collection.");
            return result;
        }

    }

    /**
     * Override control depends only on MIN_OVERRIDE being non-null and non-empty, yet
     * calculateFloatVariableFromMdl2 then parses MAX_OVERRIDE as well.
     */
    private boolean getOverrideControl() {
        return (CommonParamUtils.getSignalParameter(mdlItem, "MIN_OVERRIDE") != null
                && !CommonParamUtils.getSignalParameter(mdlItem, "MIN_OVERRIDE").equals(""));
    }

    /**
     * Get a modified, encoded ByteCollection from the current value and either its next value (if incremented == true) or
     * previous value (if incremented == false).
     * <p>
     * Note that since we need to be able to run the recorded script and get an exact match of the raw value, we have to
     * re-decode the value that was encoded below. That is, the value might have been changed by the
     * encode/decode functions, but the full cycle of encode/decode will recreate the exact value that the encode
     * function caused.
     * <p>
     * For example, calculateModifiedFloatVariable starts with 3.0 and increments it. Encoding 3.1 is encoded to some
     * byte array that we will call Z. That byte array is decoded to 3.11. Even though the original value was 3.1, we
     * need to re-decode it to retrieve 3.11 so that later, when we decrement it, we start from 3.11 and not the
     * original value 3.1.
     *
     * @param incremented if true return the next value otherwise the previous value
     * @param isCommand if true, the value will be set to IO initial value when no_read algorithm
     * @return modified ByteCollection
     */
    public ByteCollection getModifiedRawValue(final boolean incremented, final boolean isCommand)
    {
        // Starts from the current raw value, so an unsupported variable type returns it unchanged.
        ByteCollection newRawValue = getRawValue();
        final String acronym = getAcronym();

        if (appVariable instanceof FloatVariable)
        {
            LOG.info("{}: is a FloatVariable", acronym);
            final FloatVariable floatVar = (FloatVariable) appVariable;
            final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_ALGORITHM");
            // The NO_READ comparison ignores case. For a command in that mode the initial value is
            // sent instead of a step. An empty or unparsable DATALOGGER_IOC_INITIAL_VALUE makes
            // nf.parse throw, so 0.0 is sent.
            if (param.equalsIgnoreCase("NO_READ") && isCommand)
            {
                LOG.info("DATALOGGER_ALGORITHM is no read and command button is clicked");
                final String initValue = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_IOC_INITIAL_VALUE");
                double doubleInitValue = 0.0;

                try
                {
                    doubleInitValue = nf.parse(initValue).doubleValue();
                }
                catch (final ParseException ex)
                {
                    LOG.error("convertToUserUnits failed", ex);
                }

                newRawValue = encodeDoubleValue(doubleInitValue);
                LOG.info("{}: rawValue is {}, doubleInitValue is {}, newRawValue is {}", acronym, rawValue, doubleInitValue, newRawValue);
            }
            else
            {
                // Outside the NO_READ command case, the value is stepped from the variable and its
                // range.
                final double newValue = calculateModifiedFloatVariable(floatVar, incremented);

                newRawValue = encodeDoubleValue(newValue);
                LOG.info("{}: rawValue is {}, newValue is {}, newRawValue is {}", acronym, rawValue, newValue, newRawValue);
            }

            // Double check what the new raw value will decode to.
            if (newRawValue != null && isWriteOnly())
            {
                // Write-only signals never report a value back, so the variable takes what the
                // encoded bytes decode to, and the next step starts from that value; a null decode
                // leaves the variable unchanged.
                final Double redecodedNewValue = decodeDoubleValue(newRawValue);
                if (redecodedNewValue != null) {
                    floatVar.setValue(redecodedNewValue);
                    LOG.info("{}: After re-decode, redecodedNewValue = {}", acronym, redecodedNewValue);
                }
            }
        }
        else if (appVariable instanceof StateVariable)
        {
            LOG.info("{}: is a StateVariable", acronym);
            final StateVariable stateVar = (StateVariable) appVariable;
            final int newValue = calculateModifiedStateVariable(stateVar, incremented);

            newRawValue = encodeStateValue(newValue);
            // Only state commands record latestValue; float commands leave it as it was.
            latestValue = newRawValue;
            LOG.info("{}: rawValue is {}, newValue is {}, newRawValue is {}", acronym, rawValue, newValue, newRawValue);

            // Double check what the new raw value will decode to.
            if (newRawValue != null && isWriteOnly())
            {
                // Same re-decode rule as the float branch, so the state variable holds the key
                // that the encoded bytes represent.
                final Integer redecodedNewValue = decodeStateValue(newRawValue);
                if (redecodedNewValue != null) {
                    stateVar.setValue(redecodedNewValue);
                    LOG.info("{}: After re-decode, redecodedNewValue = {}", acronym, redecodedNewValue);
                }
            }
        }
        else
        {
            LOG.error("{}: Unsupported HMI variable type.", acronym);
        }

        return newRawValue;
    }

    /**
     * Jumps straight to a limit instead of stepping: incrementing returns MAX_OVERRIDE and
     * decrementing returns MIN_OVERRIDE, both parsed as int. With MIN 0 and MAX 255 a step up
     * gives 255, and either parameter that is not an integer throws NumberFormatException.
     */
    private double calculateFloatVariableFromMdl2(final boolean incremented) {
        final int rangeHigh = Integer.parseInt(CommonParamUtils.getSignalParameter(mdlItem, "MAX_OVERRIDE"));
        final int rangeLow = Integer.parseInt(CommonParamUtils.getSignalParameter(mdlItem, "MIN_OVERRIDE"));

        double newValue;
        if (incremented) {
            newValue = rangeHigh;
        }
        else {
            newValue = rangeLow;
        }

        return newValue;
    }

    /**
     * Calculate a modified FloatVariable from the variable's current value by incremented/decrementing its value by 10%
     * of its value range.
     * <p>
     * Value range is the difference between the max/min limit range or the max/min display range or allowed values
     * defined in MDL2
     * <p>
     * If current value is undefined, initialise to minimum value
     *
     * @param floatVar the floatVariable being updated.
     * @param incremented if true return the next value otherwise the previous value
     * @return modified FloatVariable
     */
    protected double calculateModifiedFloatVariable(final FloatVariable floatVar, final boolean incremented)
    {
        final String acronym = getAcronym();

        // The override path returns before lastCalculatedCommandedValue is updated.
        if (getOverrideControl()) {
            return calculateFloatVariableFromMdl2(incremented);
        }

        // The display range gives the default bounds and may be overridden by MDL2 control ranges
        // below.
        double rangeHigh = getDisplayRangeHigh();
        double rangeLow = getDisplayRangeLow();

        List<ControlRange> controlRanges = null;
        boolean specificAllowedValuesDefined = false;

        // Check if allowed values are defined in MDL2.
        final NumericRanges numericRanges = Common.getNumericRangesForDid(mdlItem, getApplication());
        if (numericRanges != null)
        {
            controlRanges = numericRanges.getControlRange();

            // Change range based on allowed values defined in MDL2!
            if (controlRanges != null && !controlRanges.isEmpty())
            {
                // A single control range replaces both bounds with its min and max control values.
                if (controlRanges.size() == 1)
                {
                    final ControlRange controlRange = controlRanges.get(0);
                    rangeHigh = controlRange.getMaxControlValue();
                    rangeLow = controlRange.getMinControlValue();
                }
                else
                {
                    // Odd-value, make it more like a state-value
                    specificAllowedValuesDefined = true;
                }
            }
        }

        // The range is used only by percentage stepping; the allowed-values mode ignores it.
        final double range = rangeHigh - rangeLow;
        double newValue;

        if (floatVar.isValueDefined())
        {
            double currentValue = floatVar.getValue();
            LOG.info("{}: Current value is defined {}", acronym, currentValue);

            // When user and MDX unit names differ, the variable's value is treated as being in
            // user units and converted back. Stepping bounds and encoding then work on MDX values.
            if (unitsConverter != null && !unitsConverter.getMdxUnit().getName().equals(unitsConverter.getUserUnitName()))
            {
                currentValue = convertValueUserToMdxUnits(currentValue);
            }

            if (specificAllowedValuesDefined)
            {
                // Step from the last calculated value, if any, rather than the current value.
                if (lastCalculatedCommandedValue != null)
                {
                    // In allowed-values mode, repeated steps continue from the last computed
                    // command even if the variable has not changed since.
                    currentValue = lastCalculatedCommandedValue;
                }

                // Just increment or decrement the value!
                newValue = currentValue;

                if (incremented)
                {
                    // Takes the first range, in list order, whose min is above the current value.
                    // With mins [0, 5, 10], current 5 gives 10, and current 12 finds nothing and
                    // stays 12.
                    for (ControlRange controlRange : controlRanges)
                    {
                        double nextValue = controlRange.getMinControlValue();
                        if (currentValue < nextValue)
                        {
                            newValue = nextValue;
                            break;
                        }
                    }
                }
                else
                {
                    // Walks the list backwards for the first min below the current value. With
                    // mins [0, 5, 10], current 5 gives 0, and current 0 stays 0.
                    for (int i = controlRanges.size() - 1; i >= 0; --i)
                    {
                        final double prevValue = controlRanges.get(i).getMinControlValue();
                        if (currentValue > prevValue)
                        {
                            newValue = prevValue;
                            break;
                        }
                    }
                }
            }
            else
            {
                // Range defined in MDL2
                String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_IOC_INCREMENT_VALUE");
                // The percentage is parsed with Double.parseDouble, independent of locale, unlike
                // the nf parses. With range 200 and the default 10%, the step is 20.
                double incrementPercentage = param.isEmpty() ? DEFAULT_INCREMENT_PERCENTAGE : Double.parseDouble(param);
                final double incrementValue = range * incrementPercentage / 100.0;

                LOG.info("{}: Increment percentage is {}%, increment value is {}", acronym, incrementPercentage, incrementValue);

                newValue = currentValue;
                if (incremented)
                {
                    newValue += incrementValue;
                }
                else
                {
                    newValue -= incrementValue;
                }

                // Do not allow the value to go beyond high limit (as defined above)
                if (newValue > rangeHigh)
                {
                    // High is clamped before low, so a current value of 90 stepped up by 20 gives
                    // 110, which is clamped to 100; if rangeLow exceeded rangeHigh, the low clamp
                    // would decide the result.
                    LOG.warn("{}: Value limited to {}", acronym, rangeHigh);
                    newValue = rangeHigh;
                }

                // Do not allow the value to go beyond low limit (as defined above)
                if (newValue < rangeLow)
                {
                    LOG.warn("{}: Value limited to {}", acronym, rangeLow);
                    newValue = rangeLow;
                }
            }
        }
        else
        {
            // Float variable undefined, initialise to minimum value
            LOG.info("{}: Current value is undefined", acronym);

            // An undefined value starts at the low bound. A non-empty initial value parameter
            // replaces it, but a parse failure keeps the low bound.
            newValue = rangeLow;
            // but take initial value parameter if defined
            String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_IOC_INITIAL_VALUE");
            if (!param.isEmpty())
            {
                try {
                    newValue = nf.parse(param).doubleValue();
                }
                catch (final ParseException ex)
                {
                    LOG.error("convertToUserUnits failed", ex);
                }
                LOG.info("{}: Using DATALOGGER_IOC_INITIAL_VALUE {}", acronym, newValue);
            }
        }

        // Recorded on every non-override path, including the first initialisation, so
        // allowed-values stepping starts from it next time.
        lastCalculatedCommandedValue = newValue;

        return newValue;
    }

    /**
     * For a defined value, stepping goes through getCalcualteModifyStateVarCheck. For an undefined
     * one it takes stateVar.getNext(), replaced by DATALOGGER_IOC_INITIAL_VALUE parsed as int when
     * present. latestValueInt is not updated on that path.
     */
    protected int calculateModifiedStateVariable(final StateVariable stateVar, final boolean incremented)
    {
        final String acronym = getAcronym();
        int newValue;

        if (stateVar.isValueDefined())
        {
            newValue = getCalcualteModifyStateVarCheck(stateVar, incremented, acronym);
        }
        else
        {
            // State variable is undefined, initialize to minimum value
            newValue = stateVar.getNext();

            // but take initial value parameter if defined
            final String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_IOC_INITIAL_VALUE");
            if (!param.isEmpty())
            {
                newValue = Integer.parseInt(param);
                LOG.info("{}: Using DATALOGGER_IOC_INITIAL_VALUE {}", acronym, newValue);
            }
        }

        return newValue;
    }

    /**
     * Chooses the step base first, then steps through getIncrementedCheck or a decrement. Both the
     * getPrevious and the floorKey branch record the result in latestValueInt.
     */
    private int getCalcualteModifyStateVarCheck(final StateVariable stateVar, final boolean incremented, final String acronym)
    {
        int newValue;
        final int currentValue = stateVar.getValue();
        LOG.info("{}: Current value is defined {}", acronym, currentValue);

        // Stepping follows the last commanded key only when the caller has marked it valid and the
        // variable shows a different value.
        if (currentValue != latestValueInt && isLatestValueValid)
        {
            useLatestValue = true;
        }

        else
        {
            useLatestValue = false;
        }

        if (incremented)
        {
            newValue = getIncrementedCheck(stateVar);
        }

        else
        {
            if (!useLatestValue)
            {
                newValue = stateVar.getPrevious();
                latestValueInt = newValue;
            }

            else
            {
                // floorKey(latest - 1) finds the greatest key strictly below the last one. With
                // keys {0, 1, 4} and latest 4 it gives 1; with latest 0 nothing is found and the
                // value stays 0.
                final Integer floorKey = stateVar.getStates().floorKey(latestValueInt - 1);
                newValue = floorKey != null ? floorKey : latestValueInt;
                latestValueInt = newValue;
            }
        }
        return newValue;
    }

    /**
     * higherKey finds the smallest key strictly above the last commanded one. With keys {0, 1, 4},
     * latest 1 gives 4, and latest 4 stays 4.
     */
    private int getIncrementedCheck(final StateVariable stateVar)
    {
        int newValue;

        if (!useLatestValue)
        {
            newValue = stateVar.getNext();
            latestValueInt = newValue;
        }

        else
        {
            final Integer highKey = stateVar.getStates().higherKey(latestValueInt);
            newValue = highKey != null ? highKey : latestValueInt;
            latestValueInt = newValue;
        }
        return newValue;
    }

    /**
     * Writes the low size bytes of value in big-endian order, e.g. 300 with size 2 gives [0x01,
     * 0x2C] and with size 1 gives [0x2C]; size 0 gives an empty array.
     */
    private ByteCollection constructByteArray(final int value, final int size)
    {
        final byte[] byteArray = new byte[size];

        if (size == 1)
        {
            byteArray[0] = (byte) (value);
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                final int shift = (size - 1 - i) * 8;
                byteArray[i] = (byte) (value >> shift);
            }
        }
        return new ByteCollection(byteArray, size);
    }

    /**
     * Returns the current raw value unless a wrapper converter with a comms signal (direct or the
     * packet's source) encodes the value. An encoding failure is logged, and the current raw value
     * is returned.
     */
    protected ByteCollection encodeDoubleValue(final double newValue)
    {
        ByteCollection newRaw = getRawValue();
        if (converter != null && converter instanceof GenericConverterWrapper<?>)
        {
            final GenericConverterWrapper<Double> genericConverterWrapper = (GenericConverterWrapper<Double>) converter;
            final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal = converter
                    .getSignal();
            CommsSignal commsSignal = null;

            if (signal instanceof PacketSignal)
            {
                commsSignal = ((PacketSignal) signal).getSourceSignal();
            }
            else if (signal instanceof CommsSignal)
            {
                commsSignal = (CommsSignal) signal;
            }

            try
            {
                if (commsSignal != null)
                {
                    final VehicleDomainDataTypeConverter<Double> codec = (VehicleDomainDataTypeConverter<Double>) genericConverterWrapper
                            .getCodec();

                    // Items whose spec contains VW_GGDS are encoded through the stored VW IO data
                    // instead of the wrapper's byte size.
                    if (!getMDLItem().getSpec().contains("VW_GGDS"))
                    {

                        if (getOverrideControl()){
                            LOG.info("Using mdl2 for output state control values.");
                            final int size = (int) genericConverterWrapper.getByteSize();
                            // The double is truncated toward zero before being packed, e.g. 12.7
                            // is sent as 12 and -3.9 as -3.
                            final int intValue = (int) newValue;

                            newRaw = constructByteArray(intValue, size);
                        } else {
                            newRaw = codec.encode(newValue, (int) genericConverterWrapper.getByteSize());
                        }
                    }
                    else
                    {
                        // This path can return null, which getModifiedRawValue passes on and which
                        // skips the re-decode.
                        newRaw = encodeWithVwIOData(newValue, genericConverterWrapper, codec);
                    }
                }
            }
            catch (final DataEncodingException e)
            {
                LOG.error("encodeDoubleValue failed", e);
            }
        }
        return newRaw;
    }

    /**
     * With stored IO data for this signal id, the value is encoded with the stored size minus one,
     * and only when it lies within the stored min and max; otherwise null is returned. A stored
     * size of "3" encodes into 2 bytes.
     */
    private ByteCollection encodeWithVwIOData(final double newValue, final GenericConverterWrapper<Double> genericConverterWrapper,
            final VehicleDomainDataTypeConverter<Double> codec) throws DataEncodingException {
        if (VwIOHelper.getStoredValues().get(getMDLItem().getSignalId()) != null)
        {
            final String size = ((IOTypeSignal) VwIOHelper.getStoredValues().get(getMDLItem().getSignalId())).getSize();
            // The stored limits are parsed as int, so a non-integer limit throws
            // NumberFormatException.
            final int minValue = Integer.parseInt(((IOTypeSignal) VwIOHelper.getStoredValues().get(getMDLItem().getSignalId())).getMinValue());
            final int maxValue = Integer.parseInt(((IOTypeSignal) VwIOHelper.getStoredValues().get(getMDLItem().getSignalId())).getMaxValue());

            if (size != null && minValue <= newValue && newValue <= maxValue)
            {
                return codec.encode(newValue, Integer.parseInt(size) - 1);
            }
        }
        else
        {
            // With no stored data, a READWITH$2F_VW signal shows the missing-data popup once and
            // returns null. After that, or for other signal types, it encodes with the wrapper's
            // byte size.
            final boolean isFlag = getMDLItem().getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equalsIgnoreCase("READWITH$2F_VW");
            if (isFlag && !isDataIssuePopupShown)
            {
                showDataErrorPopup();
            }
            else
            {
                return codec.encode(newValue, (int) genericConverterWrapper.getByteSize());
            }
        }
        return null;
    }

    private void showDataErrorPopup()
    {
        final String[] messages = { Translator.getMessage("data.missing"), Translator.getMessage("contact.support") };
        // The flag takes the inverse of the boolean returned by showPopup, and it decides whether
        // the popup is shown again on later encodes.
        isDataIssuePopupShown = !SimplePopupRunnable.showPopup(Translator.getMessage("dataLogger.busy"),
                messages, "fdt.ok", true);
    }

    /**
     * Returns null when there is no wrapper converter or no comms signal, or when decoding throws
     * DiagnosticServerException, which is logged.
     */
    protected Double decodeDoubleValue(final ByteCollection newRawValue)
    {
        Double decodedValue = null;
        if (converter instanceof GenericConverterWrapper<?>)
        {
            final GenericConverterWrapper<Double> genericConverterWrapper = (GenericConverterWrapper<Double>) converter;
            final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal = converter
                    .getSignal();
            CommsSignal commsSignal = null;

            if (signal instanceof PacketSignal)
            {
                commsSignal = ((PacketSignal) signal).getSourceSignal();
            }
            else if (signal instanceof CommsSignal)
            {
                commsSignal = (CommsSignal) signal;
            }

            try
            {
                if (commsSignal != null)
                {
                    final VehicleDomainDataTypeConverter<Double> codec = (VehicleDomainDataTypeConverter<Double>) genericConverterWrapper
                            .getCodec();
                    decodedValue = codec.decode(newRawValue);
                }
            }
            catch (final DiagnosticServerException e)
            {
                LOG.error("Unable to get codec for signal", e);
            }
        }
        return decodedValue;
    }

    /**
     * Mirrors encodeDoubleValue for integer states. The VW path with stored data encodes into the
     * stored size minus one without a range check. The popup branch and any caught failure leave
     * the current raw value.
     */
    protected ByteCollection encodeStateValue(final int newVal)
    {
        ByteCollection newRaw = getRawValue();
        if (converter != null && converter instanceof GenericConverterWrapper<?>)
        {
            final GenericConverterWrapper<Integer> genericConverterWrapper = (GenericConverterWrapper<Integer>) converter;
            final Codec<Integer> codecI = genericConverterWrapper.getCodec();
            if (codecI != null)
            {
                try
                {
                    if (!getMDLItem().getSpec().contains("VW_GGDS"))
                    {
                        newRaw = codecI.encode(newVal,
                                (int) genericConverterWrapper.getByteSize());
                    }
                    else if (VwIOHelper.getStoredValues().get(getMDLItem().getSignalId()) != null)
                    {
                        final String size = ((IOTypeSignal) VwIOHelper.getStoredValues().get(getMDLItem().getSignalId())).getSize();

                        if (size != null)
                        {
                            newRaw = codecI.encode(newVal, Integer.parseInt(size) - 1);
                        }
                    }
                    else if (getMDLItem().getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equalsIgnoreCase("READWITH$2F_VW")
                            && !isDataIssuePopupShown)
                    {
                        showDataErrorPopup();
                    }
                    else
                    {
                        newRaw = codecI.encode(newVal,
                                (int) genericConverterWrapper.getByteSize());
                    }
                }
                catch (final DataEncodingException | IndexOutOfBoundsException e)
                {
                    LOG.error("encodeStateValue failed", e);
                }
            }
            else
            {
                LOG.error("Signal converter contains no codec!");
            }
        }
        return newRaw;
    }

    /**
     * For float variables the limits and type are applied, and for state variables the selected
     * state is applied. Any other variable type is left untouched. The triggered state is reset
     * only when the settings differ from the stored ones, so re-applying the same settings keeps a
     * fired trigger.
     */
    public void setTriggerSettings(final double upperLimit, final double lowerLimit, final RangeLimitsType triggerType,
            final boolean autoCapture, final boolean beepFlag, final boolean isTransition, final int selectedState,
            final boolean stateNotEqualTo)
    {
        if (appVariable instanceof FloatVariable)
        {
            if (hasTriggerChanged(upperLimit, lowerLimit, triggerType, autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo))
            {
                triggerSettings = new TriggerSettings(upperLimit, lowerLimit, triggerType, autoCapture, beepFlag,
                        isTransition);

                appVariable.setTriggeredState(false);
            }
            // Runs even when nothing changed, so the float variable always reflects the stored
            // settings and the current units.
            setTriggerTypeFloat(isTransition);
        }
        else if (appVariable instanceof StateVariable)
        {
            if (hasTriggerChanged(upperLimit, lowerLimit, triggerType, autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo))
            {
                triggerSettings = new TriggerSettings(selectedState, stateNotEqualTo, autoCapture, beepFlag, isTransition);

                appVariable.setTriggeredState(false);
            }

            final StateVariable stateVar = (StateVariable) appVariable;

            Set<Integer> triggerStates = null;
            // A selected state of -1 leaves the trigger set null, and settingTriggerStateVariable
            // then disables monitoring.
            if (selectedState > -1)
            {
                triggerStates = getTriggerStateCheck(selectedState, stateNotEqualTo, stateVar);
            }
            settingTriggerStateVariable(isTransition, selectedState, stateVar, triggerStates);
        }
    }

    /**
     * selectedState is a position in the sorted keys, not a key. With keys {0, 3, 7}, selection 1
     * gives {3}, and with stateNotEqualTo it gives {0, 7}. An out-of-range selection with
     * stateNotEqualTo selects every key.
     */
    private Set<Integer> getTriggerStateCheck(final int selectedState, final boolean stateNotEqualTo,
            final StateVariable stateVar)
    {
        Set<Integer> triggerStates;
        triggerStates = new HashSet<>();
        final TreeMap<Integer, ConverterState> states = stateVar.getStates();

        final Integer[] keys = states.keySet().toArray(new Integer[states.size()]);

        for (int i = 0; i < keys.length; ++i)
        {
            // Flip keys based on stateNotEqualTo setting
            if ((i == selectedState && !stateNotEqualTo) || (i != selectedState && stateNotEqualTo))
            {
                triggerStates.add(keys[i]);
            }
        }
        return triggerStates;
    }

    private void settingTriggerStateVariable(final boolean isTransition, final int selectedState,
            final StateVariable stateVar, final Set<Integer> triggerStates)
    {
        stateVar.setTriggerStates(triggerStates);
        stateVar.setTransitionFlag(isTransition);
        // Monitoring is on exactly when a state position is selected, so -1 turns it off.
        stateVar.setTriggerMonitoringEnabled(selectedState >= 0);
    }

    /**
     * Pushes the stored type, limits and transition flag into the float variable, whose trigger
     * compares in user units, so the MDX limits are converted first; monitoring is off for type
     * NONE.
     */
    private void setTriggerTypeFloat(final boolean isTransition)
    {
        final FloatVariable floatVar = (FloatVariable) appVariable;
        floatVar.setRangeType(triggerSettings.getTriggerType());

        // Float variable (data logger) handles units internally for trigger, so
        // must set the limits and their units.
        floatVar.setUpperRangeLimit(convertValueMdxToUserUnits(triggerSettings.getUpperLimit()));
        floatVar.setLowerRangeLimit(convertValueMdxToUserUnits(triggerSettings.getLowerLimit()));
        floatVar.setTriggerMonitoringEnabled(triggerSettings.getTriggerType() != RangeLimitsType.NONE);
        floatVar.setTransitionFlag(isTransition);
    }

    /**
     * Reports a change when no settings are stored yet or any field differs. Double.compare treats
     * two NaN values as equal and 0.0 and -0.0 as different, and the state fields are compared for
     * float variables too.
     */
    private boolean hasTriggerChanged(final double upperLimit, final double lowerLimit,
            final RangeLimitsType triggerType, final boolean autoCapture, final boolean beepFlag, final boolean isTransition,
            final int selectedState, final boolean stateNotEqualTo)
    {
        // Check trigger settings have changed and reflect on screen
        boolean newTrigger = true;
        if (triggerSettings != null && (Double.compare(triggerSettings.getUpperLimit(), upperLimit) == 0) && (Double.compare
                (triggerSettings.getLowerLimit(), lowerLimit) == 0) && triggerSettings.getTriggerType() == triggerType
                && triggerSettings.getAutoCapture() == autoCapture && triggerSettings.getBeepFlag() == beepFlag
                && triggerSettings.getTransitionFlag() == isTransition && triggerSettings.getSelectedState() == selectedState
                && triggerSettings.isStateNotEqualTo() == stateNotEqualTo)
        {
            newTrigger = false;
        }
        return newTrigger;
    }

    public TriggerSettings getTriggerSettings()
    {
        return triggerSettings;
    }

    /**
     * Returns null when there is no wrapper converter, when it has no codec, or when decoding
     * fails.
     */
    protected Integer decodeStateValue(final ByteCollection newRawValue)
    {
        Integer decodedValue = null;
        if (converter != null && converter instanceof GenericConverterWrapper<?>)
        {
            final GenericConverterWrapper<Integer> genericConverterWrapper = (GenericConverterWrapper<Integer>) converter;
            final Codec<Integer> codecI = genericConverterWrapper.getCodec();
            if (codecI != null)
            {
                try
                {
                    decodedValue = codecI.decode(newRawValue);
                }
                catch (final DataDecodingException e)
                {
                    LOG.error("decodeStateValue failed", e);
                }
            }
            else
            {
                LOG.error("Signal converter contains no codec!");
            }
        }
        return decodedValue;
    }

    /**
     * Non-command step, so the NO_READ initial-value branch of getModifiedRawValue never applies
     * here.
     */
    public ByteCollection getIncrementedRawValue()
    {
        return getModifiedRawValue(true, false);
    }

    public ByteCollection getDecrementedRawValue()
    {
        return getModifiedRawValue(false, false);
    }

    @Override
    public int hashCode()
    {
        // Uses only didNumber, so signals that are equal under equals always share a hash, e.g.
        // didNumber 5 gives 31 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + didNumber;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final HmiSignal other = (HmiSignal) obj;
        // Equal only for the same class, node address, didNumber, lsb and msb, and the very same
        // MDL item instance, compared by reference.
        if ((this.getNodeAddress() == other.getNodeAddress()) && (this.didNumber == other.didNumber) && (this.getLsb() == other
                .getLsb()) && (this.getMsb() == other.getMsb()) && (this.getMDLItem() == other.getMDLItem()))
        {
            return true;
        }
        return false;
    }

    public Trigger getTrigger()
    {
        return trigger;
    }

    public void setTrigger(final Trigger trigger)
    {
        this.trigger = trigger;
    }

    public Trigger getReverseTrigger()
    {
        return reverseTrigger;
    }

    public void setReverseTrigger(final Trigger trigger)
    {
        this.reverseTrigger = trigger;
    }

    public Long getTriggerArmedTimestamp()
    {
        return triggerArmedTimestamp;
    }

    public void setTriggerArmedTimestamp(final Long triggerArmedTimestamp)
    {
        this.triggerArmedTimestamp = triggerArmedTimestamp;
    }

    public boolean isIoControlFailureFlag()
    {
        return ioControlFailureFlag;
    }

    public void setIoControlFailureFlag(final boolean ioControlFailureFlag)
    {
        this.ioControlFailureFlag = ioControlFailureFlag;
    }

    /**
     * Last encoded state command, or null before any state variable has been stepped.
     */
    public ByteCollection getLatestValue()
    {
        return latestValue;
    }

    /**
     * Together with latestValueInt, this decides whether state stepping continues from the last
     * commanded key.
     */
    public void setLatestValueValid(final boolean valid)
    {
        isLatestValueValid = valid;
    }

    public void resetTriggerSettings()
    {
        // Selected state -1 and type NONE switch off both state and float trigger monitoring
        // through setTriggerSettings.
        setTriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false, -1, false);
    }

    public boolean isIoControlled()
    {
        return ioControlled;
    }

    public void setIoControlled(final boolean ioControlled)
    {
        this.ioControlled = ioControlled;
    }

    /**
     * Seeds the key that state stepping starts from when useLatestValue becomes true.
     */
    public void setLatestValueInt(final int value)
    {
        this.latestValueInt = value;
    }

    public void setMeasurementSignalUserDescription(final String desc)
    {
        userDesc = desc;
    }

    public String getMeasurementSignalUserDescription()
    {
        return userDesc;
    }

    public UnitsConverter getUnitsConverter()
    {
        return unitsConverter;
    }

    public boolean isCommandButtonInCommandMode() {
        return isCommandButtonInCommandMode;
    }

    public void setCommandButtonInCommandMode(boolean commandButtonInCommandMode) {
        isCommandButtonInCommandMode = commandButtonInCommandMode;
    }
}
