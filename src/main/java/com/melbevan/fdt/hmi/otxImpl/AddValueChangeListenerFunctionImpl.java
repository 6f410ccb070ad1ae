/*
 * Registers a value-change listener on a named variable of a screen by handing the screen name,
 * screen id and variable name to the web application.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddValueChangeListenerFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(AddValueChangeListenerFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public AddValueChangeListenerFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    /**
     * Arguments 0 to 2 must be Strings: the screen name, screen id and variable name. A shorter
     * array throws ArrayIndexOutOfBoundsException. The return value is always null.
     */
    public Object function(Object[] arguments)
    {
        String screenName = (String) arguments[0];
        String screenId = (String) arguments[1];
        String variableName = (String) arguments[2];
        otxHmiWebApplication.addValueChangeListener(screenName, screenId, variableName);
        return null;
    }
}
