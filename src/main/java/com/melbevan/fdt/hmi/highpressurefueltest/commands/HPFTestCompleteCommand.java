package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.otx.command.AbstractCommand;

public class HPFTestCompleteCommand extends AbstractCommand<HPFTestCompleteCommandReceiver, Void,
        RuntimeException> {
    /**
     * Null until addResults is called; executing before that hands null to the receiver.
     */
    private HPFTestData rcTestData;

    /**
     * Adds the HPFT results to the command parameters.
     * 
     * @param results Output from the HPFT.
     */
    public void addResults(HPFTestData results) {
        this.rcTestData = results;
    }

    /**
     * Command execution
     * 
     * @param receiver Command receiver
     */
    @Override
    public Void execute(HPFTestCompleteCommandReceiver receiver) {
        // Passes the current reference, so a later addResults call changes what later executions
        // deliver.
        receiver.addResults(rcTestData);

        return null;
    }
}
