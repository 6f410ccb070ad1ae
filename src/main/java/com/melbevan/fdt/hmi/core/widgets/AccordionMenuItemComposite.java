package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Internal implementation for a {@link AccordionMenuItemData}.<br> 
 *<br>
 * This implementation contains a {@link AccordionMenuEntryCanvas} to display itself and handles the callbacks to 
 * {@link AccordionMenuWidget} 
 */
public class AccordionMenuItemComposite extends Composite {

    // Name suffix used to associate this item with data.
    private static final String ITEM_DATA_NAME_SUFFIX = "MenuItem";
    
    // Reference to the owner.
    private AccordionMenuWidget menuWidget;
    
    // Menu item data for this MenuItem Component.
    private AccordionMenuItemData menuItemData;
    
    // The entry canvas that is rendered for this MenuItem
    private AccordionMenuEntryCanvas entryCanvas;

    /**
     * Constructor
     * @param parent Parent composite
     * @param style Style.
     * @param menuWidget Reference to the owner
     * @param menuItemData The data for this menu item.
     * @param options Options to be used.
     */
    public AccordionMenuItemComposite(Composite parent, int style, final AccordionMenuWidget menuWidget, AccordionMenuItemData menuItemData,
            AccordionMenuOptions options) {
        super(parent, style);

        this.menuWidget = menuWidget;
        this.menuItemData = menuItemData;

        // Layout used by this Composite is a single column Grid Layout with no margins.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);

        // Create a header. This is same for a menu or a menu item in that this
        // will be clickable. This is why this is implemented using a Canvas and not a button.
        entryCanvas = new AccordionMenuEntryCanvas(this, SWT.NONE, menuItemData, options);
        // The canvas fills the row width so the whole row is clickable.
        GridData gdCanvas = new GridData();
        gdCanvas.grabExcessHorizontalSpace = true;
        gdCanvas.horizontalAlignment = SWT.FILL;
        entryCanvas.setLayoutData(gdCanvas);

        // Uses the same suffix as AccordionMenuComposite, so items and menus share one ID-keyed
        // naming scheme.
        WidgetDataHelper.setNameData(this, menuItemData.getId(), ITEM_DATA_NAME_SUFFIX);

        // Tell the menu widget that a menu item has been selected.
        entryCanvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(@SuppressWarnings("unused") MouseEvent e) {
                // Mouse down always reports a selection here; AccordionMenuWidget drops it for
                // disabled items.
                notifyMenuItemSelected();
            }
        });
    }

    /**
     * Call to the menu widget to notify that this menu item has been selected.
     */
    private void notifyMenuItemSelected() {
        menuWidget.notifyMenuItemSelected(menuItemData);        
    }

    /**
     * Public accessor
     * @return AccordionMenuItemData
     */
    public AccordionMenuItemData getMenuItemData() {
        return menuItemData;
    }

    /**
     * Public accessor
     * @return AccordionMenuEntryCanvas.
     */
    public AccordionMenuEntryCanvas getAccordionMenuEntryCanvas() {
        // findMenuItem returns this canvas when the item ID matches.
        return entryCanvas;
    }
}
