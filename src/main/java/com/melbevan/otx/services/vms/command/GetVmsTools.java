/*
 * A command whose execute asks the given VmsService for its tool list and returns it unchanged; it
 * holds no state of its own.
 */
package com.melbevan.otx.services.vms.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vms.VmsService;
import com.melbevan.otx.services.vms.model.VmsTool;
import java.util.List;

/**
 * The measurement tools installed on this PC.
 */
public class GetVmsTools extends AbstractCommand<VmsService, List<VmsTool>, RuntimeException> {

    @Override
    public List<VmsTool> execute(VmsService receiver) throws RuntimeException {
        return receiver.getVmsTools();
    }
}
