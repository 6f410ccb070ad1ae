package com.melbevan.otx.server.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.server.OtxServer;

/**
 * Returns the port the local OTX server listens on.
 */
public class GetServerPort extends AbstractCommand<OtxServer, Integer, RuntimeException> {

    @Override
    public Integer execute(OtxServer receiver) {
        return receiver.getServerPort();
    }
}
