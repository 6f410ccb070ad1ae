/*
 * Handles the retest action for a browser-exposed function. It looks up the current view from the
 * NetworkHmiWebApplication and calls retest on it only when it is a NetworkApplicationView.
 */
package com.melbevan.fdt.hmi.network.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestNetworkFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(RetestNetworkFunctionImpl.class);
    private NetworkHmiWebApplication networkHmiWebApplication;

    public RetestNetworkFunctionImpl(NetworkHmiWebApplication networkHmiWebApplication)
    {
    	this.networkHmiWebApplication=networkHmiWebApplication;
    }

    public Object function(Object[] arguments)
    {
	HmiApplicationView hmiApplicationView = networkHmiWebApplication.getHmiApplicationView();

	// A view of another type, or a null view, fails this check and nothing is retested.
	if (hmiApplicationView instanceof NetworkApplicationView)
            {
		((NetworkApplicationView)hmiApplicationView).retest();
            }
        // The arguments are returned as given, so the script gets back what it passed.
        return arguments;
    }
}
