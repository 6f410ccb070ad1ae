package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.ClientUpdate;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.exception.SystemException;

/**
 * Checks for, or downloads, a client update.
 */
public class GetClientUpdate extends AbstractCommand<SystemInformation, ClientUpdate, SystemException> {

    private final boolean download;

    /**
     * @param download false only checks for an update; true also downloads it
     */
    public GetClientUpdate(boolean download) {
        this.download = download;
    }

    @Override
    public ClientUpdate execute(SystemInformation receiver) throws SystemException {
        return receiver.getClientUpdate(download);
    }
}
