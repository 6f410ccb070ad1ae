package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.DiagCommandsStatusListener;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Watches the status of a batch of remote diagnostic commands, telling the listener.
 */
public class StartCommandsStatusMonitor extends AbstractCommand<ComplexToolService, Void, DiagCommandsException> {

    private final String batchId;

    private final int duration;

    private final int interval;

    private final DiagCommandsStatusListener listener;

    /**
     * @param duration milliseconds the monitor runs at most
     * @param interval milliseconds between two status reads
     */
    public StartCommandsStatusMonitor(String batchId, int duration, int interval, DiagCommandsStatusListener listener) {
        this.batchId = batchId;
        this.duration = duration;
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public Void execute(ComplexToolService receiver) throws DiagCommandsException {
        receiver.startCommandsStatusMonitor(batchId, duration, interval, listener);
        return null;
    }
}
