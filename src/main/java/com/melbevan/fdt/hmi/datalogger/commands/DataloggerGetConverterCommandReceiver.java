package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * This is receiver interface for command DataloggerGetConverterCommand
 */
public interface DataloggerGetConverterCommandReceiver
{
    /**
     * Implementer should fetch the converter
     *
     * @param signal Signal
     * @return Converter<?>
     */
    Converter<?> getConverter(Signal signal);
}
