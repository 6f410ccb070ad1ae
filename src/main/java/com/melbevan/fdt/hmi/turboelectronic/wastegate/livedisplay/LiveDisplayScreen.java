package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.HmiCommandSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateApplicationView;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateHmiApplication;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayScreen extends CommonLiveDisplayScreen implements HmiUpdateWorkerListener {

	private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreen.class);

	private final Vector<LiveDisplayScreenListener> listeners = new Vector<LiveDisplayScreenListener>();
	
	/** HMI signals to retrieve from Vehicle Comms. */
	private final List<HmiSignal> hmiSignals;
	
	protected static final int BUTTON_WIDTH = 100;
	
	/** The HMI application instance associated with this view */
	private final HmiApplication hmiApplication;
	/** The live display TabItem */
	private final TabItem tabLiveDisplay;
	/** Stream that supplies the live data */
	private final Stream stream;
	/**
	 * Container of the plot widgets
	 */
	private final PlotWidgetsContainer xyplotContainer;

	private final TurboElectronicWasteGateApplicationView turboElectronicWasteGateApplicationView;
	/**
	 * Worker thread to get the samples out of the data buffer from Vehicle Comms.
	 */
	private DataBufferReaderWorker dataBufferReaderWorker;
	
	/**
	 * Object that periodically updates the HMI lists of SWT widgets to apply the latest
	 * sensor values that were read from the data buffer.
	 */
	private HmiUpdateWorker hmiUpdateWorker;

	private final Composite resultComposite;
	private final Composite buttonComposite;
	private final ButtonWidget retestButton;
	private final Table resultsTable;
	private MouseListener mouseListener = null;
	
	/**
	 * Constructor
	 * 
	 * @param hmiApplication
	 *            The HMI application object associated with this view.
	 * @param parent
	 *            The Composite parent for this component.
	 * @param moduleSignals
	 *            The list of MDL items in the global configuration signal list.
	 * @param configMapWrapper
	 *            Re-map of the application signal live display configurations.
	 * @param convertersListWrapper
	 * 			  List of signal converters.
	 * @param tabItemLiveDisplay
	 * 			  live display TabItem
	 * @param streamWrapper
	 *            A wrapped object containing a STREAM object. Use the
	 *            getValue() method to access the underlying STREAM object.
	 * @param applicationView
	 *            The turbo electronic wastegate application view.
	 */

	public LiveDisplayScreen(
			HmiApplication hmiApplication,
			Composite parent, 
			List<MultiSignal> moduleSignals,
			MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper,			
			ListWrapper<Converter<?>> convertersListWrapper,
			TabItem tabItemLiveDisplay,
			GuardedValue<StreamWrapper> streamWrapper,
			TurboElectronicWasteGateApplicationView applicationView) 
	{
		super(parent);

		// Store references to data 		
		this.tabLiveDisplay = tabItemLiveDisplay;
		this.hmiApplication = hmiApplication;
		// The wrapped value is expected to be a Stream; any other type fails here with a
		// ClassCastException.
		this.stream = (Stream) streamWrapper.getValue();
		this.turboElectronicWasteGateApplicationView = applicationView;
		LOG.info("LiveDisplayScreen");
		AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
				"Turbo Electronic Wastegate Test : LiveDisplayScreen.");

		hmiSignals = createHmiSignals(moduleSignals, convertersListWrapper , configMapWrapper);

		// define general one column layout of this screen
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
		gridLayout.marginTop = DisplayScaling.scaleToDpiY(25);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
		this.setLayout(gridLayout);

		// =========================================================================
		// RESULTS
		// =========================================================================
		
		resultComposite = new Composite(this, SWT.BORDER);

		GridLayout resultCompositegd = new GridLayout();
		// Six columns: the results table spans five and the button column takes one.
		resultCompositegd.numColumns = 6;
		resultCompositegd.marginHeight = DisplayScaling.scaleToDpiY(2);
		resultCompositegd.marginWidth = DisplayScaling.scaleToDpiX(2);
		resultComposite.setLayout(resultCompositegd); 


		GridData gdResultComposite = new GridData(); 
		gdResultComposite.grabExcessHorizontalSpace = true;
		gdResultComposite.horizontalAlignment = GridData.FILL;
		gdResultComposite.grabExcessVerticalSpace = false;
		gdResultComposite.verticalAlignment = GridData.FILL;
		gdResultComposite.heightHint = DisplayScaling.scaleToDpiY(150);
		resultComposite.setLayoutData(gdResultComposite);
		
		
		
		resultsTable = new Table(resultComposite, SWT.CENTER | SWT.FULL_SELECTION);
		resultsTable.setHeaderVisible(true);
		resultsTable.setLinesVisible(false);


		// layout for test table
		GridData gdResultTable = new GridData();
		gdResultTable.grabExcessHorizontalSpace = true;
		gdResultTable.horizontalSpan = 5;
		gdResultTable.horizontalAlignment = GridData.FILL;
		gdResultTable.grabExcessVerticalSpace = false;
		gdResultTable.verticalAlignment = GridData.FILL;
		gdResultTable.heightHint = DisplayScaling.scaleToDpiY(140);
		resultsTable.setLayoutData(gdResultTable);
	
		resultsTable.setVisible(true);
		resultsTable.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
		
		buttonComposite = new Composite(resultComposite, SWT.CENTER);
		buttonComposite.setLayout(new GridLayout(1, true));
		GridData gdButtonComposite = new GridData();
		gdButtonComposite.grabExcessHorizontalSpace = false;
		gdButtonComposite.horizontalAlignment = GridData.FILL;
		gdButtonComposite.grabExcessVerticalSpace = false;
		gdButtonComposite.horizontalSpan = 1;
		gdButtonComposite.verticalAlignment = GridData.FILL;
		gdButtonComposite.heightHint = DisplayScaling.scaleToDpiY(75);
		buttonComposite.setLayoutData(gdButtonComposite);
		

		this.retestButton = new ButtonWidget(buttonComposite, SWT.NONE);
		retestButton.setEnabled(true);
		retestButton.setText(Translator.getMessage("fdt.retest"));
		retestButton.setVisible(true);
		GridData gdRetestButton = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		retestButton.setLayoutData(gdRetestButton);
		// The GridData was already handed to the button. Setting the hint on the same object still
		// applies at the next layout.
		gdRetestButton.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
				
		ButtonWidget exitButton = new ButtonWidget(buttonComposite, SWT.NONE);
		exitButton.setEnabled(true);
		exitButton.setText(Translator.getMessage("fdt.exit"));
		exitButton.setVisible(true);
		GridData gdButton = new GridData(SWT.RIGHT, SWT.TOP, true, true, 1, 1);
		gdButton.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
		exitButton.setLayoutData(gdButton);
	
		mouseListener = new MouseAdapter() {
			// Both buttons share this listener and are told apart by their translated label text,
			// so the two labels must differ.
			public void mouseDown(MouseEvent e) {
			final String buttonText = ((ButtonWidget) e.widget).getText();
				if (buttonText.equals(Translator.getMessage("fdt.retest"))) {
					/*
					 * Disable retest button immediately to prevent repeated
					 * selection
					 */
					if (!retestButton.isEnabled()) {
						return;
					}
					retestButton.setEnabled(false);
					// Workers are stopped before the plots are disposed. A sample still in flight
					// is then skipped by the isDisposed checks in updateWidgetData and
					// updatePlotView.
					stop();
					xyplotContainer.dispose();
					turboElectronicWasteGateApplicationView.performTurboWastegateRetest();
				} else if (buttonText.equals(Translator.getMessage("fdt.exit"))) {
					stop();
					xyplotContainer.dispose();
					((TurboElectronicWasteGateHmiApplication) turboElectronicWasteGateApplicationView.getHmiApplication()).closeApplicationView();
				}
			}
		};	
		retestButton.addMouseListener(mouseListener);
		exitButton.addMouseListener(mouseListener);					
 
		resultComposite.setVisible(true);		

		// Create a scrolled composite holding the plot area

		scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);	
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;		 		
		gd.horizontalAlignment = GridData.FILL;		
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.FILL;				
		scrolledComposite.setLayoutData(gd);

		// Scroll steps are in pixels and are not DPI-scaled.
		scrolledComposite.getVerticalBar().setIncrement(30);	
		scrolledComposite.getVerticalBar().setPageIncrement(100);

		// The minimum size is computed at the current client width, so content wraps to the width
		// and only scrolls vertically. mainComposite is read at event time, after it is assigned
		// below.
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));
			}
		});
		
		scrolledComposite.addListener(SWT.Activate,  new Listener() {
			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});

		// global composite, placed inside the scrolled composite
		mainComposite = new Composite(scrolledComposite, SWT.NONE);		

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
		gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);
		mainComposite.setLayout(gridLayout);
		
		// =================================================================
		// Plot area
		// ==================================================================

		// Create a new xy plot container for managing the plots
		xyplotContainer =new PlotWidgetsContainer(mainComposite, 4, this, this);
		
		// initialize xyplotContainer
		xyplotContainer.setSignalConfigurations(null);

		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = true;		 		
		gd1.horizontalAlignment = GridData.FILL;		
		gd1.verticalAlignment = GridData.FILL;
		gd1.heightHint  = -1;
		xyplotContainer.setLayoutData(gd1);

		xyplotContainer.createPlots(hmiSignals);
		
		// The content must be set after the plots are created so the scrolled composite measures
		// the full plot area.
		scrolledComposite.setContent(mainComposite);
		
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			LiveDisplayScreen.this.widgetDisposed(e);				
			}});

		this.layout();
	}

	/**
	 * Creates an HmiSignal object for the specified MDL item. Either a 
	 * HmiCommandSignal, a VMMSignal or a HmiSignal object will be created. If the
	 * specified MDL item is neither a command nor a signal then null will be returned.
	 * 
	 * @param mdlItem
	 *            The MDL signal or command for which the HMI signal is to be
	 *            created.
	 * @param application
	 *            The VCS application context.
	 * @return The HMI signal object that was created.
	 */
	private static HmiSignal getHmiSignalObject(MDLItem mdlItem, Application application) {
		HmiSignal hmiSignal = null;
		// Commands are tested first. Only signals flagged as VCMM become VMMSignal; a plain Signal
		// is wrapped in a new MMSignal, an existing MMSignal is used as is.
		if (mdlItem instanceof Command) {
			
			hmiSignal = new HmiCommandSignal((Command) mdlItem, application);
		}
		else if (mdlItem instanceof Signal) {
			if (mdlItem.isVcmm()) {
				MMSignal mmSignal;
				if (mdlItem instanceof MMSignal) {
					mmSignal = (MMSignal) mdlItem;
				}
				else {
					mmSignal = new MMSignal((Signal) mdlItem);
				}
				hmiSignal = new VMMSignal(mmSignal, application);
			}
			else {
				hmiSignal = new HmiSignal((Signal) mdlItem, application);
			}
		}
		return hmiSignal;
	}

	
	public void populateResultsTable(Map<String, ResultsRow> result) {

		String[] titles = null;
		int[] widths = null;
		boolean isTwinTurbo = false;
			
		// Two-value mode is chosen only from the "Park Check" row. A non-empty valueB there
		// switches the table to four columns; any other row's valueB does not.
		if (null != result.get("Park Check") && null != result.get("Park Check").valueB && !result.get("Park Check").valueB.isEmpty()) {
			titles = new String[] {Translator.getMessage("ewg.check.a"), Translator.getMessage("ewg.check.b"), Translator.getMessage("ewg.status"), Translator.getMessage("ewg.description")};
			widths = new int[] {250, 250, 150, 700};
			isTwinTurbo = true;
		}	else {
			titles = new String[] {Translator.getMessage("ewg.check.a"), Translator.getMessage("ewg.status"), Translator.getMessage("ewg.description")};
			widths = new int[] {250, 150, 700};
		}

		// Columns are appended on every call, so this must run once per table. setResult ensures
		// that. Widths are raw pixels, not DPI-scaled like the layout sizes.
		for (int i = 0; i < titles.length; i++) {
			TableColumn col = new TableColumn(resultsTable, SWT.CENTER);

			col.setText(titles[i]);
			col.setWidth(widths[i]);

		}

		Color passColor = resultComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
		Color failColor = resultComposite.getDisplay().getSystemColor(SWT.COLOR_RED);

		// Rows appear in the map's iteration order. Each text array must match the column count
		// chosen above.
		for (ResultsRow row : result.values()) {
			TableItem item = new TableItem(resultsTable, SWT.CENTER);
			item.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));

			if (!(row.valueA.equalsIgnoreCase("Test Result"))) {
				// A single-value row puts status in column 1, a two-value row in column 2. The
				// colour index follows that position. Statuses other than Pass or Fail keep the
				// default colour.
				if (null == row.valueB || row.valueB.isEmpty()) {
					item.setText(new String[] {row.valueA, row.status, row.description});
					
					if ("Pass".equalsIgnoreCase(row.status)) {
						item.setForeground(1, passColor);
					} else if ("Fail".equalsIgnoreCase(row.status)) {
						item.setForeground(1, failColor);
					}

				} else {
					item.setText(new String[] {row.valueA, row.valueB, row.status, row.description});

					if ("Pass".equalsIgnoreCase(row.status)) {
						item.setForeground(2, passColor);
					} else if ("Fail".equalsIgnoreCase(row.status)) {
						item.setForeground(2, failColor);
					}
				}
				
			} else {
				if (isTwinTurbo) {
					item.setText(new String[] {row.valueA, "", row.status, row.description});
				} else {
					item.setText(new String[] {row.valueA, row.status, row.description});
				}
				if ("Pass".equalsIgnoreCase(row.status)) {
					item.setForeground(isTwinTurbo ? 2 : 1, passColor);
				} else {
					item.setForeground(1, failColor);
					item.setForeground(2, failColor);
					item.setForeground(3, failColor);
				}
			}
		}
		resultsTable.setVisible(true);
	}
	
	
	public ButtonWidget getRetestButton() {
		return retestButton;
	}

	public void addLiveDisplayListener(LiveDisplayScreenListener listener) {
		listeners.add(listener);
	}

	private void widgetDisposed(DisposeEvent e) 
	{
		// Only the reader worker gets this screen as a listener in start(), so only it is detached
		// on dispose.
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.removeDataBufferReaderWorkerListener(this);
		}
	}
	
	/**
	 * Starts threads to get data for the real time signals in this screen from
	 * Vehicle Comms.
	 */
	public void start() {
		LOG.info("LiveDisplayScreen start");
		AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "LiveDisplayScreen start.");
		// With a fake connection no workers are created or started, and stop() does nothing
		// either.
		if (!Common.checkFakeConnection()) {
			// Workers are created lazily. stop() clears hmiUpdateWorker, so the next start builds
			// a new one, while the reader worker is kept and restarted.
			if (hmiUpdateWorker == null) {
					hmiUpdateWorker = new HmiUpdateWorker();
					hmiUpdateWorker.addHmiUpdateWorkerListener(this);
			}

			if (dataBufferReaderWorker == null) {
					dataBufferReaderWorker = new DataBufferReaderWorker(stream);
					dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
			}

			// The update worker is started before the reader, so samples are applied to widgets as
			// soon as reading begins.
			hmiUpdateWorker.start();
			dataBufferReaderWorker.start();
		}
	}

	/**
	 * 
	 * Stops threads that get data for the real time signals in this screen from
	 * Vehicle Comms.
	 * 
	 */
	public void stop() {
		// The reader worker is stopped first so no further samples are handed to an update worker
		// that is being stopped.
		if (!Common.checkFakeConnection()) {
			if (dataBufferReaderWorker != null) {
				dataBufferReaderWorker.stop();
			}

			if (hmiUpdateWorker != null) {
				hmiUpdateWorker.stop();
				hmiUpdateWorker = null;
			}
		}
	}

	/**
	 * Pausing only applies while a reader exists, and it expects hmiUpdateWorker to be set, which
	 * holds between start() and stop().
	 */
	public void pauseDataBuffer() {
			
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.pause();
			hmiUpdateWorker.stop();
		} 
	}

	public void resumeDataBuffer() {
		
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.resume();
			hmiUpdateWorker.start();
		} 
	}	
	
	private List<HmiSignal> createHmiSignals(List<MultiSignal> multiSignals,
			List<Converter<?>> listWrapper,
			Map<SignalId, SignalLiveDisplayConfiguration> configMap) 
	{
		
		final List<HmiSignal> hmiSignals = new ArrayList<HmiSignal>();
		// A null signal list yields an empty list. Items that are neither command nor signal give
		// null and are dropped.
		if (multiSignals != null) {
			final Application application = hmiApplication.getBundleApplication();
			HmiSignal hmiSignal;
			for (final MultiSignal multiSignal : multiSignals) {
				hmiSignal = createHmiSignal(multiSignal.getMDLItem(), null, listWrapper, application , configMap);
				if (hmiSignal != null) {
					hmiSignals.add(hmiSignal);
				}
			}
		}
		return hmiSignals;
	}
	
		
	/**
	 * Creates a HmiSignal object for the specified MDL item. The signal will
	 * be associated with the specified application.
	 * 
	 * @param mdlItem
	 *            The MDL signal or command.
	 * @param signalLiveDisplayConfigurations
	 *            Map containing live signal display preferences.
	 * @param listWrapper List of converters.
	 * @param application
	 *            The application context.
	 * @param configMap The map containing the HMI signal configuration.
	 * @return The HMI signal object that has been created.
	 */
	private HmiSignal createHmiSignal(MDLItem mdlItem,
			Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations,
			List<Converter<?>> listWrapper ,Application application,
			Map<SignalId, SignalLiveDisplayConfiguration> configMap) 
	{
		final HmiSignal hmiSignal = getHmiSignalObject(mdlItem, application);
		if (hmiSignal != null) {
			setHmiSignalConverter(mdlItem, listWrapper, hmiSignal);
		}
		return hmiSignal;
	}

	/**
	 * Associates the converter with the specified HMI signal. If a converter can not
	 * be found, a warning is logged instead. 
	 * 
	 * @param mdlItem The MDL item
	 * @param converters The list of available converters.
	 * @param hmiSignal The HMI signal for which the converter is to be attached.
	 */
	private void setHmiSignalConverter(MDLItem mdlItem, List<Converter<?>> converters,
			HmiSignal hmiSignal) 
	{
		// A missing converter is not fatal. The signal is kept without one and a warning is
		// logged.
		final Converter<?> myConverter = AppDataBufferProcessor.setConverterAppSignals(hmiApplication.getBundleApplication(),
				hmiSignal, converters);       
		if (myConverter != null) {
			// Each signal gets its own empty state map.
			final TreeMap<Integer, ConverterState> stateMap = new TreeMap<Integer, ConverterState>();
			hmiSignal.setConverter(hmiSignal.getMyCommsSignal(), myConverter, stateMap);
		} else {
			LOG.warn("Converter not found for HMI signal " + hmiSignal.getAcronym());
		}
	}
	
	@Override
	public void updateDigitalView(boolean forceUpdate) {
		// void by intent		
	}

	@Override
	public void updatePlotView() {		

		// Samples can arrive after the plots were disposed by retest or exit; the check skips
		// them.
		if ((xyplotContainer != null) && (xyplotContainer.isDisposed() == false)) {
			synchronized(this.hmiSignals){
				xyplotContainer.updateWidgetsView();
			}
		}		
	}

	@Override
	public void resetTriggerFlags() {
		// void by intent		 		
	}

	@Override
	public void updateTableView() {
		// void by intent		 		
	}

	@Override
	public void processCommsSample(VehicleCommsSample vehicleCommsSample) {		
		// Holding the hmiSignals lock for the whole sample keeps updatePlotView, which takes the
		// same lock, from redrawing halfway through an update.
		synchronized(hmiSignals)
		{
			for (final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
				int index = 0;
				for (final HmiSignal hmiSignal : hmiSignals) {
					if (!hmiSignal.isWriteOnly() && !(hmiSignal instanceof HmiStaticSignal) && !hmiSignal.isDiagnosticCommand()) 
					{
						// Update all signals with the sample's MDL id, not only the first one
						
						if (hmiSignal.updateSignal(vehicleCommsSample, dataAqSignal))
						{
							updateWidgetData(hmiSignal);
							
							// Associated application signals are redrawn too, but only those that
							// are HMI signals, since only those have plot widgets.
							Set<ApplicationSignal> associatedApplicationSignals = hmiSignal.getAssociatedApplicationSignals();
							if (associatedApplicationSignals != null)
							{
								for (ApplicationSignal applicationSignal : associatedApplicationSignals) 
								{
									if (applicationSignal instanceof HmiSignal)
									{
										updateWidgetData((HmiSignal)applicationSignal);
									}
								}
							}
							// Last signal in the list
							if (index == hmiSignals.size() - 1) 
							{
								break;
							}
							else if (hmiSignals.get(index).getMDLItem().getMdlId() == hmiSignals.get(index+1).getMDLItem().getMdlId())
							{
								// next signal shares the MDL id
								index++;
								continue;
							}
						}
					}
					index++;
				}
			}
		}
	}

	private void updateWidgetData(HmiSignal hmiSignal) 
	{
		if ((xyplotContainer != null) && (xyplotContainer.isDisposed() == false)) 
		{
			xyplotContainer.updateWidgetData(hmiSignal);
		}
	}
	
	private boolean resultShown = false;
	
	/**
	 * Only the first call fills the table; later results are ignored so columns and rows are never
	 * duplicated.
	 */
	public void setResult(Map<String, ResultsRow> result, String testResult) {
		if(!resultShown) {
		populateResultsTable(result);
		resultComposite.setVisible(true);
		resultComposite.layout();
		resultShown = true;
		}
	}
}
