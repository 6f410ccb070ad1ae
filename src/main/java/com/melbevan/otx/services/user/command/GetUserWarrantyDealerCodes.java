/*
 * Reads the current user's warranty dealer codes as a list; AddWarrantyDealerCode and
 * DeleteWarrantyDealerCodes change the same codes through the same service.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import java.util.List;

/**
 * The current user's warranty dealer codes.
 */
public class GetUserWarrantyDealerCodes extends AbstractCommand<UserService, List<String>, UserServiceException> {

    @Override
    public List<String> execute(UserService receiver) throws UserServiceException {
        return receiver.getWarrantyDealerCodes();
    }
}
