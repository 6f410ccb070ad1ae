/*
 * Asks the web application to close a screen identified by the second argument and logs the target
 * first.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseScreenFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(CloseScreenFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public CloseScreenFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Object function(Object[] arguments)
    {
        // The name is only used in the log line below; the close call itself receives only the id.
        String targetScreenName = (String) arguments[0];
        String targetScreenId = (String) arguments[1];
        LOG.info("Sending close command to screen: " + targetScreenName + "/" + targetScreenId);
        otxHmiWebApplication.sendCloseScreen(targetScreenId);
        return null;
    }
}
