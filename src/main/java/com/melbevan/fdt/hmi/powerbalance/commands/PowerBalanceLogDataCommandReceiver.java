package com.melbevan.fdt.hmi.powerbalance.commands;

/**
 * PowerBalanceLogDataCommandReceiver
 * 
 *
 */
public interface PowerBalanceLogDataCommandReceiver
{
    /**
     * Log the power balance data.
     *
     * @return true, if data logging of the power balance data is started successfully, false otherwise.
     */
    public boolean logData();
    
}
