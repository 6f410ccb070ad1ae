package com.melbevan.fdt.hmi.host.web;

import com.melbevan.fdt.hmi.host.ApplicationHostFrame;

/**
 * Interface for setting the {@link ApplicationHostFrame} for login screen.
 *
 */
public interface LoginScreenBinder {

    /** Sets the frame used for login screen requests.
     *
     * @param applicationHostFrame the frame to be used for login screen requests
     */
    void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame);
}
