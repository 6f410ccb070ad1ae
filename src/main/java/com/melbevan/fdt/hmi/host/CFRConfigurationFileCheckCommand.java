/*
 * A command that carries the user's selection and, when executed, passes it to the receiver and
 * returns the receiver's boolean answer.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.otx.command.AbstractCommand;

public class CFRConfigurationFileCheckCommand extends AbstractCommand<CFRConfigurationFileCheckCommandReceiver, Boolean, RuntimeException> {
    private String userSelection;

    public CFRConfigurationFileCheckCommand(String userSelection) {
        super();
        this.userSelection = userSelection;
    }

    @Override
    public Boolean execute(CFRConfigurationFileCheckCommandReceiver receiver) throws RuntimeException {
        return receiver.cfrRecordingFileSlectedConfiguration(userSelection);
    }

}
