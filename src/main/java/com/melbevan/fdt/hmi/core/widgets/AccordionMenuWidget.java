package com.melbevan.fdt.hmi.core.widgets;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget that implements an Accordion Menu.<br>
 *<br>
 * The Accordion Menu is drawn by taking data specified by {@link AccordionMenuData} and {@link AccordionMenuItemData}
 * instances added to the {@link AccordionRootMenuData}. {@link AccordionMenuData} represents a Menu and 
 * associated children and {@link AccordionMenuItemData} represents a single menu item with no children.<br> 
 *<br>
 * The sizing behavior of the Accordion Menu is such that the Accordion Menu sizes itself to display all its
 * contents. Therefore usage of this widget requires encapsulating it in container with a Scrollbar
 * so the widget scroll if its height is greater than the Screen height.<br>
 *<br>
 * The Accordion menu is made up of two classes. {@link AccordionMenuComposite} represents a top level container
 * for Child entries. Each child entry is either a {@link AccordionMenuComposite} or a {@link AccordionMenuItemComposite}<br>
 * {@link AccordionMenuComposite} contains a {@link AccordionMenuEntryCanvas} that represents the name of the menu.
 *
 */
public class AccordionMenuWidget extends Composite implements FdtWidget {
	/** 
	 * Gradient image that defines the background of the menu 
     */
	private Image gradientBackgroundImage = null;

	/** 
	 * Options to be used by the Accordion Menu.
	 */
	private AccordionMenuOptions menuOptions;

	/**
	 * Vector of listeners attached to this widget. 
	 */
	private Vector<AccordionMenuListener> listeners = new Vector<AccordionMenuListener>();
	
	/**
	 * Reference to the top level menu composite for the Root menu. 
	 */
	private AccordionMenuComposite rootAccordionMenuComposite;

	/**
	 * Constructor takes in a Root menu Data Model and handles the conversion from the data model to the 
	 * accordion Menu Composite Heirarchy. 
	 * @param parent Composite parent
	 * @param style SWT style.
	 * @param menuData Menu Data for the Root Menu.
	 * @param menuOptions Options to be used for the Accordion Menu.
	 */
	public AccordionMenuWidget(Composite parent, int style, AccordionRootMenuData menuData, AccordionMenuOptions menuOptions) {
		super(parent, style);

		// Keep a reference of the Options.
		this.menuOptions = menuOptions;

		// Create a layout with zero margins to prevent any spacing.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		/* Recursively evaluate the root to create the object hierarchy. */
		rootAccordionMenuComposite = new AccordionMenuComposite(this, SWT.NONE, this, menuData, menuOptions);
		
		// Add in the ControlListener so that we get the Resize callback.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Regenerates the gradient on every resize; no background image is set before the
				// first resize.
				AccordionMenuWidget.this.controlResized(e);
			}
		});

		// Add a Dispose Listener so that we can dispose of the resources 
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				AccordionMenuWidget.this.accordionMenuWidgetDisposed();
			}
		});
	}

	/**
	 * Callback handler for widget disposed.
	 */
	private void accordionMenuWidgetDisposed() {
		/* Dispose of any resources we were responsible */
		if (gradientBackgroundImage != null) {
			gradientBackgroundImage.dispose();
		}
	}

	/**
	 * Attach a AccordianWidgetListener
	 *
	 * @param listener listener
	 */
	public void addAccordionMenuListener(AccordionMenuListener listener) {
		// Duplicates are kept, so a listener added twice gets each event twice;
		// removeAccordionMenuListener drops one occurrence.
		listeners.add(listener);
	}

	/**
	 * Detach a AccordianWidgetListener
	 *
	 * @param listener listener
	 */
	public void removeAccordionMenuListener(AccordionMenuListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The widget has been resized; regenerate the gradient background image
	 * and dispose of the previous one.
	 *
	 * @param event ControlEvent
	 */
	private void controlResized(@SuppressWarnings("unused") ControlEvent event) {
		Rectangle rect = getClientArea();
		// The image is one pixel wide and as tall as the client area, and SWT tiles the background
		// image across the width. The height is at least 1 because an SWT Image cannot have a zero
		// size.
		Image image = new Image(getDisplay(), 1, Math.max(1, rect.height));
		GC gc = new GC(image);

		// With a vertical fill, the foreground is the top color and the background is the bottom
		// color.
		gc.setForeground(menuOptions.getBackgroundColor1());
		gc.setBackground(menuOptions.getBackgroundColor2());

		// Draw the gradient.
		gc.fillGradientRectangle(rect.x, rect.y, 1, rect.height, true);

		// Clean up.
		gc.dispose();
		// The new image is installed before the old one is disposed, so the widget never holds a
		// disposed background.
		setBackgroundImage(image);
		if (gradientBackgroundImage != null) {
			gradientBackgroundImage.dispose();
		}
		gradientBackgroundImage = image;
	}

	/**
	 * Callback notification processing method for menu selected.
	 * @param menuData Menu data for the menu that was selected.
	 * @param menuExpanded Flag that indicates whether the Menu was expanded or not. true - menu expanded. False - Menu contracted.
	 */
	/* package */ void notifyMenuSelected(AccordionMenuEntryData menuData, boolean menuExpanded) {
		
		// Disabled menus raise no event, but the header has already toggled its children before
		// this call.
		if(menuData.isEnabled()) {
			AccordionMenuEvent event = new AccordionMenuEvent(this, menuData);
			// Listeners run synchronously on the calling thread in registration order and share
			// one event object. They must not add or remove listeners during the callback, or the
			// iterator fails.
			for (AccordionMenuListener listener : listeners) {
				listener.menuSelected(event, menuExpanded);
			}
		}
	}

	/**
	 * Callback notification processing method for menu Item selected.
	 * @param menuItemData Menu data for the menu that was selected.
	 */
    /* package */ void notifyMenuItemSelected(AccordionMenuEntryData menuItemData) {
        if(menuItemData.isEnabled()) {
            AccordionMenuEvent event = new AccordionMenuEvent(this, menuItemData);
            for (AccordionMenuListener listener : listeners) {
                listener.menuItemSelected(event);
            }
        }
    }

	
	/**
	 * Method to find a particular menu item and return its entry canvas.
	 * @param menuID Menu item ID
	 * @return AccordionMenuEntryCanvas
	 */
	public AccordionMenuEntryCanvas findMenuItem(String menuID) {
		// Searches the whole tree; returns null when no item has this ID.
		return rootAccordionMenuComposite.findMenuItem(menuID);
	}
}
