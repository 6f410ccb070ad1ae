/*
 * Builds an SWT screen with a two-branch cascade menu above a footer. The Systems branch lists
 * systems with their groups, and the Modules branch lists modules by acronym. The footer holds a
 * status label, a Go button and an Exit button. The menu listener keeps the latest selection,
 * toggles Go and rewrites the footer text with per-branch counts. Exit notifies the registered
 * SystemSelectScreenListeners. The screen registers with the shared ThemeEngine to recolor the
 * footer on theme changes and unregisters when disposed.
 */
package com.melbevan.fdt.hmi.tools.systemselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.CascadeMenuData;
import com.melbevan.fdt.hmi.core.widgets.CascadeMenuItemData;
import com.melbevan.fdt.hmi.core.widgets.CascadeMenuListener;
import com.melbevan.fdt.hmi.core.widgets.CascadeMenuOptions;
import com.melbevan.fdt.hmi.core.widgets.CascadeMenuWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetEvent;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiModuleAcronymComparator;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The container widget used by the HMI Tools application to allow the user to
 * select Systems or Modules to query.
 */

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SystemSelectScreen extends Composite implements ThemeEngineListener {

	private static final transient Logger LOG = LoggerFactory.getLogger(SystemSelectScreen.class);

	/** A list of attached listeners */
	private Vector<SystemSelectScreenListener> listeners = new Vector<SystemSelectScreenListener>();

	/** The cascade menu widget used for selecting Systems or Modules */
	private CascadeMenuWidget cascadeMenuWidget;

	/** The Composite associated with the footer bar */
	private Composite footerBar;

	/** The ThemeEngine */
	private ThemeEngine themeEngine = null;

	/** The footer's text label */
	private Label footerLabel;

	/** The Go button */
	private ButtonWidget goButton;

	/** The Exit button */
	private ButtonWidget exitButton;

	/** The selected menu items held by this class for later us */
	private ArrayList<CascadeMenuItemData> selectedMenuItemsData = null;

	/** The footer font */
	private Font footerFont;

	/**
	 * Creates a new system select screen. This widget is a container containing
	 * a cascade menu and a footer bar widgets along with a text label and two
	 * buttons in it.
	 * 
	 * @param parent
	 *            the parent container for this class
	 * @param systemsListWrapper
	 *            the list wrapper containing all of the Systems to be displayed
	 * @param modulesListWrapper
	 *            the list wrapper containing all of the Modules to be displayed
	 */
	public SystemSelectScreen(final Composite parent, final ListWrapper<com.melbevan.otx.services.vehicle.model.System> systemsListWrapper, final ListWrapper<Module> modulesListWrapper) {
		super(parent, SWT.NONE);

		// Registered here and removed in widgetDisposed. Without the removal, the engine would
		// keep a reference and could call themeChanged on a disposed screen, whose footer color
		// calls would throw SWT's widget-disposed error.
		themeEngine = ThemeEngine.getInstance();
		themeEngine.addThemeEngineListener(this);

		// Must be set before createFooterBar runs, because the footer label takes this font when
		// it is created.
		footerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		// One column stacks the menu over the footer. Margins and spacing are zero except a
		// 2-pixel top margin scaled for screen DPI.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);

		// Root with two branches, Systems then Modules, in the order they are added below.
		final CascadeMenuData rootMenuData = new CascadeMenuData();

		final CascadeMenuData systemsSubMenuData = new CascadeMenuData();
		systemsSubMenuData.setDisplayName(Translator.getMessage("fdt.systems"));
		systemsSubMenuData.setId("Systems");
		// Systems takes a maximum selection of 1, Modules 5; the footer shows the two counts
		// separately.
		systemsSubMenuData.setMaxSelection(1);

		rootMenuData.addMenu(systemsSubMenuData);

		// Sorting a copy leaves the caller's wrapper in its given order; systems sort by their
		// natural ordering.
		final List<com.melbevan.otx.services.vehicle.model.System> sortedSystemsList = new ArrayList<com.melbevan.otx.services.vehicle.model.System>(systemsListWrapper);
		Collections.sort(sortedSystemsList);

		for (final com.melbevan.otx.services.vehicle.model.System system : sortedSystemsList) {

			final CascadeMenuData systemSubMenuData = new CascadeMenuData();
			systemSubMenuData.setDisplayName(system.getTitle());
			// Each system becomes its own submenu, with its groups as selectable items.
			systemSubMenuData.setId(system.getUid());

			systemsSubMenuData.addMenu(systemSubMenuData);

			final List<Group> systemGroups = system.getGroups();
			// A system without groups still appears, as an empty submenu.
			if (systemGroups != null) {
				final List<Group> sortedGroupsList = new ArrayList<Group>(systemGroups);
				Collections.sort(sortedGroupsList);

				for (final Group systemGroup : sortedGroupsList) {
					final CascadeMenuItemData subMenuItemData = new CascadeMenuItemData();
					subMenuItemData.setDisplayName(systemGroup.getTitle());
					// The group title serves as both label and id, so two groups of one system
					// with the same title get the same id.
					subMenuItemData.setId(systemGroup.getTitle());

					systemSubMenuData.addMenuItem(subMenuItemData);
				}
			}
		}

		final CascadeMenuData modulesSubMenuData = new CascadeMenuData();
		modulesSubMenuData.setDisplayName(Translator.getMessage("fdt.modules"));
		modulesSubMenuData.setId("Modules");
		modulesSubMenuData.setMaxSelection(5);

		rootMenuData.addMenu(modulesSubMenuData);

		// Modules are wrapped as HmiModule so the acronym comparator can order them.
		final ArrayList<HmiModule> sortedHmiModulesList = new ArrayList<HmiModule>();
		for (Module module : modulesListWrapper) {
			sortedHmiModulesList.add(new HmiModule(module));
		}

		Collections.sort(sortedHmiModulesList, new HmiModuleAcronymComparator());

		for (final HmiModule hmiModule : sortedHmiModulesList) {

			final CascadeMenuItemData subMenuItemData = new CascadeMenuItemData();
			subMenuItemData.setDisplayName(hmiModule.getRuntimeModule().getAcronym());
			// %#06x prints the node address in hex with a 0x prefix, zero-padded to six characters
			// in total: address 0x1a gives "0x001a".
			subMenuItemData.setId(String.format("%#06x", hmiModule.getNodeAddress()));

			modulesSubMenuData.addMenuItem(subMenuItemData);
		}

		final CascadeMenuOptions options = new CascadeMenuOptions();
		// Multi-selection lets both branches hold selections at once; the listener then counts
		// each branch separately.
		options.setMultiSelectionEnabled(true);

		/* create the cascade menu widget */
		cascadeMenuWidget = new CascadeMenuWidget(this, SWT.NONE, rootMenuData, options);
		// The menu takes all spare space in both directions, leaving the footer only its natural
		// height.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		cascadeMenuWidget.setLayoutData(gd);

		// Creates goButton and footerLabel, which the selection listener reads, and adds the
		// footer as the second grid row, below the menu.
		createFooterBar();

		/* add the selection listener to the cascade menu widget */
		cascadeMenuWidget.addCascadeMenuListener(new CascadeMenuListener() {
			@Override
			public void selectionChanged(final FdtWidgetEvent e) {
				// The full selection across both branches decides the state; any selected item
				// enables Go.
				final ArrayList<CascadeMenuItemData> selectedMenuItems = cascadeMenuWidget.getSelection();

				if (selectedMenuItems.size() > 0) {
					selectedMenuItemsData = selectedMenuItems;

					goButton.setEnabled(true);

					// Counts come per branch: one system and two modules pass 1 and 2 into the
					// translated format string, in that order.
					final ArrayList<CascadeMenuItemData> systemSelection = cascadeMenuWidget.getSelection(systemsSubMenuData);
					final int systemSelCount = systemSelection.size();
					final ArrayList<CascadeMenuItemData> moduleSelection = cascadeMenuWidget.getSelection(modulesSubMenuData);
					final int moduleSelCount = moduleSelection.size();

					footerLabel.setText(String.format(Translator.getMessage("datalogger.selecteditems"), systemSelCount, moduleSelCount));
				} else {
					// Cleared to null rather than an empty list when nothing is selected, with Go
					// disabled and the prompt text restored.
					selectedMenuItemsData = null;

					goButton.setEnabled(false);

					footerLabel.setText(Translator.getMessage("datalogger.selectsysmod"));
				}
			}
		});

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// Forwards to the private handler so the theme listener is removed when the screen
				// goes away.
				SystemSelectScreen.this.widgetDisposed(e);
			}
		});

	}

	/**
	 * Called when this SystemSelectScreen is disposed
	 * 
	 * @param e
	 *            the DisposeEvent object
	 */

	private void widgetDisposed(final DisposeEvent e) {
		themeEngine.removeThemeEngineListener(this);

	}

	/**
	 * Adds the specified SystemSelectScreenListener
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addSystemSelectListener(final SystemSelectScreenListener listener) {
		// The Vector allows duplicates, so a listener added twice is notified twice per event.
		listeners.add(listener);
	}

	/**
	 * Removes the specified SystemSelectScreenListener
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeSystemSelectListener(final SystemSelectScreenListener listener) {
		// Removes one occurrence; a listener added twice stays registered once.
		listeners.remove(listener);
	}

	/**
	 * Notifies any listeners that the HMI Tools application can exit
	 */
	private void notifySelectionExit() {
		// One event object, with this screen as source, is shared by every listener in
		// registration order.
		final HmiToolsEvent e = new HmiToolsEvent(this);

		for (final SystemSelectScreenListener listener : listeners) {
			listener.selectionExit(e);
		}
	}

	/**
	 * Creates the widgets for the footer bar.
	 */
	private void createFooterBar() {
		footerBar = new Composite(this, SWT.NONE);
		footerBar.setBackground(themeEngine.getColor(ThemeColor.APP_FOOTER_BACKGROUND));
		footerBar.setForeground(themeEngine.getColor(ThemeColor.APP_FOOTER_FOREGROUND));

		GridLayout gridLayout = new GridLayout();
		// Three columns: label, then Go, then Exit.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
		footerBar.setLayout(gridLayout);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		footerBar.setLayoutData(gd);

		footerLabel = new Label(footerBar, SWT.NONE);
		footerLabel.setText(Translator.getMessage("datalogger.selectsysmod"));
		footerLabel.setFont(footerFont);
		gd = new GridData();
		// The label grabs the spare width, pushing both buttons to the right end.
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		footerLabel.setLayoutData(gd);

		goButton = new DefaultRouteButtonWidget(footerBar, SWT.NONE);
		// Starts disabled; the menu listener enables it once any item is selected.
		goButton.setEnabled(false);
		goButton.setText(Translator.getMessage("framework.command.go"));

		gd = new GridData();
		gd.horizontalAlignment = SWT.END;
		// Both buttons get the same 80-pixel width hint, scaled for DPI.
		gd.widthHint = DisplayScaling.scaleToDpiX(80);

		goButton.setLayoutData(gd);
		goButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
			}
		});

		exitButton = new ButtonWidget(footerBar, SWT.NONE);
		exitButton.setText(Translator.getMessage("fdt.exit"));

		gd = new GridData();
		gd.horizontalAlignment = SWT.END;
		gd.widthHint = DisplayScaling.scaleToDpiX(80);

		exitButton.setLayoutData(gd);
		exitButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				notifySelectionExit();
			}
		});
		// Applied after all children exist, so the label picks up the footer colors.
		setFooterLabelColors();
	}

	/**
	 * for updating the color and label of the footer
	 */
	public void setFooterLabelColors() {
		footerBar.setBackground(themeEngine.getColor(ThemeColor.APP_FOOTER_BACKGROUND));
		footerBar.setForeground(themeEngine.getColor(ThemeColor.APP_FOOTER_FOREGROUND));

		// Only non-button children are recolored. Go is held in a ButtonWidget field and Exit is a
		// ButtonWidget, so only the label changes here.
		Control[] children = footerBar.getChildren();

		for (int i = 0; i < children.length; i++) {
			Control child = children[i];

			if (!(child instanceof ButtonWidget)) {
				child.setBackground(themeEngine.getColor(ThemeColor.APP_FOOTER_BACKGROUND));
				child.setForeground(themeEngine.getColor(ThemeColor.APP_FOOTER_FOREGROUND));
			}
		}
	}

	@Override
	public void themeChanged(ThemeEngineEvent e) {
		// Colors are looked up from the engine on each call, so the footer follows whichever theme
		// is now active.
		setFooterLabelColors();
	}
}
