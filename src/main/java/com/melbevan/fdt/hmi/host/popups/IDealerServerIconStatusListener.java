package com.melbevan.fdt.hmi.host.popups;

/**
 * Interface to Get the Status of the Icon when login to the dealer server Button is clicked
 **/

public interface IDealerServerIconStatusListener {

    /**
     * Neither call passes any state, so implementers must read the current status elsewhere.
     */
    public void notifyLogout();

    public void notifyDealerServerIconStatus();
}
