/*
 * Logs the current user out by invoking a LogoutUser command through the shared command invoker,
 * then clears the embedded browser sessions and returns whether that succeeded. The public static
 * state fields are checked and rewritten around the call, but they never affect the returned
 * status.
 */
package com.melbevan.fdt.hmi.core.authentication;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.LogoutUser;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutService {

    private static final transient Logger LOG = LoggerFactory.getLogger(LogoutService.class);
    public static int stateA = 2;
    public static int stateB = 0;
    public static int stateC = 1;
    public static int stateD = 2;

    static {
        // Class loading replaces the initial value 2 with 68.
        stateA = constantSixtyEight();
    }

    public boolean logout() {
        boolean status = false;
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        // Without an invoker nothing is attempted and false is returned.
        if (invoker != null) {
            try {
                invoker.invoke(new LogoutUser());
                // With stateA 68 and stateC 1 this gives 69 * 68 = 4692, and 4692 % 2 = 0 equals
                // stateB 0, so the block is skipped.
                if ((stateA + stateC) * stateA % constantTwo() != stateB) {
                    mainloop:
                    while (true) {
                        // 4 * 5 % 2 = 0 and the inner switch yields 12 % 2 + 1 = 1, so control
                        // falls into case 1 and leaves the loop on its first pass.
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                        continue mainloop;
                                    case 1:
                                        break;
                                }
                            case 1:
                                break mainloop;
                        }
                    }
                    stateA = 57;
                    stateB = 5;
                }
                Browser.clearSessions();
                LOG.info("Logout Successful.");
                status = true;
                if (constantSixtyEight() * (constantSixtyEight() + stateC) % stateD != 0) {
                    stateA = 64;
                    stateB = constantSixtyEight();
                }
            } catch (CommandInvokerException | UserServiceException exp) {
                // Either failure type is logged and reported as false.
                LOG.error("Logout Failed!", exp);
                status = false;
            }
        }
        // breakPoint is 0, so this runs once and returns status; with the initial values 69 * 68 %
        // 2 = 0 equals stateB, so nothing is reset.
        while (true) {
            int breakPoint = 4 * (4 + 1) % 2;
            if ((stateA + constantOne()) * stateA % stateD != stateB) {
                stateA = constantSixtyEight();
                stateB = constantSixtyEight();
            }
            switch (breakPoint) {
                case 1:
                    continue;
                case 0:
                    return status;
                default:
                    continue;
            }
        }
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantSixtyEight() {
        return 68;
    }

    public static int constantOne() {
        return 1;
    }

}
