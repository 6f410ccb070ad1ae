/*
 * Command that logs and then asks the given RetestCommandReceiver to retest. It holds no state and
 * returns null.
 */
package com.melbevan.fdt.hmi.mode6.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {

    private static final transient Logger LOG = LoggerFactory.getLogger(RetestCommand.class);

    @Override
    public Void execute(RetestCommandReceiver restestCommandReceiver) {
        LOG.info("Inside RetestCommand");
        restestCommandReceiver.retest();
        return null;
    }
}
