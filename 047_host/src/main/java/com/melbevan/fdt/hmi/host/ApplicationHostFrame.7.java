package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.HmiScreen;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will be the apps frame window, and it's main display point.
 */
public class ApplicationHostFrame implements ScreenOperation,
                                             ThemeEngineListener,
                                             SplashScreenListener,
                                             HmiApplicationManagerListener,
                                             LoginScreenListener {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

    private Display display;
    private Shell appFrameShell;
    private Point appFrameSize;

    private Composite rootComposite = null;
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    public static int mm006Dm006D006D006D = 98;
    public static int m006D006Dm006D006D006D = 1;
    public static int mmm006D006D006D006D = 2;
    public static int c00630063cccc = 0;

    private void shellResized() {
        if (appFrameShell != null) {
            Rectangle clientArea = appFrameShell.getClientArea();
            rootComposite.setBounds(clientArea);
        }
    }

    public void runModalLoop() {
        DisplayUtils.runModalLoop(appFrameShell);

        ThemeFactory.releaseTheme();
        display.dispose();
        System.setProperty("fdt.finished", "true");
    }

    public void close() {
        LOG.info("ApplicationHostFrame.close");
        if (appFrameShell != null && !appFrameShell.isDisposed()) {
            // This runs only while the shell is still open, so a second close call does nothing.
            if (executorService != null) {
                executorService.shutdown();
            }
            appFrameShell.close();
        }
    }

    private void positionAndResizeAppFrame() {
        if (appFrameShell != null && display != null) {
            int x = 0;
            int y = 0;
            Monitor[] monitors = display.getMonitors();
            if (monitors != null && monitors.length > 0) {
                Rectangle monitorBounds = monitors[0].getBounds();
                LOG.info("Primary Monitor : " + monitorBounds);

                // The frame takes 7/8 of the primary monitor in each dimension and is centred by a
                // 1/16 margin on each side. For example, a 1920x1080 monitor at (0,0) gives a
                // 1680x945 frame at (120,67); integer division leaves the extra pixel on the far
                // side.
                appFrameSize.x = monitorBounds.width * 7 / 8;

                x = monitorBounds.x + monitorBounds.width / 16;
                appFrameSize.y = monitorBounds.height * 7 / 8;
                y = monitorBounds.y + monitorBounds.height / 16;
            }
            // With no monitors reported, the frame goes to (0,0) at whatever size appFrameSize
            // already holds.
            appFrameShell.setLocation(x, y);
            appFrameShell.setSize(appFrameSize);
        }
    }

    @Override
    public void openScreen(String screenName, Set<HmiScreenArgument> screenArguments, ScreenOperationListener listener) {
        HmiScreen screen = getScreen(screenName, screenArguments, listener);
        LOG.info("Request to show common screen: " + screenName);
        if (screen != null) screen.open();
    }

    protected HmiScreen getScreen(String screenName, Set<HmiScreenArgument> screenArguments, ScreenOperationListener listener) {
        AbstractSwtScreen screen = null;
        String fqClassName = "com.melbevan.fdt.hmi.host.screens." + screenName;
        LOG.info("For screen " + screenName + " using [" + fqClassName + "]");
        try {
            // screenName must be a simple class name inside the host screens package, and that
            // class must extend AbstractSwtScreen; any other type throws a ClassCastException,
            // which this catch does not handle.
            screen = (AbstractSwtScreen) ApplicationHostFrame.class.getClassLoader().loadClass(fqClassName).newInstance();
            screen.setData(null, screenName, screenArguments, listener);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            LOG.warn("Could not open screen " + screenName, e);
        }
        // This is null when loading or instantiation failed; openScreen skips null.
        return screen;
    }
}
