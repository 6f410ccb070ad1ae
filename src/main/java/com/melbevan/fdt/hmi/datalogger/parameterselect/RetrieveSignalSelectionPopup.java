/*
 * Shows a dialog where the user picks a saved live-display configuration by its description and,
 * on Retrieve, passes that configuration's signal settings to listeners on the UI thread. The
 * combo is filled from the supplied configurations, and its text decides whether Retrieve is
 * enabled. In module mode the chosen configuration becomes a signal-to-module map plus a
 * SignalId-keyed settings map for the module listeners. Otherwise the SignalId-keyed map goes to
 * the signal listeners and to the data logger view, and the loaded configuration's node addresses
 * are checked against the selected modules so that absent ones can be reported. Retrieve and
 * Cancel both close the popup.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.ModuleRetrievalEvent;
import com.melbevan.fdt.hmi.datalogger.ModulesRetrievalListener;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class RetrieveSignalSelectionPopup extends DialogPopup {
	
	private ButtonWidget retrieveButton;
	private Set<LiveDisplayConfiguration> signalSelectionConfigurations;
	private Combo signalSelectionCombo;
	/**
	 * Set by getSelectedConfiguration; it stays null when no description matches, and then no
	 * event is sent and the missing-module check is skipped.
	 */
	private LiveDisplayConfiguration chosenSignalSelectionConfiguration = null;
	private List<SignalsRetrievalListener> listeners;
	private List<ModulesRetrievalListener> moduleRetrievalListeners;
	/**
	 * The constructor replaces this empty list with the caller's list, so missing-module checks
	 * use whatever that list holds when Retrieve is pressed.
	 */
	private List<HmiModule> selectedModuleList = new ArrayList<>();
	private boolean isCFRMode;
	
	public RetrieveSignalSelectionPopup(List<HmiModule> selectedModuleList, Set<LiveDisplayConfiguration> signalSelectionConfigurations, List<SignalsRetrievalListener> listeners, List<ModulesRetrievalListener> moduleRetrievalListeners, final boolean isRetrieveModules, boolean isCFRMode)
	{
		// The options object picks the title from isRetrieveModules before any widgets exist.
		super(new RetrieveSignalSelectionPopupOptions(isRetrieveModules));

		this.isCFRMode = isCFRMode;
		this.selectedModuleList = selectedModuleList;
		this.signalSelectionConfigurations = signalSelectionConfigurations;
		this.listeners = listeners;
		this.moduleRetrievalListeners = moduleRetrievalListeners;

		// The display area is built before retrieveButton exists, which is why the combo's modify
		// listener checks the button for null.
		createDisplayArea();
		createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
		
		retrieveButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
		retrieveButton.setText(Translator.getMessage("fdt.retrieve")); 
		// Starts disabled and is enabled only while the combo text is non-empty.
		retrieveButton.setEnabled(false);
		setButtonLayout(retrieveButton);
		
		retrieveButton.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent me)
			{
				// The combo is SWT.DROP_DOWN, so this may be typed text. A description that
				// matches no configuration sends no event, but the popup is still disposed.
				String selectedDescription = signalSelectionCombo.getText();
				if (selectedDescription == null || selectedDescription.isEmpty())
				{
					// nothing selected in the combo box
				} else {
					// load that configuration
					LiveDisplaySignalConfig.retrieveConfig(selectedDescription);
					// The flag is captured from the constructor and fixes this popup to either
					// module retrieval or signal retrieval.
					if (isRetrieveModules)
					{
						retrieveSelectedModulesForDescription(selectedDescription);
					} else {
						retrieveSelectedSignalsForDescription(selectedDescription);

						// Reads back the configuration that retrieveConfig just loaded. The
						// listener notification queued above has not run yet.
						LiveDisplayConfiguration config = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
						if (config != null)
						{
							Map<SignalId, SignalLiveDisplayConfiguration> map = new HashMap<>();
							Map<Signal, SignalLiveDisplayConfiguration> signalConfig = config.getSignalLiveDisplayConfigurations();
							// The map is filled only when the chosen configuration has signals.
							// With an empty or unmatched choice the loop below sees no keys, and
							// no warning appears.
							if(chosenSignalSelectionConfiguration != null && !chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
								for(Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
									final Signal tempSignal = e.getKey();
									// Uses the same five-field key as performSignalRetrievalEvent,
									// so both produce matching SignalId maps for one
									// configuration.
									SignalId tempID = new SignalId(tempSignal.getNodeAddress(),
											tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb()); 						        			
									map.put(tempID, e.getValue());
								}
							}
							
							//Compare modules on old config file to list retrieved from vehicle/probe and warn about missing modules
							final Set<SignalId> modulesSet = map.keySet();
							final List<Integer> missingModules = new ArrayList<>();
							// Each key's node address is searched for among the selected modules.
							// Any two probe nodes count as a match even if their addresses differ.
							// Example: with selected modules at nodes 16 and 32, signals at 16, 48
							// and 48 leave missingModules as [48].
							for (final Iterator<SignalId> it = modulesSet.iterator(); it.hasNext();) {
								boolean bFound = false;

								final SignalId key = it.next();
								final int keyNodeAddress = key.getNodeAddress();
								for (final HmiModule iSelectedModule : selectedModuleList) {
									final int moduleNodeAddress = iSelectedModule.getNodeAddress();
									if ((keyNodeAddress == moduleNodeAddress) //matching addresses
										|| (MeasurementHelper.isProbeNode(keyNodeAddress)		//probe nodes - treat as matching
												&& MeasurementHelper.isProbeNode(moduleNodeAddress))) {
										bFound = true;
										break;
									}
								}
								if (!bFound) {
									// Several signals can share a node, so each address is
									// recorded only once.
									if(!missingModules.contains(key.getNodeAddress())) {
										missingModules.add(key.getNodeAddress());
									}
								}
							}
							if(!missingModules.isEmpty()) {
								final String content = Translator.getMessage("datalogger.missing.modules");
								StringBuffer buff = new StringBuffer();
								// Joins module acronyms with ", " and omits the separator after
								// the last entry. When no current vehicle is available, names are
								// left out and the list may be empty.
								for(int i = 0; i < missingModules.size(); i++){
									Integer nodeAddress = missingModules.get(i);
									VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
									if(vehicleData != null){
										String name = vehicleData.getModuleAcronym(nodeAddress);
										buff.append(name);
										if(i < missingModules.size() - 1){
											buff.append(", ");
										}
									}

								}
								// The translated message serves as a format string, with the
								// joined acronyms as its argument.
								String dialogString = String.format(content, buff);
								// Shows a warning sized 500 by 250 on the main notifier.
								NotifierDialogPopup.notifyMain( Translator.getMessage("fdt.warn"), dialogString, 500, 250);

							}
						}
					}
				}
				// Runs on every click, including empty or unmatched text. Because notifications
				// were queued with asyncExec, listeners run after this dispose.
				dispose();
			}
		});	
		
		// Cancel only disposes the popup and sends no event.
		ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent me)
			{
				dispose();
			}
		});
		
		// Sizes the popup to its contents, raises it above the root composite, then positions it.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}
	
	/**
	 * Builds a one-column outer grid with DPI-scaled 12-pixel margins. Inside it sits a
	 * panel-coloured composite with 8-pixel margins and 10-pixel vertical spacing, holding the
	 * label above the combo.
	 */
	private void createDisplayArea()
	{
		Composite contentArea = getDialogClientArea().getContentsArea();
	
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
		contentArea.setLayout(gridLayout);
		
		Composite innerContentArea = new Composite(contentArea, SWT.NONE);
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		innerContentArea.setLayoutData(gd);
		
		innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;		
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
		innerContentArea.setLayout(gridLayout);
		
		Label retrieveFromDescriptionLabel = new Label(innerContentArea, SWT.NONE);
		retrieveFromDescriptionLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD));
		retrieveFromDescriptionLabel.setText(Translator.getMessage("datalogger.parameterselect.retrieve.signals.select.description"));
		retrieveFromDescriptionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = true;
		gd1.horizontalAlignment = GridData.FILL;
		gd1.verticalAlignment = SWT.CENTER;
		retrieveFromDescriptionLabel.setLayoutData(gd1);

		signalSelectionCombo = new Combo(innerContentArea, SWT.DROP_DOWN);
		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = SWT.CENTER;
		signalSelectionCombo.setLayoutData(gd2);
		signalSelectionCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		signalSelectionCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		
		// Items are set before the modify listener is added, so the button is still disabled after
		// filling.
		fillSignalSelectionCombo();

		signalSelectionCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				String descriptionEntered = signalSelectionCombo.getText();
				// Toggles Retrieve on every text change, so clearing the text disables it again.
				if (!descriptionEntered.isEmpty())
				{
					if (retrieveButton != null)
					{
						retrieveButton.setEnabled(true);
					}
				} else {
					if (retrieveButton != null)
					{
						retrieveButton.setEnabled(false);
					}
				}
			}
		});
	}
	
	/**
	 * Offers every description except the two built-in recording configurations. If no set was
	 * given, the combo stays empty and Retrieve can only be enabled by typing.
	 */
	private void fillSignalSelectionCombo()
	{
		if (signalSelectionConfigurations != null)
		{
			List<String> descriptions = new ArrayList<>();
			
			for (LiveDisplayConfiguration signalSelectionConfiguration : signalSelectionConfigurations)
			{
				// The exclusion compares exact description strings, so any other spelling of those
				// names still appears.
				if (!"DataLogger Recording Default Config".equals(signalSelectionConfiguration.getDescription()) && !"DataLogger Recording Last Config".equals(signalSelectionConfiguration.getDescription())) 
				{
					descriptions.add(signalSelectionConfiguration.getDescription());
				}
			}
			signalSelectionCombo.setItems(descriptions.toArray(new String[descriptions.size()]));
		}
	}
	
	/**
	 * Looks up the chosen configuration and, when found, queues the signal retrieval event. A null
	 * configuration set does nothing.
	 */
	protected void retrieveSelectedSignalsForDescription(String selectedDescription)
	{		
		// Loading the chosen configuration
		if (signalSelectionConfigurations != null)
		{
			getSelectedConfiguration(selectedDescription);
			
			Log.getLog().debug(selectedModuleList.toString(), new Object[0]);
			if (chosenSignalSelectionConfiguration != null)
			{
				performSignalRetrievalEvent(chosenSignalSelectionConfiguration);
			}
		}
		
	}

	/**
	 * Takes the first configuration, in the set's iteration order, whose description equals the
	 * text. Duplicate descriptions resolve by that order.
	 */
	private void getSelectedConfiguration(String selectedDescription) {
		for (LiveDisplayConfiguration signalSelectionConfig : signalSelectionConfigurations) {
			if (signalSelectionConfig.getDescription().equals(selectedDescription)) {
				chosenSignalSelectionConfiguration = signalSelectionConfig;
				break;
			}
		}
	}

	protected void retrieveSelectedModulesForDescription(String selectedDescription)
	{		
		// Loading the chosen configuration
		if (signalSelectionConfigurations != null)
		{
			getSelectedConfiguration(selectedDescription);
			
			if (chosenSignalSelectionConfiguration != null)
			{
				performModuleRetrievalEvent(chosenSignalSelectionConfiguration);
			}
		}
		
	}

	/**
	 * Re-keys the configuration's settings by SignalId, stores the result on the data logger view
	 * for the current mode, then notifies the signal listeners.
	 */
	private void performSignalRetrievalEvent(final LiveDisplayConfiguration chosenSignalSelectionConfiguration) {
		Map<SignalId, SignalLiveDisplayConfiguration> signalConfigurations = new HashMap<>();
		Map<Signal, SignalLiveDisplayConfiguration> signalConfig = chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations();
		if(!chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
			for(Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
				final Signal tempSignal = e.getKey();
				SignalId tempID = new SignalId(tempSignal.getNodeAddress(),
						tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb()); 						        			
				signalConfigurations.put(tempID, e.getValue());
			}
		}
		
		final SignalRetrievalEvent signalRetrievalEvent = new SignalRetrievalEvent(this, signalConfigurations);

		// The view is looked up per mode and may be absent, in which case only the listeners
		// receive the map.
		DataLoggerApplicationView instance = DataLoggerApplicationView.getSingleton(isCFRMode);
		if (instance != null) {
			instance.setRetrievedConfigFromModuleSelect(signalConfigurations);
		}
		
		// asyncExec queues the notification on the UI thread. If the default display is disposed,
		// nothing is sent.
		Display display = Display.getDefault();
		if (display != null)
		{
			if (!display.isDisposed())
			{
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						SignalRetrievalEvent.notifySignalRetrieval(listeners, signalRetrievalEvent);
					}
					  
					});
			}
		}
	}
	
	/**
	 * Builds two maps from the same entries: each Signal to its Module, and each SignalId to its
	 * display settings. Both go to the module listeners in one event.
	 */
	private void performModuleRetrievalEvent(final LiveDisplayConfiguration chosenSignalSelectionConfiguration) {
		Map<Signal, Module> selectedSignalsAndModules = new HashMap<>();
		Map<SignalId, SignalLiveDisplayConfiguration> signalConfigurations = new HashMap<>();
		Map<Signal, SignalLiveDisplayConfiguration> signalConfig = chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations();
		if(!chosenSignalSelectionConfiguration.getSignalLiveDisplayConfigurations().isEmpty()) {
			for(Map.Entry<Signal, SignalLiveDisplayConfiguration> e : signalConfig.entrySet()) {
				final Signal tempSignal = e.getKey();
				SignalId tempID = new SignalId(tempSignal.getNodeAddress(),
						tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
				selectedSignalsAndModules.put(tempSignal, tempSignal.getModule());
				signalConfigurations.put(tempID, e.getValue());
			}
		}
		
		final ModuleRetrievalEvent moduleRetrievalEvent = new ModuleRetrievalEvent(this, selectedSignalsAndModules, signalConfigurations);

		Display display = Display.getDefault();
		if (display != null)
		{
			if (!display.isDisposed())
			{
				// Queued like the signal event, so module listeners also run after the popup has
				// been disposed.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						ModuleRetrievalEvent.notifyModulesRetrieval(moduleRetrievalListeners, moduleRetrievalEvent);
					}
					  
					});
			}
		}
		
	}
	
}
