package com.melbevan.fdrs.comms.rnd.model.gmrdb.api;

import com.melbevan.etis.runtime.mdx.MdxObject;

/**
 * An ECU (vehicle module) of the GMRDB, found by its node address.
 */
public interface Ecu extends MdxObject {
}
