/*
 * Builds a SettingsPopup for an RPM signal whose trigger settings carry 1000 and 0 with
 * RangeLimitsType.UPPER. By reflection it checks that the high trigger field is visible, the low
 * one hidden, and that the high field shows 1000 with two decimals. Before that it starts
 * PlaybackBench for a command invoker, registers a SettingsCommandReceiver that does nothing, and
 * creates a popup manager if none exists.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The data logger's settings popup (needs a display, Xvfb) opens a signal's trigger (an upper
 * limit of 1000 rpm) as the limit type it is: only its upper limit field shows, holding the limit.
 */
public class SettingsPopupTest {

    @Test
    public void anUpperLimitTriggerOpensAsItsLimitTypeWithItsLimit() throws Exception {
        CommandInvoker invoker = PlaybackBench.start();
        // The lambda ignores both arguments, so a call to this receiver has no effect.
        invoker.registerReceiver(SettingsCommandReceiver.class, (SettingsCommandReceiver) (enable, changed) -> { });
        if (BasePopup.getPopupManager() == null) {
            Shell host = new Shell(CorePlatform.startDisplay());
            BasePopup.setPopupManager(new PopupManager(host, host, null));
        }
        HmiSignal rpm = new HmiSignal(
                new Signal(0, 0xF40C, "RPM", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "RPM", null), null);
        SettingsProperties props = new SettingsProperties(8000, 0, 8000, 0, 8000, 0,
                new TriggerSettings(1000, 0, RangeLimitsType.UPPER, true, false, false), new CaptureSettings(), "rpm");
        SettingsPopup popup = new SettingsPopup("RPM", props, false, PlotSelectionType.DIGITAL, new ArrayList<>(),
                true, false, new LiveDisplayConfiguration("", "", "", "", "", 15, 0, Collections.emptyMap()), rpm);
        try {
            Text high = (Text) field(popup, "triggerHighTextField");
            assertTrue(high.getVisible());
            assertFalse(((Text) field(popup, "triggerLowTextField")).getVisible());
            // The expected text uses the same format under the default locale, giving 1000.00
            // where the decimal separator is a dot.
            assertEquals(String.format("%.2f", 1000.0), high.getText());
        } finally {
            // Disposed in finally, so a failed assertion does not leave the popup open for later
            // tests.
            popup.dispose();
        }
    }

    /**
     * getDeclaredField searches SettingsPopup itself only, so a field inherited from a superclass
     * would not be found.
     */
    private static Object field(final Object owner, final String name) throws ReflectiveOperationException {
        Field field = SettingsPopup.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
