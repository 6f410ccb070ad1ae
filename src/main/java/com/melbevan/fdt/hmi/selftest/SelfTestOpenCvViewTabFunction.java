/*
 * Gives the page a JavaScript function that opens the CV DTC view tab for an event chosen on the
 * page and shows a busy screen while the launch runs. The page passes the event data and a tab
 * color as strings. This object registers itself with the self-test view as a launch listener and
 * then asks the view to launch the tab. The view's launchStarted and launchCompleted callbacks
 * open and close the busy screen through the display utilities, and both share the handle kept in
 * busyScreenData.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;

import java.io.IOException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestOpenCvViewTabFunction extends BrowserFunction implements CVLaunchNewEventListener {

    private static final Logger LOG = LoggerFactory.getLogger(SelfTestOpenCvViewTabFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtShowCVViewScreen";

    private SelfTestHmiApplication selftestHmiApplication;

    /**
     * Handle returned by showBusyScreen. It is written by launchStarted and read by
     * launchCompleted, and stays null until a launch starts.
     */
    private BusyScreenData busyScreenData = null;

    public SelfTestOpenCvViewTabFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        selftestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {

        // Expects at least two string arguments in this order. A shorter array or a non-string
        // value throws from the index or the cast.
        String selectedCvEventData = (String) arguments[0];
        String tabColor = (String) arguments[1];
        LOG.info("Launching CV view tab for event " + selectedCvEventData);

        HmiApplicationView applicationView = selftestHmiApplication.getHmiApplicationView();
        if (applicationView instanceof SelfTestApplicationView) {
            SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
            try {
                // The listener is added before the launch so that the start and completion events
                // raised during it reach this object.
                view.addCVListener(this);
                view.launchCvDtcViewTab(selectedCvEventData, tabColor);
            } catch (IOException e) {
                // An IOException from the launch is logged, and the page still receives null.
                LOG.error("Launching CV view tab", e);
            }
        }
        return null;
    }

    @Override
    public void launchStarted(CVLaunchNewEvent e) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String busyTitle = Translator.getMessage("selftest.title");
                String busyMessage = Translator.getMessage("selftest.busy.refresh.results");
                busyScreenData = BusyScreenManager.getInstance().showBusyScreen(busyTitle, busyMessage);
            }
        });
    }

    @Override
    public void launchCompleted(CVLaunchNewEvent e) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Closes whatever screen launchStarted stored, so it depends on launchStarted
                // having run first for the same launch.
                BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
            }
        });
    }
}
