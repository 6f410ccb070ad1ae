package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * A command used to send live display data to a interested receiver. This command has live data values.
 */
public class FeedbackLiveDataCommand extends AbstractCommand<FeedbackConfigDataCommandReceiver, Void, RuntimeException>
{
    private List<HmiSignal> hmiSignals;

    /**
     * Keeps the caller's list itself, so changes made to it before execute are what the receiver
     * gets.
     */
    public FeedbackLiveDataCommand(List<HmiSignal> hmiSigs)
    {
        hmiSignals = hmiSigs;

    }

    @Override
    public Void execute(FeedbackConfigDataCommandReceiver receiver)
    {
        receiver.feedbackLiveData(hmiSignals);
        return null;
    }
}
