package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;
import com.melbevan.otx.services.user.config.DealerServerConfig;
import java.util.List;

/**
 * The dealer servers on the dealer's network.
 */
public class GetDealerServerConfigs extends AbstractCommand<ResourceDeliveryService, List<DealerServerConfig>, RuntimeException> {

    private final boolean rediscover;

    /** The dealer servers last found. */
    public GetDealerServerConfigs() {
        this(false);
    }

    /**
     * @param rediscover true looks for the dealer servers again
     */
    public GetDealerServerConfigs(boolean rediscover) {
        this.rediscover = rediscover;
    }

    @Override
    public List<DealerServerConfig> execute(ResourceDeliveryService receiver) throws RuntimeException {
        return receiver.getDealerServerConfigs(rediscover);
    }
}
