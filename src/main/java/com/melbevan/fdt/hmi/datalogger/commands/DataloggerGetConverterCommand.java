package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * This is command is used for getting the converter with DataloggerTestmanager
 */
public class DataloggerGetConverterCommand extends AbstractCommand<DataloggerGetConverterCommandReceiver, Converter<?>, RuntimeException>
{
    private Signal signal = null;

    /**
     * This is constructor for DataloggerGetConverterCommand
     *
     * @param signal Signal
     */
    public DataloggerGetConverterCommand(Signal signal)
    {
        this.signal = signal;
    }

    @Override
    public Converter<?> execute(DataloggerGetConverterCommandReceiver commandReceiver)
    {
        // Returns whatever the receiver yields for the signal, null included; the command does no
        // lookup or checking itself.
        return commandReceiver.getConverter(signal);
    }
}
