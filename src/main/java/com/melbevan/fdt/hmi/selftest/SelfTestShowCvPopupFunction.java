/*
 * Gives the page a JavaScript function that decides whether to show a popup saying CV data failed,
 * and returns whether the popup was shown. Before deciding, it fetches CV metadata through the
 * GetCVMetadata command and reads the fake-connection system property.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.command.GetCVMetadata;
import com.melbevan.otx.services.vehicle.model.CVMetaData;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestShowCvPopupFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtShowCVPopup";

    private static final Logger LOG = LoggerFactory.getLogger(SelfTestShowCvPopupFunction.class);

    public SelfTestShowCvPopupFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {

        boolean isToShowCVPopup = false;

        // The metadata is fetched before the fake-mode check, so the command runs even when its
        // result goes unused.
        CVMetaData cvMetaData = CommandUtil.invokeCommand(new GetCVMetadata());

        boolean fakemode = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));

        // In fake-connection mode the result is false and no popup appears. Otherwise the popup is
        // skipped only when metadata exists and isFdrsDiagnostics returns true.
        if (fakemode) {
            isToShowCVPopup = false;
        } else {
            if (cvMetaData != null && cvMetaData.isFdrsDiagnostics()) {
                isToShowCVPopup = false;
            } else {
                // The popup body has five lines: a translated lead message, then four reasons,
                // each prefixed with a bullet and a space.
                String[] messages = new String[5];
                messages[0] = Translator.getMessage("selftest.cv.failed.popup.message");
                messages[1] = "\u2022 " + Translator.getMessage("selftest.cv.failed.popup.message.country");
                messages[2] = "\u2022 " + Translator.getMessage("selftest.cv.failed.popup.message.vehicle.model");
                messages[3] = "\u2022 " + Translator.getMessage("selftest.cv.failed.popup.message.vehicle.owner");
                messages[4] = "\u2022 " + Translator.getMessage("selftest.cv.failed.popup.message.fdrs");
                SimplePopupRunnable.showPopup(Translator.getMessage("selftest.cv.failed"), messages,
                        "fdt.ok", true);

                // True tells the page the popup was shown. This branch is also taken when the
                // metadata is null and fake mode is off.
                isToShowCVPopup = true;
            }
        }

        return isToShowCVPopup;
    }
}
