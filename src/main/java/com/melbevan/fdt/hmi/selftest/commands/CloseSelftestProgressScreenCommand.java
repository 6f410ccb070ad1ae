package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to close the progress screen.
 * <br>
 * This class is instantiated when Service Gateway is ready to close progress screen.
 */
public class CloseSelftestProgressScreenCommand extends AbstractCommand<CloseSelftestProgressScreenCommandReceiver, Void, RuntimeException> {


    /**
     * Executed to close progress screen.
     */
    @Override
    public Void execute(CloseSelftestProgressScreenCommandReceiver receiver) {
        // The command holds no fields, so this single receiver call is all it does.
        receiver.closeSelftestProgressScreen();
        return null;
    }

}
