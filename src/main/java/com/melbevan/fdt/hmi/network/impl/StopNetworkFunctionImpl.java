/*
 * Handles the stop action for a browser-exposed function. It fetches the current view from the
 * NetworkHmiWebApplication and calls stopNetwork on it only when that view is a
 * NetworkApplicationView.
 */
package com.melbevan.fdt.hmi.network.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopNetworkFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(StopNetworkFunctionImpl.class);
    private NetworkHmiWebApplication networkHmiWebApplication;

    public StopNetworkFunctionImpl(NetworkHmiWebApplication networkHmiWebApplication)
    {
    	this.networkHmiWebApplication=networkHmiWebApplication;
    }

    public Object function(Object[] arguments)
    {
    	HmiApplicationView hmiApplicationView = networkHmiWebApplication.getHmiApplicationView();

    	// If the view is null or of another type, this check fails and nothing is stopped.
    	if (hmiApplicationView instanceof NetworkApplicationView)
        {
            ((NetworkApplicationView)hmiApplicationView).stopNetwork();
        }
    // The argument array is returned unchanged, whether or not the stop ran.
    return arguments;
    }
}
