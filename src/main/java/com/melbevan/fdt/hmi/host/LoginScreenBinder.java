package com.melbevan.fdt.hmi.host;

/**
 * Binder interface to register the ApplicationHostFrame for the Login Screen OTX service
 */
public interface LoginScreenBinder {

    /**
     * Method to register the ApplicationHostFrame for the Login Screen OTX service
     *
     * @param applicationHostFrame the ApplicationHostFrame
     */
    void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame);
}
