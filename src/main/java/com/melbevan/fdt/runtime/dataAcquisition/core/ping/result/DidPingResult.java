package com.melbevan.fdt.runtime.dataAcquisition.core.ping.result;

import com.melbevan.etis.runtime.mdx.Did;

/**
 * The result of pinging one DID of one module.
 */
public interface DidPingResult {

    /** The module that was pinged. */
    interface Node {
        /** @return the module's request address */
        long getAddress();
    }

    PingResultType getType();

    Node getNode();

    Did getDid();
}
