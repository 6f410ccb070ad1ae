/*
 * Opens two power balance notifications over an active host shell and disposes the older one. It
 * then checks that the newer notification's shell survives. Each notification is found as the one
 * child shell of the host that was not there before the call, so the test relies on notify adding
 * a child shell to the active host.
 */
package com.melbevan.fdt.hmi.powerbalance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Power balance notifications (needs a display, Xvfb): a newer notification stays up when an
 * older one is closed.
 */
public class NotifierDialogTest {

    @Test
    public void closingAnOlderNotificationLeavesTheNewerOne() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        host.open();
        host.forceActive();
        // Drains pending events so the open and activate requests are processed before the active
        // shell is checked.
        while (display.readAndDispatch()) {
        }
        try {
            // Without an active shell the notifications have no parent, so the test is skipped
            // rather than failed.
            assumeTrue(display.getActiveShell() != null);
            List<Shell> before = new ArrayList<>(Arrays.asList(host.getShells()));
            NotifierDialog.notify("Power balance", "first");
            Shell older = newShell(host, before);
            // The older shell joins the known list, so the second lookup can only return the shell
            // created by the second notification.
            before.add(older);
            NotifierDialog.notify("Power balance", "second");
            Shell newer = newShell(host, before);

            older.dispose();

            assertFalse(newer.isDisposed());
        } finally {
            host.dispose();
        }
    }

    /**
     * Returns the first child shell of host that is not in known. It fails with an AssertionError
     * when notify added no shell.
     */
    private static Shell newShell(Shell host, List<Shell> known) {
        for (Shell shell : host.getShells()) {
            if (!known.contains(shell)) {
                return shell;
            }
        }
        throw new AssertionError("no notification shell");
    }
}
