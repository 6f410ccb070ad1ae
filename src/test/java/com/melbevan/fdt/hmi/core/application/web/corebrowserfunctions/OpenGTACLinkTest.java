package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import static org.junit.Assert.assertNull;

import com.melbevan.fdt.hmi.core.CorePlatform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The GTAC link of a vehicle that has no warranty start date carries an empty WDS. Needs a display
 * (Xvfb).
 */
public class OpenGTACLinkTest {

    @Test
    public void aVehicleWithoutAWarrantyStartDateGivesNoDate() throws Exception {
        Shell shell = new Shell(CorePlatform.startDisplay());
        try {
            assertNull(new OpenGTACLink(new Browser(shell, SWT.NONE)).parseDate(null));
        } finally {
            shell.dispose();
        }
    }
}
