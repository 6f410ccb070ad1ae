/*
 * Wraps a list of warranty dealer codes in a command that passes the whole list to
 * UserService.deleteWarrantyDealerCodes in one call.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import java.util.List;

/**
 * Removes warranty dealer codes from the current user's.
 */
public class DeleteWarrantyDealerCodes extends AbstractCommand<UserService, Void, UserServiceException> {

    /**
     * Holds the caller's list itself, not a copy, so changes made to it before execute runs reach
     * the service.
     */
    private final List<String> warrantyDealerCodes;

    public DeleteWarrantyDealerCodes(List<String> warrantyDealerCodes) {
        this.warrantyDealerCodes = warrantyDealerCodes;
    }

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        receiver.deleteWarrantyDealerCodes(warrantyDealerCodes);
        return null;
    }
}
