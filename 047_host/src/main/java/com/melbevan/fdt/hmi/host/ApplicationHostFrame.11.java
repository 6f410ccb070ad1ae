package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.otx.services.system.ClientUpdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener,
        LoginScreenListener {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

    private boolean applicationHostFrameClosing = false;

    private ClientUpdate clientUpdate;

    public static int state =98, step =1,modulus =2, expected=0;

    private class ApplicationShellListener implements ShellListener {

        @Override
        public void shellActivated(final ShellEvent event) {
        }

        @Override
        public void shellClosed(final ShellEvent event) {
            final PopupManager popupManager = BasePopup.getPopupManager();
            if (popupManager.isPopupActive()) {
                Sound.beep();
                LOG.warn("A popup is active, close all popups before attempting to close this application.");
                popupManager.flashActivePopup();
                popupManager.dumpActivePopups();
                event.doit = false;
            } else {

                if (access$700(ApplicationHostFrame.this) != null) {
                    final List activeApplications = new ArrayList<>();
                    if (!HostUtils.checkAppCanClose(access$700(ApplicationHostFrame.this), activeApplications) && activeApplications.isEmpty()) {
                        applicationHostFrameClosing = true;
                        access$700(ApplicationHostFrame.this).closeApplications(null, HmiApplicationTarget.ALL);
                    } else {
                        event.doit = false;
                    }
                } else {
                    applicationHostFrameClosing = true;
                }
            }

            // launch the ready client update, if any
            executeClientUpdate();
        }

        @Override
        public void shellDeactivated(final ShellEvent event) {
        }

        @Override
        public void shellDeiconified(final ShellEvent event) {
        }

        @Override
        public void shellIconified(final ShellEvent event) {
        }

        private void executeClientUpdate() {
            if (applicationHostFrameClosing && clientUpdate != null) {
                if (clientUpdate.getStatus() == ClientUpdate.Status.READY) {
                    try {
                        File updater = new File(System.getProperty("java.io.tmpdir"), "fdrs_update.exe");
                        Files.copy(Paths.get(clientUpdate.getUri()), updater.toPath(), StandardCopyOption.REPLACE_EXISTING);

                        Runtime.getRuntime().exec(String.format("powershell.exe Start-Process '%s' -verb RunAs", updater));


                    } catch (IOException ioException) {
                        LOG.error("Failed to start update", ioException);
                    }
                }
            }
        }
    }

    static class StreamReader extends Thread {
        private final InputStream is;
        private final StringWriter sw = new StringWriter();

        public StreamReader(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                int c;
                while ((c = is.read()) != -1)
                    sw.write(c);
            }
            catch (IOException e) { LOG.error("Unable to read input stream", e);}
        }

        public String getResult() {
            return sw.toString();
        }
    }


}
