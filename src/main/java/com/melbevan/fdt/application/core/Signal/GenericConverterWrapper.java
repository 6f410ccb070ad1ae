package com.melbevan.fdt.application.core.Signal;

import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

/**
 * The converter of a signal whose DID the vehicle domain defines: decodes the signal's subfield
 * into a number, a state or text, and holds the units converter the value is shown through.
 */
public class GenericConverterWrapper<T> implements Converter<T> {

    private final Subfield signalSubfield;
    private final UnitsConverter unitsConverter;
    private final GenericSignal signal;
    private final Class<T> dataType;
    private final VehicleDomainDataTypeConverter<T> codec;
    /** Codes the subfield's value alone, its bits moved to bit 0, as a probe reading gives it. */
    private final VehicleDomainDataTypeConverter<T> probeCodec;

    @SuppressWarnings("unchecked")
    public GenericConverterWrapper(final Subfield signalSubfield, final UnitsConverter unitsConverter,
            final GenericSignal signal) {
        this.signalSubfield = signalSubfield;
        this.unitsConverter = unitsConverter;
        this.signal = signal;
        switch (signalSubfield.getDataType()) {
            case ENUMERATED:
                dataType = (Class<T>) Integer.class;
                break;
            case BYTES:
            case ASCII:
                dataType = (Class<T>) String.class;
                break;
            default:
                dataType = (Class<T>) Double.class;
                break;
        }
        codec = new VehicleDomainDataTypeConverter<>(signalSubfield, dataType, unitsConverter);
        probeCodec = new VehicleDomainDataTypeConverter<>(new Subfield(signalSubfield.getName(), signalSubfield.getShortName(), 0,
                Math.abs(signalSubfield.getMsb() - signalSubfield.getLsb()), signalSubfield.getDataType(), signalSubfield.getConverter()),
                dataType, unitsConverter);
    }

    public Subfield getSignalSubfield() {
        return signalSubfield;
    }

    public UnitsConverter getUnitsConverter() {
        return unitsConverter;
    }

    /** @return the comms signal the value is read from */
    @Override
    public Signal getSignal() {
        return (Signal) signal;
    }

    /** @return the type values decode to: Double, Integer (states) or String */
    public Class<T> getDataType() {
        return dataType;
    }

    public Class<T> getTargetType() {
        return dataType;
    }

    public long getByteSize() {
        return codec.getByteSize();
    }

    public Codec<T> getCodec() {
        return codec;
    }

    /**
     * @return the converter of a trigger bound, in the unit the value is shown in, to the unit the
     *         measurement module reports the signal in
     * @throws DataDecodingException when the two units do not measure the same quantity
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public javax.measure.UnitConverter getVCMMTriggerRangeConverter(final MeasurementSignal measurementSignal)
            throws DataDecodingException {
        final javax.measure.Unit<?> shown = unitsConverter == null ? null : unitsConverter.getTargetUnit();
        if (shown == null) {
            return tec.units.ri.AbstractConverter.IDENTITY;
        }
        try {
            return ((javax.measure.Unit) shown).getConverterToAny(measurementSignal.getJavaUnit());
        } catch (javax.measure.IncommensurableException | javax.measure.UnconvertibleException e) {
            throw new DataDecodingException(e.getMessage(), e);
        }
    }

    /** Decodes the signal's value in a comms sample; a number in the unit of the units converter. */
    @Override
    public T decode(final DaqEvent event) throws DiagnosticServerException {
        if (event instanceof MeasurementSample) {
            // a probe reading is the raw value of the signal's subfield, already right-aligned
            final MeasurementSample sample = (MeasurementSample) event;
            return shown(probeCodec.decode(new ByteCollection(sample.getRawValue(sample.getSignals().get(0)), codec.getByteSize())));
        }
        if (!(event instanceof VehicleCommsSample)) {
            throw new DiagnosticServerException("No value of " + signalSubfield.getName() + " in " + event.getType());
        }
        return shown(codec.decode(((VehicleCommsSample) event).getRawValue(signal)));
    }

    /** @return a number converted to the unit it is shown in; states and text as they are */
    private T shown(final T value) {
        return value instanceof Double && unitsConverter != null
                ? dataType.cast(unitsConverter.convertToUserUnits((Double) value)) : value;
    }
}
