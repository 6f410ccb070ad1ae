package com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx;

/**
 * A service of the {@link Odx} servicelet. Its parent is left out of stored recordings and live
 * display configurations through a Jackson mix-in.
 */
public class OdxService {

    private Odx parent;
}
