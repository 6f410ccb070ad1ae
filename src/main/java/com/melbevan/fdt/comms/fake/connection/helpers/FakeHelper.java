package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakeHelper {
    private static final Logger LOG = LoggerFactory.getLogger(FakeHelper.class);
    /**
     * Result of the latest check; each check computes its own answer, so it reflects only the
     * currently running apps.
     */
    private static boolean isTurbovane = false;

    /**
     * Checks if turbo van app is running.
     *
     * @return turbovane bool.
     */
    public static boolean isTurboVaneApp() {
        //To check if turbovane is running
        List<Application> runningApps =
                CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());

        boolean found = false;
        for (Application app : runningApps) {
            // Case-insensitive compare against a fixed process id. Scanning continues after a
            // match.
            if (app.getProcUid().compareToIgnoreCase("G2503928") == 0) {
                found = true;
            }
        }
        isTurbovane = found;
        return found;
    }
}
