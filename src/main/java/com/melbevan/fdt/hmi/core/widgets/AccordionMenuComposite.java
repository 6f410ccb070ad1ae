package com.melbevan.fdt.hmi.core.widgets;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Internal implementation of an {@link AccordionMenuWidget}.<br>
 *<br>
 */
public class AccordionMenuComposite extends Composite {

    /**
     * Constant used as a suffix to the name data associated with an individual item. The actual name is the 
     * ID of the item, plus this suffix. 
     */
    private static final String ITEM_DATA_NAME_SUFFIX = "MenuItem";

    // Data specified by the client.
    private AccordionMenuOptions menuOptions;

    // This flag is set to true if this is the Root Menu. 
    private boolean rootMenu = false;

    /**
     * Composites for the direct children, in menu entry order; toggled on a header click and
     * searched by findMenuItem.
     */
    private ArrayList<Composite> childEntries = new ArrayList<Composite>();

    // Ref to the top level menu widget. This is needed for callbacks etc.
    private AccordionMenuWidget menuWidget;

    /**
     * Constructor
     * @param parent Parent Composite
     * @param style Composite style.
     * @param menuWidget Owner widget
     * @param menuData Menu data.
     * @param menuOptions Widget options.
     */
    public AccordionMenuComposite(Composite parent, int style, final AccordionMenuWidget menuWidget, final AccordionMenuData menuData,
            final AccordionMenuOptions menuOptions) {
        super(parent, style);

        // Set the properties from the client.
        this.menuWidget = menuWidget;
        this.menuOptions = menuOptions;

        // Determine if this is a root menu.
        rootMenu = menuData instanceof AccordionRootMenuData;

        // Create a layout with zero margins to prevent any spacing.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);
        
        // Do not render a menu heading if we are a root menu. Root menus do not need a select/expand/collapse behavior
        if (!rootMenu) {
            // Create a header. This is same for a menu or a menu item in that this
            // will be clickable. This is why this is implemented using a Canvas and not a button.
            AccordionMenuEntryCanvas entryCanvas = new AccordionMenuEntryCanvas(this, SWT.NONE, menuData, menuOptions);
            GridData gdCanvas = new GridData();
            gdCanvas.grabExcessHorizontalSpace = true;
            gdCanvas.horizontalAlignment = SWT.FILL;
            entryCanvas.setLayoutData(gdCanvas);
            // Clicking a menu header toggles its children. A menu with no children behaves as a
            // leaf and reports an item selection instead.
            entryCanvas.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(@SuppressWarnings("unused") MouseEvent e) {
                    // Toggle the visibility of the children. we only need to do this if we actually have children.
                    if (childEntries.size() > 0) {
                        // Ends up holding the last child's new state. All children flip together,
                        // so they stay in step only if they started in step.
                        boolean expandedState = false;
                        // Loop through all our children and toggle their visibility.
                        for (Iterator<Composite> iter = childEntries.iterator(); iter.hasNext();) {
                            Composite item = iter.next();
                            GridData gd = (GridData) item.getLayoutData();
                            // exclude makes GridLayout skip the child entirely, collapsing it
                            // without disposing it.
                            gd.exclude = !gd.exclude;
                            expandedState = !gd.exclude;
                            item.setVisible(expandedState);
                            // Lays out and packs the whole widget, not just this composite, so the
                            // height change reaches the top; this runs once per child.
                            menuWidget.layout(true);
                            menuWidget.pack(true);
                        }
                        // Notify the layout that a menu was selected.Note that the expanded state has been set based on the 
                        // state of the ExcludeData for the children.
                        menuWidget.notifyMenuSelected(menuData, expandedState);
                    }
                    else {
                        // No children, this is a leaf node. Notify the UI that this menu/menuItem was selected.
                        menuWidget.notifyMenuItemSelected(menuData);
                    }
                }
            });
        }

        // If this is a Menu item, create a Composite and add to layout
        // If this is a Menu, create a Composite with Composite children and add to layout. 
        createEntries(menuData.getMenuEntries());

        // Associate the data with this composite.
        WidgetDataHelper.setNameData(this, menuData.getId(), ITEM_DATA_NAME_SUFFIX);
    }

    /**
     * Method to create the child entries.
     * @param menuEntries List of menu entris.
     */
    private void createEntries(ArrayList<AccordionMenuEntryData> menuEntries) {

        // Entries that are neither AccordionMenuData nor AccordionMenuItemData are skipped. The
        // expanded state comes from the entry's parent, which AccordionMenuData.add sets.
        for (AccordionMenuEntryData menuEntryData : menuEntries) {

            AccordionMenuData parentEntryData = menuEntryData.getParentMenuData();
            boolean expandedState = false;
            if (parentEntryData != null) {
                expandedState = parentEntryData.isExpanded();
            }
            if (menuEntryData instanceof AccordionMenuData) {
                // Child entry is a Menu, create a menu Composite.
                AccordionMenuData menuData = (AccordionMenuData) menuEntryData;
                // Recurses: the child menu builds its own header and its own children.
                AccordionMenuComposite menuComposite = new AccordionMenuComposite(this, SWT.NONE, menuWidget, menuData, menuOptions);

                GridData compositeGridData = new GridData();
                compositeGridData.grabExcessHorizontalSpace = true;
                compositeGridData.horizontalAlignment = SWT.FILL;
                // The child is excluded unless this is the root menu or the parent is expanded.
                compositeGridData.exclude = !rootMenu && !expandedState;
                menuComposite.setLayoutData(compositeGridData);
                childEntries.add(menuComposite);
            }
            else if (menuEntryData instanceof AccordionMenuItemData) {
                // Child is Menu Item, create a Menu Item Composite.
                AccordionMenuItemData menuItemData = (AccordionMenuItemData) menuEntryData;
                AccordionMenuItemComposite menuItemComposite = new AccordionMenuItemComposite(this, SWT.NONE, menuWidget, menuItemData,
                        menuOptions);

                GridData compositeGridData = new GridData();
                compositeGridData.grabExcessHorizontalSpace = true;
                compositeGridData.horizontalAlignment = SWT.FILL;
                // The child is excluded unless this is the root menu or the parent is expanded.
                compositeGridData.exclude = !rootMenu && !expandedState;
                menuItemComposite.setLayoutData(compositeGridData);
                childEntries.add(menuItemComposite);
            }
        }
    }

    /**
     * Method to find a particular menu item and return its entry canvas.
     * @param menuID Menu item ID
     * @return AccordionMenuEntryCanvas
     */
    public AccordionMenuEntryCanvas findMenuItem(String menuID) {
        // Depth-first search in entry order; the first match wins, and null means no item below
        // this menu has that ID. Only item composites are matched, never menu headers.
        AccordionMenuEntryCanvas retVal = null;
        for (Iterator<Composite> iter = childEntries.iterator(); iter.hasNext();) {
            Composite composite = iter.next();
            // If we are dealing with a menu entry.
            if (composite instanceof AccordionMenuComposite) {
                AccordionMenuComposite menuComposite = (AccordionMenuComposite) composite;
                retVal = menuComposite.findMenuItem(menuID);
            }
            else if (composite instanceof AccordionMenuItemComposite) {
                AccordionMenuItemComposite menuItemComposite = (AccordionMenuItemComposite) composite;
                // Every item's ID must be non-null, because equals is called on it.
                if (menuItemComposite.getMenuItemData().getId().equals(menuID)) {
                    retVal = menuItemComposite.getAccordionMenuEntryCanvas();
                }
            }
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }
}
