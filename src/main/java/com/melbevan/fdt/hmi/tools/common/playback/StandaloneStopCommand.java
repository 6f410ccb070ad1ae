/*
 * A command that, when invoked, tells its StandalonePlayCommandReceiver to close the view and
 * returns no value.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.otx.command.AbstractCommand;

public class StandaloneStopCommand extends AbstractCommand<StandalonePlayCommandReceiver, Void, Exception> {
    @Override
    public Void execute(StandalonePlayCommandReceiver receiver) throws Exception {
        receiver.closeDlAppView();
        return null;
    }
}
