package com.melbevan.fdt.hmi.host;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.web.LoginScreenBinder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * 
 * The class which contains the root composite where the modal and non-modal popups can be placed, placed the splash
 * screen, and manages popups on the application frame.
 */

@SuppressWarnings("checkstyle:ClassFanOutComplexity")
public class ApplicationHostFrame
        implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener,
        LoginScreenListener
{
    private Display display;

    /**
     * The application frame shell which holds this objects container shell.
     */
    private Shell appFrameShell;

    // Application Size
    private Point appFrameSize;

    // HMI Application Manager
    private HmiApplicationManager hmiApplicationManager;

    private ClassLoader applicationClassLoader = null;

    private ThemeEngine themeEngine = null;

    // The root composite; the splash screen and popups are placed here.
    private Composite rootComposite = null;

    private Tray tray;
    private TrayItem trayItem;

    /**
     * Create the application frame.
     */
    public void create()
    {
        GridData gridData;

        try
        {
            display = Display.getDefault();

            // Tray
            tray = display.getSystemTray();

            // Set the app frame size
            appFrameSize = new Point( DisplayScaling.scaleToDpiX( 1024 ), DisplayScaling.scaleToDpiY( 640 ) );

            appFrameShell = new Shell( display );

            // Children are forced to take the shell's background instead of their own.
            appFrameShell.setBackgroundMode( SWT.INHERIT_FORCE );

            // enforce minimum frame size
            appFrameShell.setMinimumSize( DisplayScaling.scaleToDpiX( 1024 ), DisplayScaling.scaleToDpiY( 600 ) );

            // get theme engine instance
            themeEngine = ThemeEngine.getInstance( display, appFrameShell );
            // Registered right after the engine is fetched, so theme changes reach this frame.
            themeEngine.addThemeEngineListener( this );

            // set the title
            setAppFrameTitle();

            // The same image serves as the shell icon and the tray icon.
            Image icon = new Image( display, ImageResource.getResourceAsStream( "fdrs-taskbar-icon.png" ) );

            appFrameShell.setImage( icon );

            positionAndResizeAppFrame();

            appFrameShell.setMaximized( true );

            // Create Hmi Application Manager
            hmiApplicationManager = new HmiApplicationManager( applicationClassLoader );
            // This frame listens for application manager events.
            hmiApplicationManager.addApplicationManagerListener( this );

            // With no layout on the shell, the root composite is never sized for it; its bounds
            // are set by hand from the client area once the shell is open.
            appFrameShell.setLayout( null );

            // Create the root composite
            rootComposite = new Composite( appFrameShell, SWT.NONE );
            rootComposite.setBackground( themeEngine.getColor( ThemeColor.HOST_BACKGROUND ) );
            rootComposite.setForeground( themeEngine.getColor( ThemeColor.HOST_FOREGROUND ) );

            // The popup manager is registered statically before the splash screen is built, so it
            // is already in place when the splash screen exists.
            BasePopup.setPopupManager( new PopupManager( appFrameShell, rootComposite, hmiApplicationManager ) );

            GridLayout gridLayout = new GridLayout();

            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.verticalSpacing = 0;
            gridLayout.horizontalSpacing = 0;
            rootComposite.setLayout( gridLayout );

            // Create the splash screen
            SplashScreen splashScreen = new SplashScreen( rootComposite, hmiApplicationManager );

            splashScreen.addSplashScreenListener( this );

            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;

            splashScreen.setLayoutData( gridData );

            // Handle disposal of the frame shell
            appFrameShell.addDisposeListener( new DisposeListener()
            {
                @Override
                public void widgetDisposed( DisposeEvent event )
                {
                    ApplicationHostFrame.access$000( ApplicationHostFrame.this );
                }
            } );

            // Handle resizing of the frame shell
            appFrameShell.addControlListener( new ControlAdapter()
            {
                @Override
                public void controlResized( ControlEvent event )
                {
                    ApplicationHostFrame.access$100( ApplicationHostFrame.this );
                }
            } );

            // The system tray is null on platforms that have none, and then no tray item is made.
            if ( tray != null )
            {
                createTrayItem( icon );
            }

            appFrameShell.open();

            SoftwareVersionCheck softwareVersionCheck = new SoftwareVersionCheck();

            // The shell can already be disposed once open returns, and then the rest of the launch
            // is skipped. The launch operation below is still reported as succeeded.
            if ( !appFrameShell.isDisposed() )
            {
                // The config value decides whether the frame starts minimized. It is applied only
                // after the shell has been opened maximized.
                appFrameShell.setMinimized( softwareVersionCheck.getAutoMinimizeAndAutoStartValfromConfigFile() );
                continueFdrsLaunch( splashScreen );
            }
            // This is null when no launch operation is being tracked, and then nothing is
            // reported.
            Operation op = OperationManager.retrieveTrackedOperation( "FDRS", "LAUNCH_APP" );
            if ( op != null )
            {
                op.succeed();
            }
        }
        catch ( Throwable thrown )
        {
            throw rethrow$( thrown );
        }
    }

    private void continueFdrsLaunch( SplashScreen splashScreen )
    {
        try
        {
            appFrameShell.setActive();

            // The client area excludes the title bar and borders, so the root composite fills only
            // the usable inside of the shell.
            Rectangle shellBounds = appFrameShell.getClientArea();

            rootComposite.setBounds( shellBounds );

            // start the splash screen progress
            splashScreen.start();

            // The login binder may not be registered as a service, and then the frame is simply
            // not bound to it.
            LoginScreenBinder loginScreenBinder = (LoginScreenBinder) ServiceHelper.getService( LoginScreenBinder.class );

            if ( loginScreenBinder != null )
            {
                loginScreenBinder.setApplicationHostFrame( this );
            }
        }
        catch ( Throwable thrown )
        {
            throw rethrow$( thrown );
        }
    }

    // Create the tray item
    private void createTrayItem( Image icon )
    {
        TrayItem tempTrayItem = new TrayItem( tray, SWT.NONE );
        trayItem = tempTrayItem;

        // Create the right click menu items
        createRightClickMenusInTrayItem();
        // Add the left click events
        createLeftClickMenusInTrayItem();

        trayItem.setImage( icon );
    }
}
