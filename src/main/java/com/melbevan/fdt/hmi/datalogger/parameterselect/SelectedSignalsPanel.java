/*
 * Builds a one-column panel of three stacked regions: a themed title, a holder for the
 * selected-signals table, and a row with a clear button and a continue button. The title text
 * depends on FilterDisplayPopupData's filter-display flag, and the continue tooltip depends on the
 * CFR flag passed to the constructor. Most public methods hand their work to the current
 * SignalSelectTable. createSelectedSignalsView builds that table and, on later calls, rebuilds it
 * while carrying over its listeners and signals. The panel registers with the shared ThemeEngine
 * when built and unregisters on dispose, when it also releases the button images it created.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel showing the selected signals table with its clear and continue buttons.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class SelectedSignalsPanel extends Composite implements ThemeEngineListener {
	/**
	 * Shared ThemeEngine instance; this panel adds itself as a listener in the constructor and
	 * removes itself in widgetDisposed.
	 */
	private ThemeEngine themeEngine = null;
	/**
	 * Replaced on every call to createSelectedSignalsView, which disposes the previous instance
	 * first.
	 */
	private SignalSelectTable signalSelectTable;
	private Font titleFont = null;
	private Composite tableHolderComposite = null;
	private Composite titleComposite = null;
	private Composite buttonsComposite = null;
	private Label titleLabel = null;
	/**
	 * Created by this panel from a scaled image file and disposed in widgetDisposed.
	 */
	private Image clearImage;

	private ButtonWidget clearButton;
	private DefaultRouteButtonWidget continueButton;
	private Image continueImage;

	/**
	 * constructor.
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style
	 * @param isCFRMode
	 *            isCFRMode
	 */
	public SelectedSignalsPanel(Composite parent, int style, boolean isCFRMode) {
		super(parent, style);

		// Registration happens before any widget exists, so themeChanged assumes the constructor
		// finished building the composites and label.
		themeEngine = ThemeEngine.getInstance();
		themeEngine.addThemeEngineListener(this);

		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panelLayout.marginTop = 0;
		panelLayout.horizontalSpacing = 0;
		panelLayout.verticalSpacing = 0;
		setLayout(panelLayout);

		// The font comes from the ThemeEngine and is not disposed by this panel.
		titleFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

		titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		titleComposite.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));
		GridData titleCompositeData = new GridData();
		titleCompositeData.grabExcessHorizontalSpace = true;
		titleCompositeData.horizontalAlignment = GridData.FILL;
		titleComposite.setLayoutData(titleCompositeData);
		GridLayout titleLayout = new GridLayout();
		titleLayout.numColumns = 1;
		// Margins go through DisplayScaling so spacing keeps its proportions on high-DPI displays,
		// e.g. 4 logical pixels for the title padding.
		titleLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
		titleLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
		titleLayout.marginBottom = DisplayScaling.scaleToDpiY(8);
		titleLayout.horizontalSpacing = 0;
		titleLayout.verticalSpacing = 0;
		titleComposite.setLayout(titleLayout);

		titleLabel = new Label(titleComposite, SWT.CENTER);
		titleLabel.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		titleLabel.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));
		// When filter display is active the title uses the "pids.to.display" key, otherwise
		// "datalogger.pidsselected"; the key is then translated.
		String title = (FilterDisplayPopupData.getSingleton().getFilterDisplay())
				? "pids.to.display" : "datalogger.pidsselected";
		titleLabel.setText(Translator.getMessage(title));
		titleLabel.setFont(titleFont);
		GridData titleLabelData = new GridData();
		titleLabelData.grabExcessHorizontalSpace = true;
		titleLabelData.horizontalAlignment = GridData.FILL;
		titleLabelData.grabExcessVerticalSpace = true;
		titleLabelData.verticalAlignment = GridData.FILL;
		titleLabel.setLayoutData(titleLabelData);

		// Fills both directions and grabs spare space, so this holder, not the title or button
		// row, absorbs resizes.
		tableHolderComposite = new Composite(this, SWT.NONE);
		GridData tableHolderData = new GridData();
		tableHolderData.grabExcessHorizontalSpace = true;
		tableHolderData.grabExcessVerticalSpace = true;
		tableHolderData.horizontalAlignment = GridData.FILL;
		tableHolderData.verticalAlignment = GridData.FILL;
		tableHolderComposite.setLayoutData(tableHolderData);
		GridLayout tableHolderLayout = new GridLayout();
		tableHolderLayout.numColumns = 1;
		tableHolderLayout.marginHeight = 0;
		tableHolderLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
		tableHolderLayout.horizontalSpacing = 0;
		tableHolderLayout.verticalSpacing = 0;
		tableHolderComposite.setLayout(tableHolderLayout);
		tableHolderComposite.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		tableHolderComposite.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));

		// Does not grab vertical space and aligns to the bottom, which keeps the buttons pinned
		// under the table.
		buttonsComposite = new Composite(this, SWT.NONE);
		GridData buttonsData = new GridData();
		buttonsData.grabExcessHorizontalSpace = true;
		buttonsData.grabExcessVerticalSpace = false;
		buttonsData.horizontalAlignment = GridData.FILL;
		buttonsData.verticalAlignment = SWT.END;
		buttonsComposite.setLayoutData(buttonsData);

		GridLayout buttonsLayout = new GridLayout();
		// Two columns: the clear button sits at the left, and the continue button grabs the rest
		// of the width and centres in it.
		buttonsLayout.numColumns = 2;
		buttonsLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
		buttonsLayout.marginWidth = 0;
		buttonsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(8);
		buttonsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
		buttonsComposite.setLayout(buttonsLayout);
		buttonsComposite.setBackground(themeEngine.getColor(ThemeColor.WHITE));
		buttonsComposite.setForeground(themeEngine.getColor(ThemeColor.WHITE));

		clearImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-clear-disable.png");
		clearButton = new ButtonWidget(buttonsComposite, SWT.NONE);
		clearButton.setImage(clearImage);
		clearButton.setToolTipText(Translator.getMessage("datalogger.tip.clearsignals"));

		GridData clearButtonData = new GridData();
		clearButtonData.grabExcessHorizontalSpace = false;
		clearButtonData.horizontalAlignment = GridData.BEGINNING;
		clearButton.setLayoutData(clearButtonData);

		continueButton = new DefaultRouteButtonWidget(buttonsComposite, SWT.NONE);
		continueButton.setRoundedCorners(true);
		continueButton.overrideDefaults(false);
		continueImage = ScaledImage.createDpiScaledImage("fdt-general-continue.png");
		continueButton.setImage(continueImage);
		continueButton.setText(Translator.getMessage("fdt.continue"));
		// The tooltip follows the constructor argument, not getCFRMode, so the two can differ if
		// the strategy state changes later.
		if (isCFRMode) {
			continueButton.setToolTipText(Translator.getMessage("cfr.tip.upload.selected.parameters"));
		} else {
			continueButton.setToolTipText(Translator.getMessage("datalogger.tip.gotolivedisplay"));
		}
		GridData continueButtonData = new GridData();
		continueButtonData.grabExcessHorizontalSpace = true;
		continueButtonData.horizontalAlignment = SWT.CENTER;
		// Fixed size hints of 32 by 165 logical pixels, DPI-scaled, keep the continue button the
		// same size whatever its text.
		continueButtonData.heightHint = DisplayScaling.scaleToDpiY(32);
		continueButtonData.widthHint = DisplayScaling.scaleToDpiX(165);
		continueButton.setLayoutData(continueButtonData);

		// Runs after the button row is created, but the table's parent is tableHolderComposite, so
		// it still lays out between title and buttons.
		createSelectedSignalsView();

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Forwards to the private cleanup so the listener and images are released together
				// with the widget.
				SelectedSignalsPanel.this.widgetDisposed();
			}
		});
	}

	/**
	 * getSignalSelectTable.
	 * 
	 * @return signalSelectTable signalSelectTable
	 */
	public SignalSelectTable getSignalSelectTable() {
		return signalSelectTable;
	}

	/**
	 * getClearButton.
	 * 
	 * @return clearButton clearButton
	 */
	public ButtonWidget getClearButton() {
		return clearButton;
	}

	/**
	 * getContinueButton.
	 * 
	 * @return continueButton continueButton
	 */
	public DefaultRouteButtonWidget getContinueButton() {
		return continueButton;
	}

	/**
	 * Creates the table on first call; on any later call it saves the old table's listeners and
	 * signals, disposes it, and rebuilds a SELECTED-type table in the same holder.
	 */
	void createSelectedSignalsView() {
		boolean recreatingTable = false;
		List<SignalSelectWidgetListener> currentSignalSelectionListeners = null;
		List<HmiSignal> currentHmiSignals = null;

		if (signalSelectTable != null) {
			// Listeners and signals must be read before dispose, since the old table cannot be
			// queried afterwards.
			recreatingTable = true;
			// save
			currentSignalSelectionListeners = signalSelectTable.getSignalSelectWidgetListeners();
			currentHmiSignals = signalSelectTable.getAllHmiSignals();
			// remove old table
			signalSelectTable.dispose();
			signalSelectTable = null;
		}

		// The CFR mode is read from the strategy at each build, so a rebuild can pick up a changed
		// mode.
		signalSelectTable = new SignalSelectTable(tableHolderComposite, getCFRMode(), SWT.NONE,
				SignalSelectTable.TableType.SELECTED, null);
		signalSelectTable.setBackground(themeEngine.getColor(ThemeColor.WHITE));
		GridData tableData = new GridData();
		tableData.grabExcessHorizontalSpace = true;
		tableData.grabExcessVerticalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		tableData.verticalAlignment = GridData.FILL;
		signalSelectTable.setLayoutData(tableData);

		if (currentSignalSelectionListeners != null) {
			// restore
			signalSelectTable.setSignalSelectWidgetListeners(currentSignalSelectionListeners);
		}
		if (currentHmiSignals != null) {
			// currentHmiSignals is only set on the rebuild path, so this call always turns
			// animation off while the saved signals are re-added, and the next line turns it back
			// on.
			signalSelectTable.setAnimationEnabled(!recreatingTable); // disable animations when recreating table
			signalSelectTable.addHmiSignals(currentHmiSignals);
			signalSelectTable.setAnimationEnabled(true);
		}

		// Lays out the holder and all descendants so the newly created table gets a size.
		tableHolderComposite.layout(true, true);
		if (recreatingTable) {
			// After a rebuild the restored rows are sorted by the acronym column.
			signalSelectTable.sortTable(signalSelectTable.getAcronymColumn());
		}
	}

	/**
	 * Checks to see if the viewer is in CFR mode.
	 *
	 * @return a boolean which indicates if the viewer is in CFR mode.
	 */
	public final boolean getCFRMode() {
		// Reads the strategy state at call time rather than a stored flag.
		return DetermineHmiRDStrategy.isCFRRunning();
	}

	/**
	 * addSignalSelectTableListener.
	 * 
	 * @param listener
	 *            listener
	 */
	public void addSignalSelectTableListener(SignalSelectWidgetListener listener) {
		// Goes to the current table; a later rebuild copies the table's listeners to the new one.
		signalSelectTable.addSignalSelectWidgetListener(listener);
	}

	public void removeSignalSelectTableListener(SignalSelectWidgetListener listener) {
		signalSelectTable.removeSignalSelectWidgetListener(listener);
	}

	private void widgetDisposed() {
		// Without this the ThemeEngine would keep calling themeChanged on disposed widgets.
		themeEngine.removeThemeEngineListener(this);
		clearImage.dispose();
		if (continueImage != null) {
			continueImage.dispose();
		}
	}

	/**
	 * addHmiSignals.
	 * 
	 * @param hmiSignals
	 *            hmiSignals
	 */
	public void addHmiSignals(List<HmiSignal> hmiSignals) {
		// The strategy chosen for the current CFR mode decides how the signals are added and
		// receives this panel to do it.
		DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).addHmiSignals(hmiSignals, this);
	}

	public void setHmiSignals(List<HmiSignal> hmiSignals) {
		// Replaces the table contents: everything is removed, the new list is added, then the
		// table is re-sorted.
		signalSelectTable.removeAllHmiSignals();
		signalSelectTable.addHmiSignals(hmiSignals);
		signalSelectTable.resortTable();
	}

	public List<HmiSignal> getAllHmiSignals() {
		return signalSelectTable.getAllHmiSignals();
	}

	/**
	 * removeHmiSignals.
	 * 
	 * @param hmiSignals
	 *            hmiSignals
	 */
	public void removeHmiSignals(List<HmiSignal> hmiSignals) {
		signalSelectTable.removeHmiSignals(hmiSignals);
	}

	/**
	 * removeAllHmiSignals.
	 */
	public void removeAllHmiSignals() {
		// Also clears the table's select-all check box, which removing rows alone does not.
		signalSelectTable.removeAllHmiSignals();
		signalSelectTable.clearSelectAllcheckBox();
	}

	/**
	 *
	 * @return List of checked signals.
	 */
	public List<HmiSignal> getCheckedSignals() {
		// Returns only the rows checked in the table, not every listed signal.
		return signalSelectTable.getSelectedSignals();
	}

	/**
	 * themeChanged.
	 * 
	 * @param e
	 *            e
	 */
	@Override
	public void themeChanged(ThemeEngineEvent e) {

		// Recolors the three composites and the title label with the header colors; the table and
		// buttons keep their colors.
		tableHolderComposite.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		tableHolderComposite.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));
		titleComposite.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		titleComposite.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));
		buttonsComposite.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		buttonsComposite.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));
		titleLabel.setBackground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_BACKGROUND));
		titleLabel.setForeground(themeEngine.getColor(ThemeColor.APP_PANEL_HEADER_FOREGROUND));

	}

	/**
	 * Filters the list before adding: a signal at node address 2000 or 1831 is dropped if its
	 * description or acronym contains "GPS" (case-sensitive), e.g. an acronym "GPS_LAT" at 2000 is
	 * dropped while the same acronym at any other address is kept.
	 */
	public void addRDHmiSignals(List<HmiSignal> hmiSignals) {
		// Skip GPS parameters of nodes 2000 and 1831
		List<HmiSignal> hmiSignalRD = new ArrayList<>();
		for (HmiSignal hmiSignal : hmiSignals) {
			if ((hmiSignal.getNodeAddress() == 2000) || (hmiSignal.getNodeAddress() == 1831)) {
				if (!hmiSignal.getDescription().contains("GPS") && !hmiSignal.getAcronym().contains("GPS")) {
					hmiSignalRD.add(hmiSignal);
				}
			} else {
				hmiSignalRD.add(hmiSignal);
			}
		}

		// Publish to signal select table
		signalSelectTable.addHmiSignals(hmiSignalRD);
		// Sorting runs after the whole batch is added, and each kept signal is then shown in the
		// table.
		signalSelectTable.resortTable();

		for (HmiSignal hmiSignal : hmiSignalRD) {
			signalSelectTable.showHmiSignal(hmiSignal);
		}

	}

	/**
	 * Same add, re-sort and show steps as addRDHmiSignals, but without any filtering.
	 */
	public void addInPersonHmiSignals(List<HmiSignal> hmiSignals) {
		// Publish to signal select table
		signalSelectTable.addHmiSignals(hmiSignals);
		signalSelectTable.resortTable();

		for (HmiSignal hmiSignal : hmiSignals) {
			signalSelectTable.showHmiSignal(hmiSignal);
		}

	}

}
