package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.datalogger.livedisplay.FeedbackConfigurationData;
import com.melbevan.otx.command.AbstractCommand;

/**
 * A command used to send all the live display feedback configuration data to a interested receiver. It can be used to
 * store the data to disk or to update a view of the live display
 */
public class FeedbackConfigDataCommand extends AbstractCommand<FeedbackConfigDataCommandReceiver, Void, RuntimeException>
{
    private FeedbackConfigurationData feedbackData = null;

    /**
     * Creates a new FeedbackConfigDataCommand with the specified data
     *
     * @param data FeedbackConfigurationData to be given to the receiver
     */
    public FeedbackConfigDataCommand(FeedbackConfigurationData data)
    {
        this.feedbackData = data;

    }

    @Override
    public Void execute(FeedbackConfigDataCommandReceiver receiver)
    {
        // The receiver's Void result is ignored. The data object is passed by reference, so a
        // receiver that stores or changes it shares it with this command.
        receiver.feedbackConfigData(feedbackData);
        return null;
    }
}
