package com.melbevan.fdt.hmi.powerbalance.commands;

/**
 * The Interface PowerBalanceIOControlCommandReceiver.
 */
public interface PowerBalanceIOControlCommandReceiver
{


    /**
     * Start io control of the power balance tool.
     *
     * @param cannodeAddressInteger the cannode address integer
     * @param localIdentifierInteger the local identifier integer
     * @return true, if issuing an input output control of the powerbalance tool start was successful, false otherwise.
     */
    public boolean startIOControl(int cannodeAddressInteger, int localIdentifierInteger);

    /**
     * Stop io control of the power balance tool.
     *
     * @param cannodeAddressInteger the cannode address integer
     * @return true, if issuing an input output control of the powerbalance tool stop was successful, false otherwise.
     */
    public boolean stopIOControl(int cannodeAddressInteger);
}
