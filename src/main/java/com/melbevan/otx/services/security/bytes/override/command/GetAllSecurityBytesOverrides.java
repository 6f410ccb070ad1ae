/*
 * Command that, when run against a SecurityService receiver, returns that receiver's full override
 * list and lets its SecurityServiceException pass through unchanged. It holds no state, so one
 * instance can be run again.
 */
package com.melbevan.otx.services.security.bytes.override.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.security.SecurityService;
import com.melbevan.otx.services.security.bytes.override.MdxSecurityBytesOverride;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import java.util.List;

/**
 * The security bytes overrides configured for the validation client.
 */
public class GetAllSecurityBytesOverrides
        extends AbstractCommand<SecurityService, List<MdxSecurityBytesOverride>, SecurityServiceException> {

    @Override
    public List<MdxSecurityBytesOverride> execute(SecurityService receiver) throws SecurityServiceException {
        return receiver.getAllSecurityBytesOverrides();
    }
}
