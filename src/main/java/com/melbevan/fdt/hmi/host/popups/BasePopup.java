package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple popup class based on an SWT Composite.
 * 
 * All popups must derive from this class and create the display.
 *  
 * The popup will NOT be visible after construction. Use one of the do... methods to display the 
 * popup and begin response processing. 
 */
public abstract class BasePopup extends Composite {
    
    /**
     * Must be set with setPopupManager() before any popup is constructed, because both
     * constructors take the parent shell from it.
     */
    private static PopupManager popupManager;
    
    // The parent popup when one popup spawns another.
    private BasePopup parentBasePopup;
    
    
    	/**
	 * Constructs the popup. You must call one of the do... methods
	 * to make the popup visible and begin display processing.
	 */
	public BasePopup() {
		// Create the parent for this popup-- the popup manager is responsible for
		// other high level popup management actions.
		super(getPopupManager().getParentShell(), SWT.NONE);
		
		// Do this right away and set it visible only when the popup is ready for display.
		// This ensures the creation code cannot see any sizing or paint events.
		this.setVisible(false);		
	}

	/**
	 * Constructs the popup as the child of the specified popup.
	 * You must call one of the do... methods to make the popup
	 * visible and begin display processing.
	 */
	public BasePopup(BasePopup parent) {
		// Create the parent for this popup-- the popup manager is responsible for
		// other high level popup management actions.
		super(getPopupManager().getParentShell(), SWT.NONE);
		
		// Do this right away and set it visible only when the popup is ready for display.
		// This ensures the creation code cannot see any sizing or paint events.
		this.setVisible(false);		
		
		// Apply the parent information immediately so creation code
		// can properly determine the popup's parent.
		parentBasePopup = parent;
	}


	/**
	 * This method is called by the base popup class to make the popup
	 * draggable.
	 */
	protected abstract void setDraggable();
	
	
	/**
	 * This method is called by the base popup class to make the popup
	 * resizable.
	 */
	protected abstract void setResizable();

	
	/**
	 * Get the popup manager.
	 * 
	 * @return  Reference to the popup manager.
	 */
	public static PopupManager getPopupManager() {
	    return popupManager;
	}
	

	/**
	 * Set the popup manager.
	 * 
	 * @param   manager  The global singleton popup manager instance object.
	 */
	public static void setPopupManager(PopupManager manager) {
		popupManager = manager;
	}


	/**
	 * Set the parent popup after the popup is created and before it becomes visible.
	 */
	public void setParentBasePopup(BasePopup parent) {
		// Read only by doModal() and doModeless(), so it has to be set before either is called.
		parentBasePopup = parent;
	}

	
	/**
     * Make the popup visible to the user and begin response processing for the
     * popup user interface. The parent popup or the root composite will be disabled
     * to make the popup application modal. The call blocks processing in this method
     * until the popup is closed.
     */
    public void doModal() {
    	// Exactly one of the parent popup or the root composite is disabled here, and the same one
    	// is re-enabled when the popup closes.
    	setDraggable();
    	setResizable();
    	
    	// Disable the parent popup or the root composite before making any display changes.
    	if (parentBasePopup != null) {
    		parentBasePopup.setEnabled(false);
    	}
    	else {
    		popupManager.getRootComposite().setEnabled(false);
    	}
    	
        // Do additional processing that must happen before the popup
        // is displayed.
        popupManager.addActivePopup(this);
    	
        // Make the popup visible.
        this.setVisible(true);
        
        // Move this popup above the parent in the composite z-order if this is not
        // a top level popup. This ensures that the popup gets displayed above its
        // parent rather than possibly behind it.
        if (parentBasePopup != null) {
        	moveAbove(parentBasePopup);
        }
        
        // Get the shell prior to running the modal loop the popup shell can become disposed
        // once the modal loop is exited.
        Shell shell = this.getShell();
        
        // Loop until the popup is disposed.
        DisplayUtils.runModalLoop(this);
    
        // If the shell was disposed during the loop, the parent is not re-enabled and the popup
        // stays registered with the manager.
        if (shell.isDisposed() == false) {
            // Reenable the parent popup or HMI root composite only when we first make sure the
            // shell has not been disposed.
        	if (parentBasePopup != null) {
        		parentBasePopup.setEnabled(true);
        	}
        	else {
        		popupManager.getRootComposite().setEnabled(true);
        	}
        	
        	popupManager.removeActivePopup(this);
        }
    }


	/**
     * Make the popup visible to the user and begin response processing for the
     * popup user interface. The parent popup or the root composite will be disabled
     * until the popup is disposed. The call returns immediately without processing
     * the message loop here.
     */
    public void doModeless() {
    	// Unlike doModal() this returns at once; re-enabling the parent and unregistering the
    	// popup happen in the dispose listener added below.
    	setDraggable();
    	setResizable();
    	
    	// Disable the parent popup or the root composite before making any display changes.
    	if (parentBasePopup != null) {
    		parentBasePopup.setEnabled(false);
    	}
    	else {
    		popupManager.getRootComposite().setEnabled(false);
    	}

        // Do additional processing that must happen before the popup
        // is displayed.
        popupManager.addActivePopup(this);
    	
        // Make the popup visible.
        this.setVisible(true);
        
        // Move this popup above the parent in the composite z-order if this is not
        // a top level popup. This ensures that the popup gets displayed above its
        // parent rather than possibly behind it.
        if (parentBasePopup != null) {
        	// Focus is forced only for child popups.
        	forceFocus();
            moveAbove(parentBasePopup);
        }
        
        addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				modelessWidgetDisposed();
			}
		});
    }

    /**
     * Runs once when the popup is disposed and undoes what doModeless() did before showing it.
     */
    private void modelessWidgetDisposed() {
    	// Enable the parent popup or the top level composite.
        if (parentBasePopup != null) {
    		parentBasePopup.setEnabled(true);
    	}
    	else {
    		popupManager.getRootComposite().setEnabled(true);
    	}
    	      
        popupManager.removeActivePopup(this);
    }

    
	/**
	 * Subclasses may override this; the base version does nothing.
	 */
	public void flashPopup() {
		// No action by default
	}
    
}
