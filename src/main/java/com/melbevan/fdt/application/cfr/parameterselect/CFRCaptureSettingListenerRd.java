/*
 * Listens for changes to the guarded capture-settings value and passes each new value to
 * CFRRdImpl's helper. SetupConfig.setup later reads the pre-trigger time and the duration from
 * that same helper.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CFRCaptureSettingListenerRd implements GuardedValueChangeListener<CFRCaptureSettings> {

    private final CFRRdImpl cfr;

    public CFRCaptureSettingListenerRd(CFRRdImpl cfr) {
        this.cfr = cfr;
    }
    
    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void valueChanged(GuardedValueChangeEvent<CFRCaptureSettings> event) {
        CFRCaptureSettings newSettings = event.getNewValue().getValue();
        // Writing through getCfrRdImplHelper2 is what makes new durations visible to SetupConfig,
        // which reads the capture setting from that helper.
        cfr.getCfrRdImplHelper2().setCaptureSettings(newSettings);
    }
}
