package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import java.util.List;

/**
 * Gets the FSA campaign numbers of the current vehicle.
 */
public class GetCampaignNumbers extends AbstractCommand<FdspRestClient, List<String>, RuntimeException> {

    @Override
    public List<String> execute(FdspRestClient receiver) {
        return receiver.getCampaignNumbers();
    }
}
