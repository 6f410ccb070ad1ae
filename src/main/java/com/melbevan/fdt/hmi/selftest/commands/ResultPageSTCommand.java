package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway when the result page is shown.
 * <br>
 * This class is instantiated by Selftest Core service when the result page is shown.
 */
public class ResultPageSTCommand extends AbstractCommand<ResultPageSTCommandReceiver, Void, RuntimeException> {

    /**
     * This field holds the constructor's resultPageShown value and is passed to the receiver
     * unchanged.
     */
    private boolean resultPageShown;

    /**
     * Executed when result page is shown in Selftest GUI.
     *
     * @param resultPageShown The boolean value when true signifies result page is shown, false
     *                        otherwise.
     */
    public ResultPageSTCommand(boolean resultPageShown) {
        this.resultPageShown = resultPageShown;
    }

    @Override
    public Void execute(ResultPageSTCommandReceiver receiver) {
        // Both true and false are forwarded, so the receiver also learns when the page is not
        // shown.
        receiver.resultPageIsShown(this.resultPageShown);
        return null;
    }

}
