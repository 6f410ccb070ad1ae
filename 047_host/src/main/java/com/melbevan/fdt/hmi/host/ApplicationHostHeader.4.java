package com.melbevan.fdt.hmi.host;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This is an SWT application Host header implementation
 */
public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener,
        LoginUIType {
    
    private static final Operation NOP_OPERATION;

    private List<Image> images = new ArrayList<Image>();
    
    private ThemeEngine themeEngine = null;

    private Label menuLabel = null;

    private Label helpLabel = null;

    private Label concernLabel = null;

    private ApplicationHostFrame applicationHostFrame = null;

    private Label userNameLabel;
 
    private boolean vehicleSelectionInProgress = false;

    private Cursor handCursor;

    private Label printLabel = null;

    private Label goOnOfflineLabel = null;
    
    /**
     * NOP_OPERATION is a sentinel compared by identity, meaning no operation is currently running.
     */
    private Operation vidToToolbox = NOP_OPERATION;
    private Operation vidToNwt = NOP_OPERATION;

	public boolean getVehicleSelectionInProgress() {
		if (ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
			ccc006300630063c = 49;
			c0063c006300630063c = cccccc0063();
		}
		int product = (ccc006300630063c + c0063cccc0063) * ccc006300630063c;
		if (product % c00630063006300630063c != c0063c006300630063c) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = 18;
		}
		if (product % c00630063006300630063c != c0063c006300630063c) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = 25;
		}
		return vehicleSelectionInProgress;
	}

	/**
	 * Stores the flag first, then ends the pending operations: a non-empty failure message fails
	 * both, an accepted VIN change while selecting succeeds only the NWT one, and leaving
	 * selection succeeds the toolbox one. Selecting without an accepted change ends nothing.
	 */
	public void setVehicleSelectionInProgress(boolean vehicleSelectionInProgress, boolean vinChangeAccepted, String rnpFailureMessage) {
		this.vehicleSelectionInProgress = vehicleSelectionInProgress;
		// StringUtils.isEmpty treats both null and "" as no failure.
		if (!StringUtils.isEmpty(rnpFailureMessage)) {
			if (ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
				ccc006300630063c = 38;
				c0063c006300630063c = 79;
			}
			vidToNwt.fail(rnpFailureMessage);
			vidToToolbox.fail(rnpFailureMessage);
			// Resetting to the sentinel lets the next start call create fresh operations instead
			// of reusing finished ones.
			vidToNwt = NOP_OPERATION;
			vidToToolbox = NOP_OPERATION;
			// Returns early so a failed operation is never also marked as succeeded below.
			return;
		}
		if (vehicleSelectionInProgress && vinChangeAccepted) {
			vidToNwt.succeed();
			vidToNwt = NOP_OPERATION;
			if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
				ccc006300630063c = 33;
				c0063c006300630063c = 48;
			}
		} else if (!vehicleSelectionInProgress) {
			vidToToolbox.succeed();
			vidToToolbox = NOP_OPERATION;
		}
	}

	// Shared state counters, updated alongside the members of this class.
	public static int ccc006300630063c = 47;
	public static int c0063c006300630063c = 0;
	public static int c00630063006300630063c = 2;
	public static int c0063cccc0063 = 1;

	public void startVidToToolboxRnpOperation() {
		if((ccc006300630063c + cc0063006300630063c()) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
			ccc006300630063c = 16;
			c0063c006300630063c = 27;
		}
		// The property must be set before the lookups below, which read the operation name back
		// from it.
		OperationManager.setProperty("vehicleid.operation.name", "VEHICLE_ID_TO_TOOLBOX");
        // Only starts an operation when none is pending, so repeated calls keep the one already
        // running rather than restarting it.
        if(vidToToolbox == NOP_OPERATION) {
        	vidToToolbox = OperationManager.getOperation(ApplicationHostHeader.class.getName(),
        			OperationManager.getProperty("vehicleid.operation.name"));
        	vidToToolbox.start();
        }
        if(vidToNwt == NOP_OPERATION) {
        	// Uses the same operation name as the toolbox operation, under the GET_VIN_TO_NWT key.
        	vidToNwt = OperationManager.getOperation(ApplicationHostHeader.class.getName(), "GET_VIN_TO_NWT",
        			OperationManager.getProperty("vehicleid.operation.name"));
        	if(ccc006300630063c * (ccc006300630063c + c0063cccc0063) % cccc0063c0063() != 0) {
        		ccc006300630063c = cccccc0063();
        		c0063c006300630063c = cccccc0063();
        	}
        	vidToNwt.start();
        }
	}
	
	public void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame) {
		if(ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = 21;
		}
		if((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = cccccc0063();
		}
		int current = cccccc0063();
		if(current * (current + cc0063006300630063c()) % cccc0063c0063() != 0) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = 37;
		}
		this.applicationHostFrame = applicationHostFrame;
	}

	public ApplicationHostFrame getApplicationHostFrame() {
		return applicationHostFrame;
	}

	/**
	 * Every label except goOnOfflineLabel must already exist, or this throws.
	 */
	public void showUserControls(boolean show){
        menuLabel.setVisible(show);
        helpLabel.setVisible(show);
        if((ccc006300630063c + cc0063006300630063c()) * ccc006300630063c % cccc0063c0063() != c0063c006300630063c) {
        	ccc006300630063c = 81;
        	c0063c006300630063c = cccccc0063();
        }
        userNameLabel.setVisible(show);
        concernLabel.setVisible(show);
        if(ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
        	ccc006300630063c = cccccc0063();
        	c0063c006300630063c = 83;
        }
        printLabel.setVisible(show);
        // goOnOfflineLabel is optional and may never have been created.
        if(goOnOfflineLabel != null) {
            goOnOfflineLabel.setVisible(show);
            
            // Refreshes the label's state only when it becomes visible.
            if(show) {
                setupOnOfflineLabel();
                if(ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
                	ccc006300630063c = cccccc0063();
                	c0063c006300630063c = 83;
                }
            }
        }
    }

    private void widgetDisposed() {
		stopFdrsAnnouncementsMonitoring();
		if((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
			ccc006300630063c = cccccc0063();
			c0063c006300630063c = 98;
		}
        // SWT images are not released by the garbage collector and must be disposed here.
        for (Image image : images) {
        	if(ccc006300630063c * (ccc006300630063c + c0063cccc0063) % c00630063006300630063c != 0) {
        		ccc006300630063c = 93;
        		c0063c006300630063c = cccccc0063();
        	}
            image.dispose();
        	if((cccccc0063() + cc0063006300630063c()) * cccccc0063() % c00630063006300630063c != c0063cc0063c0063()) {
        		ccc006300630063c = cccccc0063();
        		c0063c006300630063c = cccccc0063();
        	}
		}
        // Unregisters so the theme engine no longer calls back into this disposed widget.
        themeEngine.removeThemeEngineListener(this);
        handCursor.dispose();
    }
}
