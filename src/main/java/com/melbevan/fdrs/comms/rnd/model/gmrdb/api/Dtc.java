package com.melbevan.fdrs.comms.rnd.model.gmrdb.api;

/**
 * A diagnostic trouble code (DTC) of the GMRDB.
 */
public interface Dtc {

    String getDescription();
}
