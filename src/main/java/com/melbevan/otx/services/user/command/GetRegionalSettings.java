package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.RegionalSettings;

/**
 * The current user's language and country.
 */
public class GetRegionalSettings extends AbstractCommand<UserService, RegionalSettings, UserServiceException> {

    /** DEFAULT_TO_EN_US answers en_US where no user settings give a language and country. */
    public enum Mode {
        DEFAULT_TO_EN_US,
        NO_DEFAULT
    }

    private final Mode mode;

    public GetRegionalSettings(Mode mode) {
        this.mode = mode;
    }

    @Override
    public RegionalSettings execute(UserService receiver) throws UserServiceException {
        return receiver.getRegionalSettings(mode);
    }
}
