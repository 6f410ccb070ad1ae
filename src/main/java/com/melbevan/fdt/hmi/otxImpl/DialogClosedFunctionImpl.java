/*
 * Ends a modal dialog wait in the web application, passing the first argument through as it is.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogClosedFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(DialogClosedFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public DialogClosedFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Object function(Object[] arguments)
    {
        // The argument is forwarded uncast; an empty array throws ArrayIndexOutOfBoundsException.
        otxHmiWebApplication.exitDoModalDialog(arguments[0]);
        return null;
    }
}
