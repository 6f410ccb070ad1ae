package com.melbevan.fdt.hmi.core.widgets.tabbedview;

import com.melbevan.fdt.hmi.core.widgets.FdtWidget;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one view per tab in a StackLayout, where only layout.topControl is visible. The views list
 * tracks created views until they are disposed.
 */
public class TabPane extends Composite implements FdtWidget {
	private static final transient Logger LOG = LoggerFactory.getLogger(TabPane.class);
	private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
	private ArrayList<Composite> views = new ArrayList<Composite>();

	// Options for the tab pane.
	private TabOptions options;

	// Stack layout to select views
	private StackLayout layout;

	/**
	 * Color options updated.
	 */
    public void optionsUpdated() {
        // Update the background color of the tab pane.
        if (layout.topControl != null) {
        	// The color comes from the provider for the visible view, otherwise from the options.
        	// It may be null, which resets the control to its default background.
        	setBackground(getTabPaneBackgroundColor((Composite) layout.topControl));
        }

        for (TabItem item : tabItems) {
        	item.redraw();
        }
    }

    /**
     * Constructor.
     *
     * @param parent parent composite
     * @param style SWT style
     * @param options tab options
     */
	public TabPane(Composite parent, int style, TabOptions options) {

		super(parent, style);

		// Options must be non-null because the constructor reads margins from it right away.
		this.options = options;

		layout = new StackLayout();
		// Margins are read only here. Later setTabPaneMargin calls do not change this pane, and
		// optionsUpdated does not reapply them. StackLayout uses marginWidth for both left and
		// right and marginHeight for top and bottom.
		layout.marginWidth = options.getTabPaneMargin(SWT.LEFT);
		layout.marginHeight = options.getTabPaneMargin(SWT.TOP);
		setLayout(layout);

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				TabPane.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * Dispose event listener
	 *
	 * @param e event
	 */
	private void widgetDisposed(DisposeEvent e) {
	}

	/**
	 * Add pane view
	 *
	 * @param tabItem tab item for custom view
	 * @param userData provided by tab item on creation.
	 */
	public Composite addView(TabItem tabItem, Object userData) {
		Composite view = null;
		TabPaneViewProvider provider = options.getTabPaneViewProvider();
		if (provider != null) {
			// The provider receives this pane as parent. The view must be a child of this pane for
			// the StackLayout to size and stack it.
			view = provider.createTabPaneView(tabItem, this, userData);
		}
		else {
			view = new Composite(this, SWT.NONE);
		}

		// Adjust background color of tab pane.
		setBackground(getTabPaneBackgroundColor(view));

		// The background follows the view added last until showView picks another one.
		views.add(view);

		// Add dispose listener to view
		view.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				childViewDisposed(e);
			}
		});

		return view;
	}

	/**
	 * Dispose event listener
	 *
	 * @param e event
	 */
	private void childViewDisposed(DisposeEvent e) {
		LOG.debug("Tab pane view disposed: {}", e.widget);
		views.remove(e.widget);
	}

	/**
	 * Show pane view
	 *
	 * @param view to show
	 */
	public void showView(Composite view) {
		LOG.debug("Showing view {}, number of views {}", view, views.size());
		// A null or disposed view leaves the current top control unchanged. The background is
		// still recomputed below, passing that view to the provider.
		if (view != null && !view.isDisposed()) {
            layout.topControl = view;
            layout();
        }
        setBackground(getTabPaneBackgroundColor(view));
	}

	/**
	 * Return the tab pane background color
	 *
	 * @param view current view
	 */
	protected Color getTabPaneBackgroundColor(Composite view) {
		// Ask the view provider first, fall back to the options color.
		Color backgroundColor = null;
		// A provider may return null to defer to the options color.
		if (options.getTabPaneViewProvider() != null) {
        	backgroundColor = options.getTabPaneViewProvider().getTabPaneBackgroundColor(view);
        }
        if (backgroundColor == null) {
        	backgroundColor = options.getTabPaneBackgroundColor();
        }
		return backgroundColor;
	}
}
