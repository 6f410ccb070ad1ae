package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;

import java.util.Stack;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for BusyScreenPopupWithTickAndCancel.
 * This BusyScreen is for displaying the busy screen with connection
 * info and having an option to dismiss the Busyscreen.
 */
public class BusyScreenPopupWithTickAndCancelManager extends BasePopup {
    private static final Logger LOG = LoggerFactory.getLogger(BusyScreenPopupWithTickAndCancelManager.class);
    /**
     * There is a single manager and at most one popup. Every entry in busyScreens is shown through
     * that one popup.
     */
    private static BusyScreenPopupWithTickAndCancelManager instance = null;
    /**
     * Entries are pushed even when no popup is shown for them (null title or message). A non-empty
     * stack therefore does not mean a popup exists.
     */
    private Stack<BusyScreenData> busyScreens = new Stack<BusyScreenData>();
    private BusyScreenPopupWithTickAndCancel busyScreenPopup = null;
    /**
     * The popup buttons set this to SWT.CANCEL. Nothing in this class resets it.
     */
    private static int userSelection = 0;
    /**
     * Private constructor in order to make singleton type manager. Manager is responsible for creating the
     * busy screen popups and managing them.
     */
    private BusyScreenPopupWithTickAndCancelManager() {

    }
    /**
     * Set the popup as undraggable.
     */
    @Override
    protected void setDraggable() {
        // Do nothing
    }

    /**
     * Set the popup as non-resizable.
     */
    @Override
    protected void setResizable() {
        // Do nothing
    }
    /**
     * Synchronized method to return instance of the busy screen manager based on singleton pattern.
     * @return the busy screen manager
     */
    public static synchronized BusyScreenPopupWithTickAndCancelManager getInstance() {
        if (instance == null) {
            instance = new BusyScreenPopupWithTickAndCancelManager();
        }
        return instance;
    }

