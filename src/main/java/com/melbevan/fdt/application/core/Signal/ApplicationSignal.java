package com.melbevan.fdt.application.core.Signal;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A signal of the vehicle's definition as a tool shows it: the definition item, the variable its
 * value is shown in, its converter and its latest raw value and time.
 */
public class ApplicationSignal {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationSignal.class);

    protected MDLItem mdlItem;
    protected SignalId signalId;
    protected Variable appVariable;
    protected Converter<?> converter;
    protected CommsSignal myCommsSignal;
    protected ByteCollection rawValue;
    protected boolean selected;
    protected boolean appSignalDebug;
    protected long timestampMicroSeconds;
    private String cachedLiteralUnitsString;
    private Set<ApplicationSignal> associatedApplicationSignals = new HashSet<>();

    public ApplicationSignal(final MDLItem mdlItem) {
        this.mdlItem = mdlItem;
        this.signalId = new SignalId(mdlItem.getNodeAddress(), mdlItem.getName(), mdlItem.getSignalId(),
                mdlItem.getLsb(), mdlItem.getMsb());
    }

    /** @return the DID number as four upper-case hex digits, as variables are named */
    public static String convertIntToHex(final int value) {
        return String.format(Locale.ENGLISH, "%04X", value);
    }

    public MDLItem getMDLItem() {
        return mdlItem;
    }

    /** @return the item as a signal, or null when it is a command */
    public Signal getDiagnosticSignal() {
        return mdlItem instanceof Signal ? (Signal) mdlItem : null;
    }

    /** @return the item as a command, or null when it is a signal */
    public Command getDiagnosticCommand() {
        return mdlItem instanceof Command ? (Command) mdlItem : null;
    }

    public boolean isDiagnosticCommand() {
        return mdlItem instanceof Command;
    }

    public String getAcronym() {
        return mdlItem.getAcronym();
    }

    /** @return the DID number, as the MDL item names it */
    public int getName() {
        return mdlItem.getName();
    }

    public int getDidNumber() {
        return mdlItem.getName();
    }

    /** @return the DID number as four upper-case hex digits, for the logs */
    public String getDID() {
        return convertIntToHex(getDidNumber());
    }

    public int getNodeAddress() {
        return mdlItem.getNodeAddress();
    }

    /** The identity of the signal: module address, DID, id and bit range. */
    public SignalId getSignalId() {
        return signalId;
    }

    public void setSignalId(final SignalId signalId) {
        this.signalId = signalId;
    }

    /** The id of the signal in its module's definition, such as "RPM". */
    public String getSignalID() {
        return mdlItem.getSignalId();
    }

    public int getLsb() {
        return mdlItem.getLsb();
    }

    public int getMsb() {
        return mdlItem.getMsb();
    }

    public Variable getAppVariable() {
        return appVariable;
    }

    public void setAppVariable(final Variable appVariable) {
        this.appVariable = appVariable;
    }

    /** Keeps the converter, and the comms signal it reads from, that give the signal's value. */
    public void setConverter(final CommsSignal commsSignal, final Converter<?> newConverter,
            final TreeMap<Integer, ConverterState> stateMap) {
        this.myCommsSignal = commsSignal;
        this.converter = newConverter;
    }

    /** Keeps the converter that gives the signal's value. */
    public void setConverter(final Converter<?> newConverter) {
        this.converter = newConverter;
    }

    /** @return true when the item names the bits of the DID it covers */
    public boolean isSubfieldDefined() {
        return mdlItem.getLsb() != -1 && mdlItem.getMsb() != -1;
    }

    /**
     * Takes the value of a sample's signal when it is of this signal's module, DID and bits: the
     * comms signal this signal reads from, whether the session or a recording played back carries
     * it (its class may differ from the converter's signal).
     *
     * @return whether the sample's signal was this signal's
     */
    public boolean updateSignal(final VehicleCommsSample sample,
            final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal) {
        final CommsSignal source = sameBits(dataAqSignal);
        if (source == null) {
            return false;
        }
        final ByteCollection raw = sample.getRawValue(source);
        if (raw == null) {
            return false;
        }
        updateSignalInternalFromRaw(sample, raw);
        return true;
    }

    /** @return the signal when it is a comms signal of this signal's module, DID and bits, else null */
    public CommsSignal sameBits(final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal) {
        if (!(dataAqSignal instanceof CommsSignal)) {
            return null;
        }
        final CommsSignal comms = (CommsSignal) dataAqSignal;
        return comms.getNodeId() == getNodeAddress() && comms.getDid().getNumber() == getDidNumber()
            && comms.getSubField().getLeastSigBit() == getLsb() && comms.getSubField().getMostSigBit() == getMsb()
            ? comms : null;
    }

    /**
     * Takes the signal's raw value from a comms sample and shows it, decoded by the signal's
     * converter, in its variable.
     */
    protected void updateSignalInternalFromRaw(final VehicleCommsSample sample, final ByteCollection raw) {
        this.rawValue = raw;
        this.timestampMicroSeconds = sample.getTimestamp();
        if (converter != null) {
            showDecodedValue(sample);
        }
    }

    /**
     * Takes the value of a measurement module signal from a sample that carries it, decoded by the
     * signal's converter.
     *
     * @return whether the sample carried the signal and its value was decoded
     */
    public boolean updateSignal(final MeasurementSample sample,
            final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal) {
        if (converter == null || !sample.getSignals().contains(dataAqSignal)) {
            return false;
        }
        this.timestampMicroSeconds = sample.getTimestamp();
        return showDecodedValue(sample);
    }

    /** Shows the sample's value, decoded by the signal's converter, in the signal's variable. */
    private boolean showDecodedValue(final DaqEvent sample) {
        try {
            final Object value = converter.decode(sample);
            if (appVariable instanceof FloatVariable && value instanceof Number) {
                ((FloatVariable) appVariable).setValue(((Number) value).doubleValue());
            } else if (appVariable instanceof StateVariable && value instanceof Number) {
                ((StateVariable) appVariable).setValue(((Number) value).intValue());
            } else if (appVariable instanceof StringVariable && value != null) {
                ((StringVariable) appVariable).setValue(value.toString());
            }
            return value != null;
        } catch (DiagnosticServerException e) {
            LOG.debug("{} not decoded", getSignalId(), e);
            return false;
        }
    }

    /** @return the signal's converter, raw so that its callers choose the value type they decode to */
    @SuppressWarnings("rawtypes")
    public Converter getConveter() {
        return converter;
    }

    public CommsSignal getMyCommsSignal() {
        return myCommsSignal;
    }

    public ByteCollection getRawValue() {
        return rawValue;
    }

    public void setRawValue(final ByteCollection rawValue) {
        this.rawValue = rawValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public long getTimestampMicroSeconds() {
        return timestampMicroSeconds;
    }

    public void updateTimestamp(final long microSeconds) {
        this.timestampMicroSeconds = microSeconds;
    }

    /**
     * @return the units text shown with the value, as cached after the last unit change; before
     *         one, the unit the MDX gives the comms signal's bits, which its converter decodes to
     *         (" " when it gives none)
     */
    public String getUnits() {
        if (cachedLiteralUnitsString == null && myCommsSignal != null) {
            final DataDefinition definition =
                    myCommsSignal.getSubField().getDataDefinition().get(0);
            return definition.getNumericParameters() != null && definition.getNumericParameters().getUnits() != null
                    ? definition.getNumericParameters().getUnits().getLiteral() : " ";
        }
        return cachedLiteralUnitsString;
    }

    /** @return the name of the unit the user sees the value in, worked out once and cached */
    public String getUnits(final Application application) {
        if (cachedLiteralUnitsString == null) {
            cachedLiteralUnitsString = new UnitsConverter(mdlItem, application).getUserUnitName();
        }
        return cachedLiteralUnitsString;
    }

    public void setCachedLiteralUnitsString(final String units) {
        this.cachedLiteralUnitsString = units;
    }

    public Set<ApplicationSignal> getAssociatedApplicationSignals() {
        return associatedApplicationSignals;
    }

    public void setAssociatedApplicationSignals(final Set<ApplicationSignal> signals) {
        this.associatedApplicationSignals = signals;
    }

    /** @return the bytes read as one unsigned big-endian number */
    public double basicConvert(final byte[] bytes) {
        double value = 0;
        for (final byte b : bytes) {
            value = value * 256 + (b & 0xFF);
        }
        return value;
    }

    @Override
    public int hashCode() {
        return signalId == null ? System.identityHashCode(this) : signalId.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || signalId == null) {
            return false;
        }
        return signalId.equals(((ApplicationSignal) obj).signalId);
    }
}
