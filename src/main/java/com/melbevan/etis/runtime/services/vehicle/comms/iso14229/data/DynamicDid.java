package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;

import java.util.List;

/**
 * A dynamically defined DID (service 0x2C): a DID of the ECU whose record is built from portions
 * of other DIDs.
 */
public interface DynamicDid extends Did {

    /**
     * @return the portions defined into this DID, in record order
     */
    List<DidPortion> getPortions();
}
