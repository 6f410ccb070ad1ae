/*
 * Provides two static helpers for the live display screen. logData turns a list of signals into a
 * timestamped text block and appends it to a log file in the installation directory. It then
 * notifies the user through a popup and passes the same text to a SaveLog command. showControl
 * scrolls a ScrolledComposite so a given child control comes into view. It moves the horizontal
 * origin only when the control sticks out, and it always aligns the control's top with the top of
 * the view.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.command.SaveLog;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayScreenHelper {
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreenHelper.class);

    /**
     * The list's monitor is held for the whole build, write and command, so other code that also
     * synchronizes on the list cannot change it mid-iteration. An IOException is only logged. Any
     * other exception, such as the declared AuxiliaryServiceException, leaves the method after the
     * finally block has closed the stream.
     */
    public static void logData(List<HmiSignal> hmiSignals) throws AuxiliaryServiceException {
        StringBuilder buffer = new StringBuilder();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        synchronized (hmiSignals) {
            // Each call produces one block: a timestamp, then seven labelled fields per signal,
            // each signal followed by a blank line.
            buffer.append("Data logged at : \t ").append(new Date());
            for (HmiSignal hmiSignal : hmiSignals) {
                LOG.info("Log Data Test------------- hmivariable name");
                LOG.info(hmiSignal.getAppVariable().getName());
                LOG.info(hmiSignal.getAppVariable().toString());
                LOG.info(hmiSignal.getDescription());
                buffer.append(" \n HMI Signal DID Number: \t").append(hmiSignal.getDidNumber());
                buffer.append(" \n HMI Signal MSB: \t").append(hmiSignal.getMsb());
                buffer.append(" \n HMI Signal Node Address: \t").append(hmiSignal.getNodeAddress());
                buffer.append(" \n HMI Signal LSB: \t").append(hmiSignal.getLsb());
                buffer.append("\n HMI Signal Code: \t").append(hmiSignal.getAppVariable().getName());
                buffer.append(" \n HMI Signal Name: \t").append(hmiSignal.getDescription());
                buffer.append(" \n HMI Signal DID: \t").append(hmiSignal.getAppVariable().toString());
                buffer.append("\n \n");
            }
            FileOutputStream fop = null;
            try {
                File file = new File(Installation.getInstallationDirectory(), "PIDData.log");
                // Append mode keeps the blocks written by earlier calls.
                fop = new FileOutputStream(file, true); // append = true
                // if file not there, create it
                if (!file.exists()) {
                    boolean created = file.createNewFile();
                    if (!created) {
                        LOG.error("Could not create log file.");
                    }
                }
                // get the content in bytes
                byte[] contentInBytes = buffer.toString().getBytes(Charset.forName("UTF-8"));
                fop.write(contentInBytes);
                fop.flush();
                // The popup and the SaveLog command run only after the bytes are flushed, so a
                // write failure suppresses both.
                NotifierDialogPopup.notifyMain(Translator.getMessage("application.status.logdata"),
                        Translator.getMessage("datalogger.notificationDialog.message"));

                commandInvoker.invoke(new SaveLog(buffer.toString()));
            } catch (IOException io) {
                LOG.error("logData failed", io);
            } finally {
                try {
                    if (fop != null) {
                        fop.close();
                    }
                } catch (IOException io) {
                    LOG.error("logData failed (close)", io);
                }
            }
        }
    }

    /**
     * Works in the scrolled composite's coordinates, where a negative x means left of the visible
     * area. Example: origin x 100, client width 400, and the control mapped to x 350 with width
     * 100. Its right edge at 450 exceeds 400, so origin x becomes 100+350+100-400 = 150, just
     * enough to show the right edge.
     */
    public static void showControl(ScrolledComposite scrolledComposite, Control control) {

        // Find where the control object is in coordinate system of the scrolled composite.
        Rectangle controlBounds = scrolledComposite.getDisplay()
                .map(control.getParent(), scrolledComposite, control.getBounds());

        // Get the client area rectangle (i.e. what is viewable)
        Rectangle htmlClientArea = scrolledComposite.getClientArea();

        // Get the scroll origin (i.e. the xy val at top left of viewable area)
        Point htmlAreaOrigin = scrolledComposite.getOrigin();

        // LEFT Has Control gone off the left of view
        if (controlBounds.x < 0) {
            // Example: origin x 100 and control x -30 give origin 70, which puts the control's
            // left edge at the view's left. Math.max keeps the origin from going below 0.
            htmlAreaOrigin.x = Math.max(0, htmlAreaOrigin.x + controlBounds.x);
        }

        // RIGHT Has control gone off right of view
        if (htmlClientArea.width < (controlBounds.x + controlBounds.width)) {
            htmlAreaOrigin.x = Math.max(0, htmlAreaOrigin.x + controlBounds.x + controlBounds.width - htmlClientArea.width);
        }

        // Applied unconditionally: the control's top is moved to the top of the view even when it
        // was already visible. A control above the view (negative y) scrolls up, clamped at 0.
        htmlAreaOrigin.y = Math.max(0, htmlAreaOrigin.y + controlBounds.y);
        scrolledComposite.setOrigin(htmlAreaOrigin);
    }

}
