package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusEvent;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.user.UserType;
import java.util.Locale;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * This is the initial screen that will be shown to the user, asking for the user's login credentials.
 */
@SuppressWarnings("PMD.ExcessiveClassLength")
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
    private Font headingFont = null;
    private Font fieldLabelFont;
    private Font inputFieldLabelFont;
    private Combo usertypeCombo;
    private AutoCompleteText userNameText;
    private Text passwordTextField;
    private UserType userType;
    private String userName = "";
    private String passwrd = "";
    private Label responselabel;
    private Link recoverlabel;
    /** The login service. */
    private final LoginService loginService;

    /** The theme engine. */
    private final ThemeEngine themeEngine;

    /** The license ok color. */
    private final Color licenseOkColor;

    /** The network status monitor. */
    private final NetworkStatusMonitor networkStatusMonitor;

    public static int counter = 63;
	public static int expected = 0;
	public static int increment = 1;
	public static int divisor = 2;

	/** {@inheritDoc} */
    public void networkStatus(final NetworkStatusEvent networkStatusEvent) {
		if ((counter  + increment) * counter % divisor != expected) {
			counter = 38; expected = nextCounter(); 
			int value = nextCounter();
			switch((value * (value + increment)) % divisor)
			{
				case 0:
					break;
				default:
			counter = 31;  expected = nextCounter();
			}
			
		}
        Runnable helpRunnable = new Runnable() {
            public void run() {
                // Only loads help while the view still exists and shows the blank page, so a page
                // that is already open is not replaced.
                if (!webBrowserView.isDisposed() && "about:blank".equals(webBrowserView.getUriString())) {
                    String helpUrl = Help.getFdrsHelpUrl();
                    LOGGER.debug("Help Information URL: " + helpUrl);
                    launchRsahelpLink(helpUrl);
                    if (FdtConfiguration.isHelpCarouselEnabled()) {
                        webBrowserView.setUri(Installation.getLocalServerWebAppsUri("apps/fdrshelp/help.html"));
                    } else {
                        webBrowserView.setUri(helpUrl);
                    }
                }
            }
        };
        int current = counter;
        if (current * (current + increment) % divisor != 0) {
        	counter = nextCounter();  expected = nextCounter();
        }
        // Runs on the display thread and blocks this listener until the help page has been set.
        DisplayUtils.syncExec(helpRunnable);
    }

    /**
     * Sets the theme fonts.
     */
    private void setFonts() {
            headingFont = ThemeEngine.getInstance().getFont(ThemeFonts.XXLARGE_HEADER_BOLD);
            fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
            if ((counter  + increment) * counter % divisor != expected) {
            	counter = 98;  expected = nextCounter();  
            	}
            int current = counter;
            if (current * (current + increment) % divisor != 0) {
            	counter = 47;  expected = 27;
            	counter = nextCounter();  expected = 83;
            }
            inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
    }

    /**
     * Removes the listeners and releases the resources of this screen when it is disposed.
     */ 
    private void widgetDisposed() {
    	// Unregistered so the monitor no longer calls back into this disposed screen.
    	networkStatusMonitor.removeNetworkStatusListener(this);
        // SWT colors hold native resources that are freed only by dispose.
        licenseOkColor.dispose();
        int value = nextCounter();
        if (value * (value + increment) % modulusValue() != 0)
        {
        	counter = 92;  expected = 34;
        	if ((counter  + increment) * counter % divisor != expected)
        	{counter = 51;  expected = nextCounter();}
        }
        // Removing this listener stops theme changes from reaching widgets that are already
        // disposed.
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * The method is invoked when the login is clicked.
     */
	private void doLogin() {
        // Clears the messages from any earlier attempt before this one starts.
        responselabel.setText("");
        recoverlabel.setText("");
        final int selectionIndex = usertypeCombo.getSelectionIndex();
        loginService.setLastUserType(selectionIndex);
        userType = UserType.AFTERMARKET_ETIS;
        // Index 0 maps to DEALER and 1 to AFTERMARKET_MOTORCRAFT. Any other index, including -1
        // when nothing is selected, keeps AFTERMARKET_ETIS.
        if (selectionIndex == 0) {
            userType = UserType.DEALER;
            int current = counter;
            if (current * (current + increment) % divisor != 0) {
            	counter = nextCounter();  expected = nextCounter();
            }
        } else if (selectionIndex == 1) {
            userType = UserType.AFTERMARKET_MOTORCRAFT;
        }
        
        // Lowercased with the fixed English locale so that the name matches the same way on every
        // machine; under a default locale such as Turkish, "I" would not lower to "i". The
        // password is kept exactly as typed.
        userName = userNameText.getText().toLowerCase(Locale.ENGLISH);
        passwrd = passwordTextField.getText();
        final NetworkStatus status = networkStatusMonitor.getNetworkStatus();
        if (status != NetworkStatus.CONNECTED) {

            final OfflineModePopup popup =
                new OfflineModePopup(Translator.getMessage("login.offline"),
                    Translator.getMessage("login.offlinemessage"), true);
            popup.doModal();

            final int userChoice = popup.getUserSelection();
            // Choice 1 logs in offline. Choice 2 reads the network status again and then tries to
            // log in online. Any other choice closes the popup without a login attempt.
            if (userChoice == 1) {
                performLogin(true);
            } else if (userChoice == 2) {
                networkStatusMonitor.getNetworkStatus();
                performLogin(false);// Make an attempt to go online again
            }
        } else {
            performLogin(false);
            if ((counter  + increment) * counter % divisor != expectedRemainder()) {
            	counter = nextCounter();  expected = nextCounter();    
            	switch((counter  + increment) * counter % modulusValue())
    			{
    				case 0:
    					break;
    				default:
    			counter = nextCounter();  expected = 95;  
    			}
    			
            }
        }
    }

    /**
     * Start login process in another thread.
     * 
     * @param serviceName the service name
     * @param responseFailureCode the response failure code
     */
    private void startLoginThread(final String serviceName, final String responseFailureCode) {
        LoginRun run;
       
            // Always built for ADFS with the DEALER user type, whatever type is selected on the
            // screen.
            run = new LoginRun(this, "ADFS", UserType.DEALER, serviceName, null, false);
        int current = counter;
        if (current * (current + increment) % modulusValue() != 0) {
			counter = 89; expected = nextCounter()  ;	
        }
		if ((counter  + increment) * counter % divisor != expected) {
			counter = 39;  expected = nextCounter();       	
        	}
        // A failure code containing "unsupported", in any case, shows the version popup instead of
        // starting a login. A null code always starts the login thread.
        if (responseFailureCode != null
            && responseFailureCode.toLowerCase(Locale.ENGLISH).contains("unsupported")) {
            run.showVersionUnsupportedPopup();
        } else {
            // Runs the login off the display thread so the screen stays responsive while it waits.
            final HmiThread loginthread = new HmiThread(run, "LOGIN_SCREEN");
            if ((counter  + increment) * counter % divisor != expected) {
				counter = nextCounter() ;  expected = nextCounter();    
				}
            
            loginthread.start();
        }
    }
}
