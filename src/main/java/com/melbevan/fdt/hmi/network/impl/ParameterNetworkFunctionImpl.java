/*
 * Forwards a parameter call from page script to the current view. The first argument is sent as a
 * string and the second is parsed to an Integer, but only when the view is a
 * NetworkApplicationView.
 */
package com.melbevan.fdt.hmi.network.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterNetworkFunctionImpl 
{
    private static final transient Logger LOG  = LoggerFactory.getLogger(ParameterNetworkFunctionImpl.class);
    private NetworkHmiWebApplication networkHmiWebApplication;

    public ParameterNetworkFunctionImpl(NetworkHmiWebApplication networkHmiWebApplication) 
    {
    	this.networkHmiWebApplication=networkHmiWebApplication;
    }

    public Object function(Object[] arguments) 
    {
    	HmiApplicationView hmiApplicationView = networkHmiWebApplication.getHmiApplicationView();

    	// The array needs at least two non-null entries, and the second one's text must be a whole
    	// number: "5" works, but "5.0" throws NumberFormatException.
    	if (hmiApplicationView instanceof NetworkApplicationView) 
        {
            ((NetworkApplicationView)hmiApplicationView).parameter(arguments[0].toString(), Integer.valueOf(arguments[1].toString()));
        }
    	return arguments;
    }
}
