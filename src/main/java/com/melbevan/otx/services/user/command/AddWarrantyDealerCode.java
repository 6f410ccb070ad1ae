/*
 * Wraps one warranty dealer code in a command that, when run against a UserService, hands it to
 * addWarrantyDealerCode and returns no value.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;

/**
 * Adds a warranty dealer code to the current user's.
 */
public class AddWarrantyDealerCode extends AbstractCommand<UserService, Void, UserServiceException> {

    private final String warrantyDealerCode;

    public AddWarrantyDealerCode(String warrantyDealerCode) {
        this.warrantyDealerCode = warrantyDealerCode;
    }

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        // Any UserServiceException from the service passes straight to the caller of execute.
        receiver.addWarrantyDealerCode(warrantyDealerCode);
        return null;
    }
}
