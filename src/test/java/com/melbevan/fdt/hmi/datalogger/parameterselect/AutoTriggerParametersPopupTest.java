/*
 * Builds the popup twice under a real SWT display. First it gives six signals one shared trigger,
 * pumps the event loop for a fixed time and reads the private OK button by reflection. Then it
 * gives saved capture settings and walks the widget tree, collecting the data of every selected
 * radio button. Each test disposes its popup in a finally block.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureDuration;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The auto trigger popup (needs a display, Xvfb) with six triggers, all checked, keeps OK disabled
 * while its button states are refreshed every half second; and it shows the saved capture duration
 * as the selected option.
 */
public class AutoTriggerParametersPopupTest {

    @Test
    public void moreThanFiveTriggersKeepOkDisabled() throws Exception {
        Display display = CorePlatform.startDisplay();
        // BasePopup keeps its manager in static state. Whichever test runs first installs one on a
        // host shell, and later tests in the same JVM reuse it.
        if (BasePopup.getPopupManager() == null) {
            Shell host = new Shell(display);
            BasePopup.setPopupManager(new PopupManager(host, host, null));
        }
        // One settings object is returned for all six signals by the anonymous subclass below, so
        // every signal reports the same trigger.
        TriggerSettings trigger = new TriggerSettings(1000, 0, RangeLimitsType.UPPER, true, false, false);
        List<HmiSignal> signals = new ArrayList<>();
        // Six signals, one more than five, with distinct ids 0xF40C to 0xF411 and names RPM0 to
        // RPM5.
        for (int i = 0; i < 6; i++) {
            signals.add(new HmiSignal(new Signal(0, 0xF40C + i, "RPM" + i, 0, 15, "GGDS",
                    new Module(0x7E0, "PCM"), null, "RPM" + i, null), null) {
                @Override
                public TriggerSettings getTriggerSettings() {
                    return trigger;
                }
            });
        }
        AutoTriggerParametersPopup popup = new AutoTriggerParametersPopup(signals, new CFRCaptureSettings(), false);
        try {
            // 1200 ms covers more than two of the half-second refresh periods, so the check sees
            // the button state after refreshes have run rather than just after construction.
            long end = System.currentTimeMillis() + 1200;
            while (System.currentTimeMillis() < end) {
                // readAndDispatch returns false when nothing is queued. The 20 ms timer then wakes
                // sleep, so the loop re-checks the deadline instead of blocking indefinitely.
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            // okButton is private, so reflection reads it; renaming that field makes this test
            // fail with NoSuchFieldException.
            Field ok = AutoTriggerParametersPopup.class.getDeclaredField("okButton");
            ok.setAccessible(true);
            assertFalse(((ButtonWidget) ok.get(popup)).isEnabled());
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the popup open on the
            // display shared by the next test.
            popup.dispose();
        }
    }

    @Test
    public void theSavedDurationIsTheSelectedOption() throws Exception {
        Display display = CorePlatform.startDisplay();
        if (BasePopup.getPopupManager() == null) {
            Shell host = new Shell(display);
            BasePopup.setPopupManager(new PopupManager(host, host, null));
        }
        AutoTriggerParametersPopup popup = new AutoTriggerParametersPopup(new ArrayList<>(),
                new CFRCaptureSettings(CFRCaptureDuration.FOUR_TIMES_FIFTY, 20), false);
        try {
            List<Object> selected = new ArrayList<>();
            collectSelectedRadios(popup, selected);
            // A one-element list demands exactly one selected radio in the whole tree, and that
            // its data is the saved duration. A second selected radio fails the test.
            assertEquals(List.of(CFRCaptureDuration.FOUR_TIMES_FIFTY), selected);
        } finally {
            popup.dispose();
        }
    }

    /**
     * Depth-first walk. A selected radio Button contributes its getData value, and any other
     * Composite is searched recursively.
     */
    private static void collectSelectedRadios(Composite parent, List<Object> selected) {
        for (Control child : parent.getChildren()) {
            // The style bit separates radio buttons from push and check buttons, which are Button
            // instances too.
            if (child instanceof Button && (child.getStyle() & SWT.RADIO) != 0 && ((Button) child).getSelection()) {
                selected.add(child.getData());
            } else if (child instanceof Composite) {
                collectSelectedRadios((Composite) child, selected);
            }
        }
    }
}
