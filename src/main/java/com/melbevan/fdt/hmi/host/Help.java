/*
 * Gets the help URL through the command invoker and appends the current time in epoch milliseconds
 * as an FdtTimestamp query parameter, so each call returns a different URL.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.command.GetFdrsHelpUrl;

import java.util.Date;

public class Help {
    private Help() {}

    public static String getFdrsHelpUrl() {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        String url = invoker.invoke(new GetFdrsHelpUrl());

        //append the current time as a query parameter
        Date date = new Date();
        url += "?FdtTimestamp=" + date.getTime();

        return url;
    }

}
