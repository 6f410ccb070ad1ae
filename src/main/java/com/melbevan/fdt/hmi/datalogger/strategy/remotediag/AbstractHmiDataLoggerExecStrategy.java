package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

/**
 * Class of {@link AbstractHmiDataLoggerExecStrategy }.
 */
public class AbstractHmiDataLoggerExecStrategy {

    /**
     * Instantiates a new abstract hmi data logger exec strategy.
     */
    public AbstractHmiDataLoggerExecStrategy() {
     // Do nothing
    }

}
