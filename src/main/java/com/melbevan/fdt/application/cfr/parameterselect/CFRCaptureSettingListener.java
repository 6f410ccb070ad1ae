/*
 * Passes each change of the guarded capture-settings value on to CFRImpl through
 * setCaptureSettings.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;

public class CFRCaptureSettingListener implements GuardedValueChangeListener<CFRCaptureSettings> {

    private final CFRImpl cfr;

    public CFRCaptureSettingListener(CFRImpl cfr) {
        this.cfr = cfr;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent<CFRCaptureSettings> event) {
        // The event's new value is a wrapper; getValue reads the settings object itself, which is
        // handed on without any check.
        CFRCaptureSettings newSettings = event.getNewValue().getValue();
        cfr.setCaptureSettings(newSettings);
    }
}
