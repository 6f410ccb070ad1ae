package com.melbevan.fdt.hmi.core.widgets;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * One menu level: an optional header entry plus a two-column children container. When a child is
 * indented, column one holds a spacer and column two holds the child; otherwise the child spans
 * both columns.
 */
public class CascadeMenuPanel extends Composite {
	
	private static final int MIN_MENU_PANEL_WIDTH = 200;
	
	private CascadeMenuWidget cascadeMenuWidget;
	private CascadeMenuEntry menuEntry;
	private boolean isRootMenuPanel;
	private boolean addSubMenuIndent;
	private boolean addMenuItemIndent;
	private boolean childrenExpanded;
	private Composite childrenContainer;
	private ArrayList<CascadeMenuPanel> subMenuPanels;
	protected ArrayList<CascadeMenuItemEntry> menuItemEntries;

	public CascadeMenuPanel(CascadeMenuWidget cascadeMenuWidget, Composite parent, final CascadeMenuData menuData) {
		super(parent, SWT.NONE);
		this.cascadeMenuWidget = cascadeMenuWidget;
		this.isRootMenuPanel = (menuData.isRootMenu());
		if (isRootMenuPanel) {
			// The root panel has no header to click, so it is always expanded. menuEntry stays
			// null here, so toggleChildren must not be called on a root panel.
			this.childrenExpanded = true;
		}
		this.addSubMenuIndent = menuData.getNestingLevel() > 0;
		// Sub-menus are indented only below nesting level 0; menu items are indented in every
		// non-root panel.
		this.addMenuItemIndent = !isRootMenuPanel; // indent menu items only when the root menu is not used
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 2;
		this.setLayout(gridLayout);
		this.setBackground(this.getParent().getBackground());
		this.setForeground(this.getParent().getForeground());

		// Add menu entry
		if (!isRootMenuPanel) {
			menuEntry = new CascadeMenuEntry(cascadeMenuWidget, this, menuData);
			GridData meLayoutData = new GridData();
			meLayoutData.grabExcessHorizontalSpace = true;
			meLayoutData.minimumWidth = MIN_MENU_PANEL_WIDTH;
			menuEntry.setLayoutData(meLayoutData);
			
			menuEntry.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent me) {
					toggleChildren();
				}
			});
		}

		childrenContainer = new Composite(this, SWT.NONE);
		childrenContainer.setBackground(this.getParent().getBackground());
		childrenContainer.setForeground(this.getParent().getForeground());
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 2;
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.verticalSpacing = 2;
		childrenContainer.setLayout(glayout);
		GridData ccLayoutData = new GridData();
		ccLayoutData.grabExcessHorizontalSpace = true;
		ccLayoutData.minimumWidth = MIN_MENU_PANEL_WIDTH;
		// While collapsed, the container is excluded from the grid layout. toggleChildren flips
		// this flag.
		ccLayoutData.exclude = !childrenExpanded;
		childrenContainer.setLayoutData(ccLayoutData);
		
		// Create sub-menu panels if any
		ArrayList<CascadeMenuData> subMenus = menuData.getSubMenus();
		if (subMenus != null) {
			subMenuPanels = new ArrayList<CascadeMenuPanel>();
			for (CascadeMenuData subMenuData : subMenus) {
				if (addSubMenuIndent) {
					new SpacerPanel(childrenContainer);
				}
				CascadeMenuPanel subMenuPanel = new CascadeMenuPanel(cascadeMenuWidget, childrenContainer, subMenuData);
				GridData mpLayoutData = new GridData();
				mpLayoutData.grabExcessHorizontalSpace = true;
				mpLayoutData.minimumWidth = MIN_MENU_PANEL_WIDTH;
				// A span of 1 after a spacer keeps each row at two cells; without a spacer, a span
				// of 2 fills the row. A mismatch would shift later children into the wrong column.
				mpLayoutData.horizontalSpan = addSubMenuIndent ? 1 : 2;
				subMenuPanel.setLayoutData(mpLayoutData);
				subMenuPanels.add(subMenuPanel);
			}
		}
		
		// Create menu items panels if any
		ArrayList<CascadeMenuItemData> menuItems = menuData.getMenuItems();
		if (menuItems != null) {
			menuItemEntries = new ArrayList<CascadeMenuItemEntry>();
			for (CascadeMenuItemData menuItemData : menuItems) {
				if (addMenuItemIndent) {
					new SpacerPanel(childrenContainer);
				}
				CascadeMenuItemEntry menItemEntry = new CascadeMenuItemEntry(cascadeMenuWidget, childrenContainer, menuItemData);
				GridData miLayoutData = new GridData();
				miLayoutData.grabExcessHorizontalSpace = true;
				miLayoutData.minimumWidth = MIN_MENU_PANEL_WIDTH;
				miLayoutData.horizontalSpan = addMenuItemIndent ? 1 : 2;
				menItemEntry.setLayoutData(miLayoutData);
				
				menItemEntry.addMouseListener(new MenuItemsMouseListener(cascadeMenuWidget, menItemEntry));
				menuItemEntries.add(menItemEntry);
			}
		}
	}
	
	private static class MenuItemsMouseListener extends MouseAdapter {
		
		private CascadeMenuItemEntry menuItemEntry;
		private CascadeMenuWidget cascadeMenuWidget;
		
		public MenuItemsMouseListener(CascadeMenuWidget cascadeMenuWidget, CascadeMenuItemEntry menuItemEntry) {
			this.cascadeMenuWidget = cascadeMenuWidget;
			this.menuItemEntry = menuItemEntry;
		}
		
		@Override
		public void mouseDown(MouseEvent me) {
			if (cascadeMenuWidget.options.isMultiSelectionEnabled()) {
				
				// find the maximum number of selections applying to the given menu item by looking at its parent menu panels
				// the first parent menu panel that specifies the max selection wins (closest to the menu item)
				CascadeMenuData maxSelectionLimiter = getMaxSelectionLimiter(menuItemEntry);
				if (maxSelectionLimiter != null) {
					// there is a limit on how many items can be selected
					
					switch (maxSelectionLimiter.getMaxSelection()) {
					// A limit of 1 acts as single selection within the limiting menu. The state is
					// read before deselect, because deselect may clear it.
					case 1:
						boolean itemSelected = menuItemEntry.isSelected();
						// using single selection mode: remove the selections off of any other children of the limiting menu panel
						cascadeMenuWidget.deselect(maxSelectionLimiter);
						if (itemSelected == false) {
							// the menu item used to be deselected, so reselect it for single selection mode
							menuItemEntry.setSelected(true);
							menuItemEntry.updateColors();
						} else {
							// the menu item used to be selected, so deselect it
							menuItemEntry.setSelected(false);
						}
						break;
					// Any other limit. Selecting is allowed only while under the limit;
					// deselecting is always allowed. Example: with a limit of 3 and 3 items
					// selected, clicking an unselected item does nothing, and clicking a selected
					// one leaves 2. With a limit of 0, only deselection is possible.
					default:
						int numSelections = cascadeMenuWidget.getSelection(maxSelectionLimiter).size();
						if (numSelections < maxSelectionLimiter.getMaxSelection() || menuItemEntry.isSelected()) {
							// highlight the item if it will not go over the limit or if it is already selected
							// always allow to deselect
							menuItemEntry.toggleSelection();
						}
					}
					
				} else {
					// there is no limit on how many items can be selected
					menuItemEntry.toggleSelection();
				}
			} else {
				// Single-selection mode clears the whole widget first. Clicking the already
				// selected item therefore leaves nothing selected.
				boolean itemSelected = menuItemEntry.isSelected();
				// only single selection allowed
				cascadeMenuWidget.deselectAll();
				if (itemSelected == false) {
					// the menu item used to be deselected, so reselect it
					menuItemEntry.setSelected(true);
					menuItemEntry.updateColors();
				} else {
					// the menu item used to be selected, so deselect it
					menuItemEntry.setSelected(false);
				}
			}
		}
		
	}
	
	/**
	 * Recomputes the scrolled composite's minimum size so that the scrollbars match the new
	 * expanded or collapsed height. Requires a non-root panel.
	 */
	public void toggleChildren() {
		childrenExpanded = !childrenExpanded;
		
		menuEntry.setIcon(!childrenExpanded);
		GridData hideData = (GridData) childrenContainer.getLayoutData();
		hideData.exclude = !childrenExpanded;
		childrenContainer.setVisible(childrenExpanded);
		
		cascadeMenuWidget.contentPanel.layout();
		cascadeMenuWidget.scrolledComposite.setMinSize(cascadeMenuWidget.contentPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Recursively repaints every item from its data, for example after selections were changed
	 * without going through the entries.
	 */
	public void refreshState() {
		if (subMenuPanels != null) {
			for (CascadeMenuPanel subMenuPanel : subMenuPanels) {
				subMenuPanel.refreshState();
			}
		}
		
		if (menuItemEntries != null) {
			for (CascadeMenuItemEntry menuItemEntry : menuItemEntries) {
				menuItemEntry.updateColors();
			}
		}
	}
	
	/**
	 * Returns the nearest enclosing menu with a limit, or null if none is found. Relies on the
	 * parent links that importXml sets through refreshMenuDataRelationships.
	 */
	private static CascadeMenuData getMaxSelectionLimiter(CascadeMenuItemEntry menuItemEntry) {
		// starting with the parent node of the given menu item, 
		// look in the parent menu panels for the max selection limiter 
		CascadeMenuData maxSelectionLimiter = null;
		CascadeMenuData parentMenuData = menuItemEntry.getMenuItemData().getParentMenuData();
		while (maxSelectionLimiter == null && parentMenuData != null) {
			// A maxSelection of -1 or below means this menu sets no limit, so the search continues
			// upward.
			if (parentMenuData.getMaxSelection() > -1) {
				maxSelectionLimiter = parentMenuData;
			} else {
				parentMenuData = parentMenuData.getParentMenuData();
			}
		}
		return maxSelectionLimiter;
	}
}