    // / <summary>
    // / Close busy screen of the given screen
    // / </summary>
    // / <param name="screen">Screen to be closed</param>
    public void closeScreen(final Screen screen) {
        // The close runs on the UI thread, and the caller blocks until it finishes. If the display
        // is null or disposed, nothing is closed.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    closeBusyScreen(screen);
                }
            });
        }
    }

    /**
     * Show busy screen.
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData
     */
    public BusyScreenData showBusyScreen(String parmTitle, String parmMessage) {
        // The entry is stored with a null screen, so closeBusyScreen((Screen) null) can find it.
        return (showBusyScreen(null, parmTitle, parmMessage));

    }
    /**
     * Show busy screen.
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData
     */
    public BusyScreenData showBusyScreen(String parmTitle, String parmMessage, DialogPopup parmParentPopup) {
        BusyScreenData busyScreenData = new BusyScreenData(null, parmTitle, parmMessage);
        // The entry is pushed before the null check. A call with a null title or message still
        // adds an entry that must be closed.
        busyScreens.push(busyScreenData);
        if ((parmTitle != null) && (parmMessage != null)) {
            if (busyScreenPopup == null) {
                busyScreenPopup = new BusyScreenPopupWithTickAndCancel(busyScreenData);
                busyScreenPopup.setParentBasePopup(parmParentPopup);
                busyScreenPopup.moveAbove(parmParentPopup);
                busyScreenPopup.forceFocus();
                busyScreenPopup.doModeless();
            } else {
                busyScreenPopup.updateBusyScreenData(busyScreenData);
            }
        }
        return busyScreenData;
    }

    /**
     * Show busy screen.
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData
     */
    public BusyScreenData showBusyScreen(String parmTitle, String parmMessage, DialogPopup parmParentPopup, 
            boolean showCancelButton) {
        BusyScreenData busyScreenData = new BusyScreenData(null, parmTitle, parmMessage);
        busyScreenData.setShowDismissButton(showCancelButton);
        busyScreens.push(busyScreenData);
        if ((parmTitle != null) && (parmMessage != null)) {
            if (busyScreenPopup == null) {
                busyScreenPopup = new BusyScreenPopupWithTickAndCancel(busyScreenData);
                busyScreenPopup.setParentBasePopup(parmParentPopup);
                busyScreenPopup.moveAbove(parmParentPopup);
                busyScreenPopup.forceFocus();
                busyScreenPopup.doModeless();
            } else {
                busyScreenPopup.updateBusyScreenData(busyScreenData);
            }
        }
        return busyScreenData;
    }

    /**
     * Show busy screen.
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData
     */
    public BusyScreenData showBusyScreenWithTickAndCancel(String parmTitle, String parmMessage, boolean showCancelButton, boolean serverStatus, boolean vehicleStatus) {
        BusyScreenData busyScreenData = new BusyScreenData(null, parmTitle, parmMessage);
        // The dismiss button is always shown here, labelled with the "fdt.cancel" key.
        // showCancelButton controls only the corner cross button. No parent popup is set.
        busyScreenData.setShowDismissButton(true);
        busyScreenData.setButtonName("fdt.cancel");
        busyScreenData.setShowCloseButton(showCancelButton);
        busyScreenData.setConnectionStatus(serverStatus,vehicleStatus);
        busyScreens.push(busyScreenData);
        if ((parmTitle != null) && (parmMessage != null)) {
            if (busyScreenPopup == null) {
                busyScreenPopup = new BusyScreenPopupWithTickAndCancel(busyScreenData);
                busyScreenPopup.forceFocus();
                busyScreenPopup.doModeless();
            } else {
                busyScreenPopup.updateBusyScreenData(busyScreenData);
            }
        }
        return busyScreenData;
    }
    
    /**
     * Show busy screen.
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData
     */
    public BusyScreenData showBusyScreen(String parmTitle, 
                                         String parmMessage, 
                                         DialogPopup parmParentPopup, 
                                         String parmButtonName, 
                                         boolean showCancelButton) {
        BusyScreenData busyScreenData = new BusyScreenData(null, parmTitle, parmMessage);
        // The dismiss button appears only for a non-empty name. The name is used as a translation
        // key.
        busyScreenData.setShowDismissButton((parmButtonName != null) && !parmButtonName.isEmpty());
        busyScreenData.setButtonName(parmButtonName);
        busyScreenData.setShowCloseButton(showCancelButton);
        
        busyScreens.push(busyScreenData);
        if ((parmTitle != null) && (parmMessage != null)) {
            if (busyScreenPopup == null) {
                busyScreenPopup = new BusyScreenPopupWithTickAndCancel(busyScreenData);
                busyScreenPopup.setParentBasePopup(parmParentPopup);
                busyScreenPopup.moveAbove(parmParentPopup);
                busyScreenPopup.forceFocus();
                busyScreenPopup.doModeless();
            } else {
                busyScreenPopup.updateBusyScreenData(busyScreenData);
            }
        }
        return busyScreenData;
    }

    /**
     * Show busy screen. This needs to be called in display thread.
     * @param parmScreen Screen
     * @param parmTitle Title
     * @param parmMessage message
     * @return BusyScreenData.
     */
    public BusyScreenData showBusyScreen(final Screen parmScreen, String parmTitle, String parmMessage) {

        BusyScreenData busyScreenData = null;
        // Only this variant returns null when the title or message is null, checks the parent
        // shell, and disables the root composite. The root composite is re-enabled whenever the
        // stack empties, no matter which variant opened the popup.
        if ((parmTitle != null) && (parmMessage != null) && !BasePopup.getPopupManager().isParentShellDisposed()) {
            busyScreenData = new BusyScreenData(parmScreen, parmTitle, parmMessage);
            busyScreens.push(busyScreenData);
            if (busyScreenPopup == null) {
                busyScreenPopup = new BusyScreenPopupWithTickAndCancel(busyScreenData);
                busyScreenPopup.setVisible(true);
                // Disable the root composite while the busy screen is shown
                BasePopup.getPopupManager().getRootComposite().setEnabled(false);
            } else {
                busyScreenPopup.updateBusyScreenData(busyScreenData);
            }
        }

        return busyScreenData;
    }

    /**
     * Close busy screen.
     * @param parmScreen Screen
     */
    public void closeBusyScreen(Screen parmScreen) {
        // Find busy screen data to remove
        BusyScreenData busyScreenDataForScreen = findBusyScreenData(parmScreen);
        // Close busy screen if found
        if (busyScreenDataForScreen != null) {
            closeBusyScreen(busyScreenDataForScreen);
        }
    }

    /**
     * Find busy screen data.
     * @param parmScreen the screen
     * @return the busy screen data
     */
    private BusyScreenData findBusyScreenData(Screen parmScreen) {
        BusyScreenData busyScreenDataForScreen = null;
        for (BusyScreenData busyScreenData : busyScreens) {
            // Screens are compared by identity. The loop keeps the last match, so the most
            // recently pushed entry for that screen is the one chosen.
            if (busyScreenData.getScreen() == parmScreen) {
                busyScreenDataForScreen = busyScreenData;
            }
        }
        return busyScreenDataForScreen;
    }

    /**
     * Close busy screen.
     * @param parmBusyScreenData the busy screen data.
     */
    public void closeBusyScreen(BusyScreenData parmBusyScreenData) {
        // Remove busy screen data from the stack
        busyScreens.remove(parmBusyScreenData);
        if (busyScreenPopup != null) {
            if (busyScreens.isEmpty()) {
                // Dispose of busy screen popup as there is nothing left to show
                busyScreenPopup.dispose();
                busyScreenPopup = null;
                // Re-enable as the busy screen event has been closed
                BasePopup.getPopupManager().getRootComposite().setEnabled(true);
            } else {
                // Repaint the busy screen popup with the latest busy screen data
                busyScreenPopup.updateBusyScreenData(busyScreens.peek());
            }
        }
    }

    
    /**
     * Close all busy screen.
     */
    public void closeAllBusyScreens() {
        // Close all busy screens
        while (!busyScreens.empty()) {
            // Each call removes the top entry, so the loop ends. The popup is disposed on the last
            // call.
            closeBusyScreen(busyScreens.peek());
        }
    }
    /**
     * Get argument by category.
     * @param parmCategory Category
     * @param parmScreenArguments Screen arguments
     * @return Argument arguments of type parmCategory
     */
    public static Argument getArgument(String parmCategory, Argument[] parmScreenArguments) {
        Argument argument = null;
        // Find argument with the specified category
        for (Argument a : parmScreenArguments) {
            // The last matching argument wins. If nothing matches, the result is null.
            if (a.getCategory().equals(parmCategory)) {
                argument = a;
            }
        }
        return argument;
    }
	/**
	 * @return the userSelection
	 */
	public static int getUserSelection() {
		return userSelection;
	}
	/**
	 * @param userSelection the userSelection to set
	 */
	public final static void setUserSelection(int userSelection) {
		BusyScreenPopupWithTickAndCancelManager.userSelection = userSelection;
	}
}
