/*
 * Hosts a scrollable cascading menu whose selection state lives in a tree of CascadeMenuData nodes
 * rather than in the controls. The constructor wraps a content panel in a ScrolledComposite, sizes
 * the scroll area to the panel's preferred size, and hooks wheel scrolling, click-to-clear and
 * disposal. Selection queries and clearing walk the data tree depth-first, visiting sub-menus
 * before a node's own items. Clearing notifies registered listeners once for each item it actually
 * deselects, then asks the root menu panel to refresh its state.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CascadeMenuWidget extends Composite implements FdtWidget
{
    protected Theme theme;
    
    protected CascadeMenuData rootMenuData;
    
    protected CascadeMenuOptions options;
    
    protected ScrolledComposite scrolledComposite;
    
    protected CascadeMenuContentPanel contentPanel;
    
    /**
     * Vector permits duplicates, so a listener added twice is notified twice, and a single remove
     * drops only its first occurrence.
     */
    protected Vector<CascadeMenuListener> listeners = new Vector<CascadeMenuListener>();

    public CascadeMenuWidget(Composite parent, int style, CascadeMenuData rootMenuData, CascadeMenuOptions options)
    {
        super(parent, style);
        this.theme = ThemeFactory.getDefaultTheme();
        
        this.rootMenuData = rootMenuData;
        this.options = options;
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);
        
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setExpandHorizontal( true );
        scrolledComposite.setExpandVertical( true );
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        scrolledComposite.setLayoutData(gridData);
        
        // The panel is given this widget as its owner and the scrolled composite as its parent.
        contentPanel = new CascadeMenuContentPanel( this, scrolledComposite );
        scrolledComposite.setContent( contentPanel );
        // Passing -1 (SWT.DEFAULT) asks for the panel's preferred size; scrollbars appear when the
        // viewport is smaller, and the expand flags stretch the panel when it is larger.
        scrolledComposite.setMinSize( contentPanel.computeSize(-1, -1) );
        
        this.setFocus();
        scrolledComposite.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) 
			{
				double noSensitivity = 3;
				// Wheel clicks are grouped by three and rounded up, each step moving the origin 10
				// pixels: a count of 4 gives ceil(1.33) = 2 steps, 20 pixels up, and a count of -6
				// gives -2, two steps of 10 pixels down.
				int noScrolls = (int)Math.ceil(e.count/noSensitivity);
				while(noScrolls < 0)
				{
					scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y + 10);
					++noScrolls;
				}
				
				while(noScrolls > 0)
				{
					scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y - 10);
					--noScrolls;
				}
					
			}
		});
        
        contentPanel.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseDown(MouseEvent event)
            {
                // The listener is registered on contentPanel, so the source is that panel; a click
                // on its empty area takes focus and clears every selection.
                Composite selected = (Composite) event.widget;
                selected.setFocus();
                
                deselectAll();
            }
            
        });
        
        this.addDisposeListener( new DisposeListener() 
        {

            public void widgetDisposed( DisposeEvent e)
            {
                CascadeMenuWidget.this.widgetDisposed(e);
            }

        } );
    }
    
    public void addCascadeMenuListener( CascadeMenuListener listener )
    {
        listeners.add( listener );
    }

    public void removeCascadeMenuListener( CascadeMenuListener listener )
    {
        listeners.remove( listener );
    }

    public ArrayList<CascadeMenuItemData> getSelection()
    {
        ArrayList<CascadeMenuItemData> selections = new ArrayList<CascadeMenuItemData>();
        getSelection( rootMenuData, selections );
        return selections;
    }
    
    /**
     * Collects the selected items under the given node only, rather than the whole tree.
     */
    public ArrayList<CascadeMenuItemData> getSelection(CascadeMenuData menuData)
    {
        ArrayList<CascadeMenuItemData> selections = new ArrayList<CascadeMenuItemData>();
        getSelection( menuData, selections );
        return selections;
    }
    
    /**
     * Appends in depth-first order, sub-menus before the node's own items: a root holding sub-menu
     * A with a1 selected and its own selected item r1 yields [a1, r1]. Null sub-menu or item lists
     * are skipped.
     */
    private void getSelection( CascadeMenuData menuData, ArrayList<CascadeMenuItemData> selections)
    {
        ArrayList<CascadeMenuData> subMenus = menuData.getSubMenus();
    
        if (subMenus != null)
        {
            for (CascadeMenuData subMenu: subMenus)
            {
                getSelection(subMenu, selections);
            }
        }
    
        ArrayList<CascadeMenuItemData> items = menuData.getMenuItems();
        if (items != null)
        {
            for (CascadeMenuItemData item: items)
            {
                if (item.isSelected())
                {
                    selections.add( item );
                }
            }
        }
    }

    public void deselectAll()
    {
        deselect(rootMenuData);
    }

    /**
     * Clears selection under the given node and fires one notifySelectionChanged per item actually
     * changed, so three selected items fire three events and an empty tree fires none.
     */
    public void deselect(CascadeMenuData menuData)
    {
        ArrayList<CascadeMenuData> subMenus = menuData.getSubMenus();
    
        if (subMenus != null)
        {
            for (CascadeMenuData subMenu: subMenus)
            {
                deselect(subMenu);
            }
        }
    
        ArrayList<CascadeMenuItemData> items = menuData.getMenuItems();
        if (items != null)
        {
            for (CascadeMenuItemData item: items)
            {
                if (item.isSelected())
                {
                    item.setSelected( false );
                    this.notifySelectionChanged();
                }
            }
        }
        
        // Runs at every level of the recursion and always refreshes the root panel, even when a
        // sub-menu was passed in.
        refreshState();
    }
    
    public void refreshState()
    {
        // Does nothing if contentPanel is null.
        if (contentPanel != null)
        {
            contentPanel.getRootMenuPanel().refreshState();
        }
    }
    
    protected void notifySelectionChanged()
    {
        // Listeners are called in registration order with this widget as the event source.
        FdtWidgetEvent event  = new FdtWidgetEvent(this);
    	for (CascadeMenuListener listener : listeners)
        {
            listener.selectionChanged(event);
        }
    }
    
    private void widgetDisposed(DisposeEvent e)
    {
    }

}
