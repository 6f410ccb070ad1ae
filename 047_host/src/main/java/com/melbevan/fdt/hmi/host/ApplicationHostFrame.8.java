package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostFooter;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener , LoginScreenListener
{

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);
    private HmiApplicationManager hmiApplicationManager;

    private ThemeEngine themeEngine = null;

    private Composite rootComposite = null;

    private Shell appFrameShell;

    private boolean applicationHostFrameClosing = false;

    public void themeChanged(ThemeEngineEvent themeEngineEvent)
    {
        themeEngine.dumpTheme(true);
        // Change the background color of the various composites of the container components.
        rootComposite.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND) );
        rootComposite.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND) );

        // Runs after the new colors are set, so the relayout and redraw pick them up.
        shellResized();
        appFrameShell.redraw();
    }

    public int getPriority()
    {
        return 0;
    }

    public void applicationAdded(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
    }

    public void applicationRemoved(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
        HmiApplication hmiApplication = hmiApplicationManagerEvent.getApplication();
            // Only the validation client's exit triggers a relaunch of Vehicle ID; other
            // applications fall through to the launch-source check.
            if (hmiApplication.getConfiguration().getApplicationId().equals("FDT_VALIDATION_CLIENT_APP"))
            {
                // Skipped while the host frame is closing, so shutdown does not start Vehicle ID
                // again.
                if (!applicationHostFrameClosing)
                {
                    LOG.info("Validation Client has exited - restarting Vehicle ID...");
                    launchVehicleId();
                }
            }

            // Applies to any removed application, the validation client included: the login screen
            // is shown and the host window minimized.
            if (hmiApplicationManagerEvent.isAppLaunchedFromEtis())
            {
                showLoginScreen();
                appFrameShell.setMinimized(true);
                NetworkStatusMonitor.getSingleton().getNetworkStatus();
            }
    }

    public void applicationSwitched(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
    }

    public void setAppFrameTitle()
    {
        String title = "";
        String customWindowName = FdtConfiguration.getCustomWindowName();
        // A custom window name overrides the simulation-mode marker; with neither, the title is
        // empty.
        if (customWindowName != null)
        {
            title = customWindowName;
        }
        else
        {
            if (FdtConfiguration.isSimulationMode())
            {
                title = "*** SIMULATION MODE ***";
            }
        }
        appFrameShell.setText(title);
    }

    public void clearVehicleInformation(){
        HmiApplicationHostFooter hmiApplicationHostFooter = hmiApplicationManager.getHmiApplicationHostFooter();
        // Empty strings blank both vehicle fields in the footer rather than removing them.
        hmiApplicationHostFooter.updateVehicle("","");
    }

}
