/*
 * Manages the stack of live-display and playback plot widgets (XY plots, bargraphs and histograms)
 * in a single-column grid, building them from signals or from existing series. Each create method
 * adds the new widget to xyplots and its series to xyPlotSeriesList, the flat index that data
 * updates search by signal identity. When a widget is disposed, its listener removes it from
 * xyplots, rebuilds the series list through refreshPlotSeriesList, and posts signalRemoved to the
 * UI thread. Code that reads or rebuilds the series list synchronizes on the list object itself.
 * unsafeUpdateWidgetData takes no lock of its own; updateWidgetData wraps it in that lock.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.RangeLimitsHelper;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.animations.BeepAnimation;
import com.melbevan.fdt.hmi.core.widgets.bargraph.BargraphWidget;
import com.melbevan.fdt.hmi.core.widgets.histogram.HistogramWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotOptions;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.PlaybackMeasurementModuleDataBuffer;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlotWidgetsContainer extends CommonWidgetContainer {
	
	private static final Logger LOG = LoggerFactory.getLogger(PlotWidgetsContainer.class);
	/**
	 * Translation key for the hint that paintControl draws centred in the container while it holds
	 * no plot widgets.
	 */
	private static final String DROP_TARGET_MESSAGE = "datalogger.dropXY";
	/**
	 * Display type string for histograms; it is compared case-insensitively against config names
	 * and signal display types.
	 */
	private static final String HISTO = "HISTO";
	
	private Theme theme;
	/**
	 * Every plot widget created here and not yet disposed, in creation order; moveAbove changes
	 * screen order but not this list. It is set to null when the container is disposed.
	 */
	private ArrayList<FdtPlotWidget> xyplots = new ArrayList<>();
	/**
	 * Flat list of every series in every widget, rebuilt by refreshPlotSeriesList. The list object
	 * also serves as the lock for series access.
	 */
	private List<XyPlotSeries> xyPlotSeriesList = new ArrayList<>();

	private SignalWidgetSelectionListener signalWidgetSelectionListener;
	private SignalContainerListener signalContainerListener;

	private Font plotFont;
	private Color messageCol;
	private OscStatusListener oscStatusListener;
	private PlotTransformer plotTransformer;
	/**
	 * Chooses the display type that refreshPlotSeriesList gives signals whose series no longer
	 * sits in any widget: true gives "DIGITAL", false gives "XY". disposeAllPlotWidgets sets it.
	 */
	private boolean resetDisplayType = true;
	/**
	 * Acronyms whose timestamp conversion has already been logged; HashSet.add returns false for a
	 * repeat, so each acronym is logged only on its first update.
	 */
	private HashSet tsLoggedSet = new HashSet();
	
	public PlotWidgetsContainer(Composite parent, int style, SignalWidgetSelectionListener signalWidgetSelectionListener,
			SignalContainerListener signalContainerListener, DropTargetListener dropTargetListener,
			OscStatusListener oscStatusListener, PlotTransformer plotTransformer, boolean playback) {
		
		super(parent, style, playback);
		
		this.oscStatusListener = oscStatusListener;
		this.plotTransformer = plotTransformer;
		
		theme = ThemeFactory.getDefaultTheme();
		setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
		setForeground(theme.getColor(ThemeItem.APP_PANEL_FG_COLOR));
		messageCol = theme.getColor(ThemeItem.WHITE_COLOR);
		plotFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_HEADER_BOLD);
		setFont(plotFont);
		this.signalWidgetSelectionListener = signalWidgetSelectionListener;
		this.signalContainerListener = signalContainerListener;

		// One column, so widgets stack vertically and each fills the width; margins and spacing
		// are scaled for the screen DPI.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
		setLayout(gridLayout);
		
		// The empty container area accepts moved FdtWidgetTransfer data. The container listener
		// and the caller's listener both receive drop events, in the order they are added.
		DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
		dropTarget.addDropListener(new ContainerAreaDropTargetListener(this, signalContainerListener));
		dropTarget.addDropListener(dropTargetListener);
		
		// Disposes the child plots and drops references when the container goes away.
		addDisposeListener(new DisposeListener()
	       {
	           public void widgetDisposed(DisposeEvent e)
	           {
	        	   PlotWidgetsContainer.this.widgetDisposed(e);
	           }
	       });
		 
		
		// Painting is needed only to draw the empty-container hint.
		addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent e) {
				
				PlotWidgetsContainer.this.paintControl(e);
				
			}
		});
	}

	private void paintControl(PaintEvent e) {
		
		// Once any plot exists it covers the area, so nothing is drawn.
		if (xyplots.isEmpty()){
			
			GC gc = e.gc;
			Point clientSize = this.getSize();
			// A zero width or height means the control is not laid out yet, so drawing is skipped.
			if(clientSize.x != 0 && clientSize.y != 0){
				Color oldForegroundCol = gc.getForeground();
				gc.setForeground(messageCol);
				// Centres the text, e.g. a 400x100 client with a 120x16 text extent puts it at
				// (140, 42).
				Point textExtent = gc.stringExtent(Translator.getMessage(DROP_TARGET_MESSAGE)); 
				gc.drawText(Translator.getMessage(DROP_TARGET_MESSAGE), (clientSize.x - textExtent.x) / 2,
						(clientSize.y - textExtent.y) / 2);
				// Restores the GC colour so later painting with the same GC is unaffected.
				gc.setForeground(oldForegroundCol);
			}
		}
	}
	
	private void widgetDisposed(DisposeEvent e) 
	{
		LOG.info("Widget Disposed plotwidgets {}", e);
		// Runs while xyplots is still non-null: each child's dispose listener removes itself from
		// xyplots and refreshes the series list using the current resetDisplayType. Only after
		// that are the references cleared.
		disposeAllPlotWidgets(resetDisplayType);
		signalWidgetSelectionListener = null;
		plotTransformer = null;
		xyplots = null;
	}
	
	/**
	 * Builds the series through the inherited createSeries and delegates to the series-based
	 * overload.
	 */
	public LiveDisplayXyPlotWidget createXYPlot(HmiSignal hmiSignal, int playbackDurationSec, int preTriggerTimeSec) 
	{
		XyPlotSeries xyPlotSeries = createSeries(hmiSignal, playbackDurationSec, preTriggerTimeSec);
		return createXYPlot(xyPlotSeries);
	}
	
	public LiveDisplayXyPlotWidget createXYPlot(XyPlotSeries xyPlotSeries) 
	{
		XyPlotOptions options = new XyPlotOptions();
		// The widget is created as a child of this composite, so it joins the grid at the end.
		LiveDisplayXyPlotWidget xyPlotWidget = new LiveDisplayXyPlotWidget(this, SWT.NONE, options, plotTransformer);

		// In playback, the x indicator marks the current playback position on the plot.
		if(isPlayback()){
			xyPlotWidget.setXIndicatorEnabled(true);
		}
		
		// The listener is optional, so a null one is simply not registered.
		if (oscStatusListener != null) {
			xyPlotWidget.addOscStatusListener(oscStatusListener);
		}
        
		DropTarget dropTarget;

		//Dropping a new plot onto the XY plot area
        dropTarget = new DropTarget(xyPlotWidget.getXyPlotArea(), DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));
        

        //Dropping a new plot onto the XY plot bar
        dropTarget = new DropTarget(xyPlotWidget.getXyPlotSelectorBar(), DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));
		
		// Fills the horizontal space; the height comes from the widget's own computed size.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		xyPlotWidget.setLayoutData(gd);
		xyPlotWidget.addXyPlotSeries(xyPlotSeries);
		// Added under the lock used by the update and render paths so an in-progress iteration
		// never sees the list change.
		synchronized (xyPlotSeriesList) {
			xyPlotSeriesList.add(xyPlotSeries);
		}
		xyplots.add(xyPlotWidget);
		
		xyPlotWidget.addSelectionListener(signalWidgetSelectionListener);
		
		// When this plot is disposed, it leaves xyplots, the series list is rebuilt without its
		// series, and the selection listener is removed. The removed series then get their display
		// type reset by refreshPlotSeriesList.
		xyPlotWidget.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                FdtPlotWidget plot = (FdtPlotWidget)e.getSource();
                xyplots.remove(plot);
                refreshPlotSeriesList();
                
                xyPlotWidget.removeSelectionListener(signalWidgetSelectionListener);
                
        		Display display = getDisplay();
        		// asyncExec on a disposed Display throws, so the notice is skipped during
        		// shutdown. Posting it defers signalRemoved until the current dispose has
        		// finished.
        		if(display != null && !display.isDisposed()){
	                display.asyncExec(new Runnable()
	                {
	                    public void run()
	                    {
	                        SignalContainerEvent sce = new SignalContainerEvent(PlotWidgetsContainer.this);
	                        signalContainerListener.signalRemoved(sce);
	                    }
	                });
        		}
            }
        });
		
		return xyPlotWidget;
	}
	
	
	/**
	 * Attaches a static-signal series to whichever widget shows the series with the same title,
	 * then refreshes so the new series enters the flat list. If no title matches, only the refresh
	 * happens.
	 */
	public void digitalToXyHSS(XyPlotSeries xyPlotSeriesHss)
	{
		XyPlotSeries plotSeries = findPlotSeriesWithSeries(xyPlotSeriesHss);
		if(plotSeries != null)
		{
			FdtPlotWidget fdtPlot = findPlot(plotSeries);
			if(fdtPlot != null)
			{
				fdtPlot.addXyPlotSeries(xyPlotSeriesHss);
			}
		}
		refreshPlotSeriesList();
	}
	
	
	public BargraphWidget createBargraph(HmiSignal hmiSignal, int playbackDurationSec, int preTriggerTimeSec) 
	{
		XyPlotSeries xyPlotSeries = createSeries(hmiSignal, playbackDurationSec, preTriggerTimeSec);
		return createBargraph(xyPlotSeries);
	}

	/**
	 * The series must carry its HmiSignal under the class-name key; it is cast and used without a
	 * null check. The display type is set to "BAR" before the widget exists.
	 */
	public BargraphWidget createBargraph(XyPlotSeries xyPlotSeries) 
	{
		HmiSignal hmiSignal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
        hmiSignal.setDisplayType("BAR");
		LiveDisplayBargraphWidget bargraphWidget = new LiveDisplayBargraphWidget(this, SWT.NONE, hmiSignal.getAcronym(), plotTransformer);
	
		if(isPlayback()){
			bargraphWidget.setXIndicatorEnabled(true);
		}
        
		if (oscStatusListener != null) {
			bargraphWidget.addOscStatusListener(oscStatusListener);
		}
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		bargraphWidget.setLayoutData(gd);
		// The series is given both as the widget's plot series and through addXyPlotSeries, which
		// feeds getXyPlotSeries that the rest of this container reads.
		bargraphWidget.setPlotSeries(xyPlotSeries);
		bargraphWidget.addXyPlotSeries(xyPlotSeries);
		synchronized (xyPlotSeriesList) {
			xyPlotSeriesList.add(xyPlotSeries);
		}
		xyplots.add(bargraphWidget);
		
		bargraphWidget.addSelectionListener(signalWidgetSelectionListener);
		// Removes the widget, rebuilds the series list and notifies the container listener
		// asynchronously, as for XY plots.
		bargraphWidget.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                FdtPlotWidget plot = (FdtPlotWidget)e.getSource();
                xyplots.remove(plot);
                refreshPlotSeriesList();
                
        		Display display = getDisplay();
        		if(display != null && !display.isDisposed()){
	                display.asyncExec(new Runnable()
	                {
	                    public void run()
	                    {
	                        SignalContainerEvent sce = new SignalContainerEvent(PlotWidgetsContainer.this);
	                        signalContainerListener.signalRemoved(sce);
	                    }
	                });
        		}
            }
        });
		
		return bargraphWidget;
	}
	
	public HistogramWidget createHistogram(HmiSignal hmiSignal, int playbackDurationSec, int preTriggerTimeSec) 
	{
		XyPlotSeries xyPlotSeries = createSeries(hmiSignal, playbackDurationSec, preTriggerTimeSec);
		return createHistogram(xyPlotSeries);
	}
	
	/**
	 * Same as createBargraph but marks the signal with HISTO and builds a histogram widget.
	 */
	public HistogramWidget createHistogram(XyPlotSeries xyPlotSeries) 
	{
		HmiSignal hmiSignal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
		hmiSignal.setDisplayType(HISTO);
		LiveDisplayHistogramWidget histogramWidget = new LiveDisplayHistogramWidget(this, SWT.NONE, hmiSignal.getAcronym(), plotTransformer);

		if(isPlayback()){
			histogramWidget.setXIndicatorEnabled(true);
		}
        
		if (oscStatusListener != null) {
			histogramWidget.addOscStatusListener(oscStatusListener);
		}
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		histogramWidget.setLayoutData(gd);
		histogramWidget.setPlotSeries(xyPlotSeries);
		histogramWidget.addXyPlotSeries(xyPlotSeries);
		synchronized (xyPlotSeriesList) {
			xyPlotSeriesList.add(xyPlotSeries);
		}
		xyplots.add(histogramWidget);
		
		histogramWidget.addSelectionListener(signalWidgetSelectionListener);
		// Cleans up after disposal like the bargraph listener.
		histogramWidget.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                FdtPlotWidget plot = (FdtPlotWidget)e.getSource();
                xyplots.remove(plot);
                refreshPlotSeriesList();

        		Display display = getDisplay();
        		if(display != null && !display.isDisposed()){
	                display.asyncExec(new Runnable()
	                {
	                    public void run()
	                    {
	                        SignalContainerEvent sce = new SignalContainerEvent(PlotWidgetsContainer.this);
	                        signalContainerListener.signalRemoved(sce);
	                    }
	                });
        		}
            }
        });
		
		return histogramWidget;
	}
	
	/**
	 * Configured signals are grouped by config order and unconfigured ones are placed
	 * alphabetically. Unconfigured widgets are created first, then static signals are attached to
	 * their pairs, then configured widgets are created. A final refresh pulls in series that were
	 * added straight to widgets.
	 */
	public void createPlots(List<HmiSignal> hmiSignals, int playbackDurationSec, int preTriggerTimeSec)
	{
		// TreeMap, so configured groups come out in ascending order value.
		Map<Integer, List<HmiSignal>> map = new TreeMap<Integer, List<HmiSignal>>();
		// TreeMap on the key built below gives lexicographic order. Two signals with the same key
		// keep only the later one, so only one widget is built for them.
		Map<String, HmiSignal> alphaSortedMap = new TreeMap<String, HmiSignal>();
		Map<HmiSignal, String> typeMap = new HashMap<HmiSignal, String>();
		// Checked once per call; it changes how unconfigured signals are typed below.
		boolean staticSignalsPresent = LiveDisplayHelper.isStaticSignalsPresent();
		ArrayList<HmiStaticSignal> xyStaticSignals = new ArrayList<HmiStaticSignal>();

		// Group configured signals by their order in the config file; signals without a config are keyed by their signal string.
		for(HmiSignal hmiSignal : hmiSignals)
		{
			SignalLiveDisplayConfiguration config = getConfig(hmiSignal);
			WidgetType widgetType = null;
			if(config != null)
			{
				widgetType = config.getWidgetType();
			}

			if (widgetType != null)
			{
				// Configured signals of any other widget type get no plot here.
				if (widgetType == WidgetType.XY || widgetType == WidgetType.BAR || widgetType == WidgetType.HISTO)
				{
					int order = -1;
					if (config != null)
					{
						order = config.getOrder();
					}

					// Signals with equal order share one list, e.g. orders 2, 0, 2 for a, b, c
					// give {0:[b], 2:[a, c]}, and a and c end up in one XY plot.
					List<HmiSignal> signals = map.get(order);
					if(signals == null)
					{
						signals = new ArrayList<HmiSignal>();
					}
					signals.add(hmiSignal);
					map.put(order, signals);
					// The enum name gives "XY", "BAR" or "HISTO", matching the strings tested
					// later.
					typeMap.put(hmiSignal, widgetType.name());
				}
			}
			else if (hmiSignal.getDisplayType().equalsIgnoreCase("XY") ||
					 hmiSignal.getDisplayType().equalsIgnoreCase("BAR") ||
					  HISTO.equalsIgnoreCase(hmiSignal.getDisplayType()))
			{
				// With static signals present, every unconfigured plot signal is forced to XY, and
				// static signals are held back to join their pair's plot.
				if(staticSignalsPresent)
				{
					hmiSignal.setDisplayType("XY");

					// Static signals are plotted together with their pair signal
					if(hmiSignal instanceof HmiStaticSignal)
					{
						xyStaticSignals.add((HmiStaticSignal) hmiSignal);
						continue;
					}
				}
				// Key will be the signal string
				String mapKey = hmiSignal.getAcronym() + hmiSignal.getNodeAddress() + hmiSignal.getLsb() + hmiSignal.getMsb();

				// Sorted Alphabetically
				alphaSortedMap.put(mapKey, hmiSignal);
				typeMap.put(hmiSignal, hmiSignal.getDisplayType());
			}
		}

		// Plot the XY, Bar, Histo widgets of signals without a config, one widget per signal.
		for(Entry<String, HmiSignal> entry : alphaSortedMap.entrySet())
		{
			HmiSignal signal = entry.getValue();
			String type = typeMap.get(signal);

			// Type XY, Bar, Histo types
			if(type != null && type.equalsIgnoreCase("XY"))
			{
				createXYPlot(signal, playbackDurationSec, preTriggerTimeSec);
			}
			else if(type != null && type.equalsIgnoreCase("BAR"))
			{
				createBargraph(signal, playbackDurationSec, preTriggerTimeSec);
			}
			else
			{
				createHistogram(signal, playbackDurationSec, preTriggerTimeSec);
			}
		}

		// Runs after the unconfigured widgets exist, because findPlotSeries searches
		// xyPlotSeriesList. A pair signal among the configured group has no series yet at this
		// point and is not found.
		for(HmiStaticSignal hmiStaticSignal : xyStaticSignals)
		{
			XyPlotSeries xyPlotSeriesHss = createSeries(hmiStaticSignal, playbackDurationSec, preTriggerTimeSec);

			XyPlotSeries plotSeries = findPlotSeries(hmiStaticSignal.getPairSignal());
			if(plotSeries != null)
			{
				// Linking the static series to its pair lets transformWidget reattach it through
				// getXyPlotSeriesHSS.
				plotSeries.setXyPlotSeriesHSS(xyPlotSeriesHss);
				FdtPlotWidget fdtPlot = findPlot(plotSeries);
				if(fdtPlot != null)
				{
					fdtPlot.addXyPlotSeries(xyPlotSeriesHss);
				}
			}
		}

		// Plot the XY, Bar, Histo widgets in config order; an XY plot gets all signals of its order.
		for(Entry<Integer, List<HmiSignal>> entry : map.entrySet())
		{
			List<HmiSignal> signals = entry.getValue();
			// The first signal's type picks the widget. For BAR and HISTO, only that first signal
			// is plotted.
			HmiSignal firstSignal = signals.get(0);

			FdtPlotWidget widget;
			String type = typeMap.get(firstSignal);

			if(type != null && type.equalsIgnoreCase("XY"))
			{
				widget = createXYPlot(firstSignal, playbackDurationSec, preTriggerTimeSec);
				if(signals.size() > 1)
				{
					for(int i = 1; i < signals.size(); i++)
					{
						// Further series in the group go straight into the widget, not into
						// xyPlotSeriesList; the refresh at the end picks them up.
						XyPlotSeries xyPlotSeries = createSeries(signals.get(i), playbackDurationSec, preTriggerTimeSec);
						widget.addXyPlotSeries(xyPlotSeries);
					}
				}
			}
			else if(type != null && type.equalsIgnoreCase("BAR"))
			{
				widget = createBargraph(firstSignal, playbackDurationSec, preTriggerTimeSec);
			}
			else
			{
				widget = createHistogram(firstSignal, playbackDurationSec, preTriggerTimeSec);
			}
			
			SignalLiveDisplayConfiguration config = getConfig(firstSignal);
			if(config != null)
			{
				int widgetHeight = config.getAreaHeight();
				// A config height of zero or less keeps the widget's default plot height.
				if(widgetHeight > 0)
				{
					widget.setPlotAreaHeight(widgetHeight);
				}
			}
		}
		refreshPlotSeriesList();
	}

	public void disposeAllPlotWidgets(boolean reset) {

		// Stored first so the refresh run by each widget's dispose listener uses this choice.
		resetDisplayType = reset;
		if (xyplots != null) {				
			// Disposing a widget removes it from xyplots through its listener, so the loop
			// iterates a copy to avoid a ConcurrentModificationException.
			ArrayList<FdtPlotWidget> copyPlots = (ArrayList<FdtPlotWidget>) xyplots.clone();
			for (FdtPlotWidget xyPlot : copyPlots) {
				((Control) xyPlot).dispose();
			}
		}
	}
	
	@Override
	public void updateWidgetData(HmiSignal targetHmiSignal) {
		synchronized (xyPlotSeriesList) {
			unsafeUpdateWidgetData(targetHmiSignal);
		}
	}

	/**
	 * Finds the first series whose signal is the same object as the target and pushes its newest
	 * value. An IO-controlled signal takes the commanded-data path. Otherwise the timestamp is
	 * moved into device time, trigger state is evaluated, and the series is refreshed.
	 */
	public void unsafeUpdateWidgetData(HmiSignal targetHmiSignal) {
		for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
			
			HmiSignal signal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
			if (signal == targetHmiSignal) {
				HmiSignal seriesHmiSignal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
				if (seriesHmiSignal.getIOControlEnabled()) {
					this.createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
				} else {
					Variable hmiVariable = signal.getAppVariable();
					// Without a defined value, nothing is plotted for this update.
					if (hmiVariable != null && hmiVariable.isValueDefined()) {
						// These signals have no stream timestamp of their own, so they are stamped
						// with the monotonic clock in microseconds (nanoTime / 1000).
						if (signal.isWriteOnly() || signal.isDiagnosticCommand()) {
							long currentMicroSeconds = System.nanoTime() / 1000;
							signal.updateTimestamp(currentMicroSeconds);
						}

						long timestampMicroSeconds = signal.getTimestampMicroSeconds();
						// On a fake connection, stream timestamps are used as they are.
						if (!Common.checkFakeConnection()) {
							timestampMicroSeconds = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(timestampMicroSeconds);
						}
									
						if(tsLoggedSet.add(signal.getAcronym()))
						LOG.debug("{} - Comms TS - Before : {}, After streamToDeviceTimestamp:  {}", signal.getAcronym(), signal.getTimestampMicroSeconds(),
						timestampMicroSeconds);
						
						
						// A float signal triggers when its value lies in its configured range
						// limits; a state signal triggers when its value is in its trigger-state
						// set. Both may also report a transition flag.
						double trgUpperLimit = 0;
						double trgLowerLimit = 0;
						boolean isTriggeredState = false;
						boolean transitionFlag = false;
						if (hmiVariable instanceof FloatVariable) {
							FloatVariable floatVariable = (FloatVariable) hmiVariable;
							trgUpperLimit = floatVariable.getUpperRangeLimit();
							trgLowerLimit = floatVariable.getLowerRangeLimit();
							RangeLimitsType trgRangeType = floatVariable.getRangeType();
							if (trgRangeType != null) {
								isTriggeredState = RangeLimitsHelper.isInTriggerRange(trgRangeType, trgUpperLimit, trgLowerLimit,
										((FloatVariable) hmiVariable).getValue());
								transitionFlag = floatVariable.getTransitionFlag();
							}
						} else if (hmiVariable instanceof StateVariable) {
							StateVariable stateVariable = (StateVariable) hmiVariable;
							Set<Integer> triggerStates = stateVariable.getTriggerStates();
							if (triggerStates != null && triggerStates.contains(stateVariable.getValue())) {
								isTriggeredState = true;
								transitionFlag = stateVariable.getTransitionFlag();
							}
						}
		
						// recordingStartTimestamp is inherited, and a non-zero value means
						// recording is waiting for a trigger. The first triggered sample after
						// that time marks the series as a trigger plot. When the transition flag
						// is false, the start timestamp is cleared so later samples no longer test
						// it.
						if (recordingStartTimestamp != 0 && isTriggeredState) {
							
							if(timestampMicroSeconds > recordingStartTimestamp){
								if(transitionFlag == false) {
									recordingStartTimestamp = 0;
								}
								xyPlotSeries.setTriggerPlot(true);
							}
						}
						xyPlotSeries.refreshSeries(timestampMicroSeconds, true);
						// The armed timestamp is converted to device time like the sample time; a
						// null value is passed on as null.
						Long triggerArmedTimestamp = signal.getTriggerArmedTimestamp();
						Double triggerArmedTimestampDouble = null;

						if(triggerArmedTimestamp != null)
						{
							if (!Common.checkFakeConnection()) {
								triggerArmedTimestamp = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(triggerArmedTimestamp);
							}
							triggerArmedTimestampDouble = triggerArmedTimestamp.doubleValue();
						}

						xyPlotSeries.setTriggerArmedTimestamp(triggerArmedTimestampDouble);
					}
				}

				// Only the first series for a signal is updated.
				break;
			}
		}
	}
	
	public void updateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser, HmiSignal targetHmiSignal)
	{
		XyPlotSeries xyPlotSeries = findPlotSeries(targetHmiSignal);
		if (xyPlotSeries != null){
			// The high-resolution buffer is sized for the largest zoom range and the widest
			// monitor width.
			xyPlotSeries.setHighResolutionDataBuffer(new PlaybackMeasurementModuleDataBuffer(xyPlotSeries, measurementModuleDataParser, getZoomRanges().getLargestRange(), widestMonitorWidth));
			
			int allowedLowResZoomLevelsWithHighRes = getAllowedLowResZoomLevelsWithHighRes();
			// Limits how far the view zooms out while high-resolution data is used; e.g. 2 allowed
			// levels uses the zoom range at index 1. With 0 levels no limit is set.
			if(allowedLowResZoomLevelsWithHighRes>0){
				xyPlotSeries.setXVisibleRangeMinAllowedLowRes(getZoomRanges().getZoomRange(allowedLowResZoomLevelsWithHighRes-1));
			}
		}
	}
	
	@Override
	public void updateWidgetsView() {
		// Rendering holds the series lock so data updates, which take the same lock, cannot change
		// series in the middle of a render.
		synchronized (xyPlotSeriesList) {
			for (FdtPlotWidget xyplot : this.xyplots) {
				xyplot.renderPlot();
			}
		}
	}

	public void applyZoomRangeToAllWidgets(double zoomRange) {
		
		synchronized (xyPlotSeriesList) {
		
			for (FdtPlotWidget xyplot : this.xyplots) {
				xyplot.setXVisibleRange(zoomRange);
			}
			
			// Inherited; it adjusts down-sampled series to the new range while the lock is still
			// held.
			applyZoomRangeToDownSamplingSeries(zoomRange);
		}
	}
	
	public void zoomShiftPlayBackTimeAxis() {
		synchronized (xyPlotSeriesList) {
			for (FdtPlotWidget xyplot : this.xyplots) {
				xyplot.shiftPlaybackZoomSegment();
			}
		}
	}
	
	public void deselectOtherPlots(FdtPlotWidget xyPlotWidget) {
		for (FdtPlotWidget xyPlot : this.xyplots) {
			if (xyPlot != xyPlotWidget) {
				// Only SWT widgets can be checked for disposal; calling into a disposed widget
				// would throw.
				if((xyPlot instanceof Widget)) {
					// check for widget disposal
					Widget widget = (Widget)xyPlot;
					if(!widget.isDisposed()) {
						xyPlot.setSelection(false);
					}
				}
			}
		}
	}

	public void clearXyPlots() {
		for (FdtPlotWidget xyPlot : this.xyplots) {
			xyPlot.clear();
		}
	}
	
	/**
	 * The matching series is found under the lock, then only widgets whose active series is that
	 * series are cleared. A widget that holds the series but shows another one is left alone.
	 */
	public void clearSingleXyPlot(HmiSignal targetHmiSignal) {
		
		XyPlotSeries targetXYPlotSeries = null;
		synchronized (xyPlotSeriesList) {

			for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
				
				HmiSignal signal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
				if (signal == targetHmiSignal) {
					targetXYPlotSeries = xyPlotSeries;
					break;
				}
			}
		}
		
		if (targetXYPlotSeries != null) {

			for (FdtPlotWidget xyPlot : this.xyplots) {
				if (targetXYPlotSeries == xyPlot.getActiveXyPlotSeries()) {
				
					xyPlot.clear();
				}
			}
		}
	}

	public int numXYPlots() {
		
		return xyplots.size();
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		
		Point size = super.computeSize(wHint, hHint, changed);
		// Keeps at least 64 pixels, without DPI scaling, so the empty container stays visible for
		// the drop hint.
		size.y = Math.max(size.y, 64); // Minimum height
		return size;
	}

	/**
	 * Returns 0 when no widget shows the signal.
	 */
	public int getSignalPlotHeight(HmiSignal hmiSignal)
	{
		FdtPlotWidget widget = getWidget(hmiSignal);
		
		if(widget != null)
		{
			return widget.getPlotAreaHeight();
		}
		return 0;
	}
	
	/**
	 * Gives the index among all children of this composite, which follows on-screen order after
	 * moveAbove, or -1 if no widget is found.
	 */
	public int getWidgetOrder(HmiSignal hmiSignal)
	{
		int ans = -1;
		FdtPlotWidget widget = getWidget(hmiSignal);
		if(widget != null)
		{
			Control[] children = getChildren();
			for(int i = 0; i < children.length; i++)
			{
				if(children[i].equals(widget))
				{
				   ans =  i;
				   break;
				}
			}
		}
		
		return ans;
	}

	/**
	 * Maps each series title to the child index of its widget. A repeated title keeps the later
	 * index, and children that are not plot widgets still count toward the indices.
	 */
	public Map<String, Integer> getOrderSignal() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Control[] children = getChildren();
        for(int i = 0; i < children.length; i++){
            if(children[i] instanceof LiveDisplayXyPlotWidget){
                LiveDisplayXyPlotWidget plotWidget = (LiveDisplayXyPlotWidget)children[i];
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            } else if(children[i] instanceof LiveDisplayHistogramWidget) {
                LiveDisplayHistogramWidget plotWidget = (LiveDisplayHistogramWidget)children[i];
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            } else if(children[i] instanceof LiveDisplayBargraphWidget){
                LiveDisplayBargraphWidget plotWidget = (LiveDisplayBargraphWidget)children[i];
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            }
        }
		return map;
    }

    /**
     * Like getOrderSignal, but the indices are positions in xyplots, i.e. creation order rather
     * than on-screen order.
     */
    public Map<String, Integer> getOrderSignalFromXyPlot() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for(int i = 0; i < xyplots.size(); i++){
            if(xyplots.get(i) instanceof LiveDisplayXyPlotWidget){
                LiveDisplayXyPlotWidget plotWidget = (LiveDisplayXyPlotWidget)xyplots.get(i);
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            } else if(xyplots.get(i) instanceof LiveDisplayHistogramWidget) {
                LiveDisplayHistogramWidget plotWidget = (LiveDisplayHistogramWidget)xyplots.get(i);
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            } else if(xyplots.get(i) instanceof LiveDisplayBargraphWidget){
                LiveDisplayBargraphWidget plotWidget = (LiveDisplayBargraphWidget)xyplots.get(i);
                for(XyPlotSeries plot : plotWidget.getXyPlotSeries()){
                    map.put(plot.getTitle(), i);
                }
            }
        }
        return map;
    }
	
	/**
	 * Matches the series by variable identity rather than by signal, then scans each widget's
	 * series for that object. It logs an error and returns null when nothing matches.
	 */
	public FdtPlotWidget getWidget(HmiSignal hmiSignal)
	{
		FdtPlotWidget widget = null;
		XyPlotSeries hmiSignalsXyPlotSeries = null;
		
		for(XyPlotSeries xyPlotSeries: xyPlotSeriesList)
		{
			if(xyPlotSeries.getVariable() == hmiSignal.getAppVariable())
			{
				hmiSignalsXyPlotSeries = xyPlotSeries;
				break;
			}
		}
		
		if(hmiSignalsXyPlotSeries != null)
		{
			for(FdtPlotWidget plot : xyplots)
			{
				List<XyPlotSeries> seriesList = plot.getXyPlotSeries();
				for(XyPlotSeries xyPlotSeries : seriesList)
				{
					if(xyPlotSeries == hmiSignalsXyPlotSeries)
					{
						widget = plot;
						break;
					}
				}
			}
		}
		
		if(widget == null)
		{
			LOG.error("Failed to find plot that belongs to HMI singal: {}", hmiSignal );
		}
		
		return widget;
	}
	
	/**
	 * Same result as getSignalPlotHeight: the widget's plot-area height, or 0 if none is found.
	 */
	public int getWidgetHeight(HmiSignal hmiSignal)
	{
		FdtPlotWidget widget = getWidget(hmiSignal);
		if(widget != null)
		{
			return widget.getPlotAreaHeight();
		}
		
		return 0;
	}

	public void refreshPlotSeriesList() {
		
		synchronized (xyPlotSeriesList) {
			
			// Saving all XyPlotSeries which are removed from plot's XyPlotSeriesList
			// i.e. removed by drag and drop 
			List<XyPlotSeries> removedXyPlotSeriesList = new ArrayList<XyPlotSeries>(xyPlotSeriesList);
	
			// Rebuilt from the widgets so series moved between plots or dropped from them are
			// reflected.
			xyPlotSeriesList.clear();
			
			for (FdtPlotWidget plot : xyplots) {
				xyPlotSeriesList.addAll(plot.getXyPlotSeries());
				
				// Removing XyPlotSeries from removedXyPlotSeriesList to keep track of 
				// all removed XyPlotSeries.
				removedXyPlotSeriesList.removeAll(plot.getXyPlotSeries());
			}
			
			// Example: the list held A, B and C, and the widgets now hold A and C, so B's signal
			// is reset to "DIGITAL" or "XY" depending on resetDisplayType.
			for(XyPlotSeries removedSeries : removedXyPlotSeriesList) {

				HmiSignal hmiSignal = (HmiSignal)removedSeries.getCustomData(HmiSignal.class.getName());
				if(hmiSignal != null) {
					if(resetDisplayType)
					{
						hmiSignal.setDisplayType("DIGITAL");
					} else {
						hmiSignal.setDisplayType("XY");
					}
				}
			}			
		}

        // In playback, the layout receives the signal order keyed by position in xyplots.
        if(isPlayback()) {
            PlaybackLayout.setOrderSignaMap(getOrderSignalFromXyPlot(), false);
        }
	}

	/**
	 * Splits the source widget into one new widget of the requested type per series; the source is
	 * disposed last. Since each series is first removed from the source, the refresh run by the
	 * source's dispose listener finds it in its new widget and does not reset its signal.
	 */
	public void transformWidget(FdtPlotWidget sourcePlotWidget, String newPlotType) {
		
		LOG.info("Transforming to  {}", newPlotType);

		// Copied because removeXyPlotSeries changes the widget's own list during the loop.
		List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>(sourcePlotWidget.getXyPlotSeries());
		for(XyPlotSeries series : sourceXyPlotSeriesList) {
			
			sourcePlotWidget.removeXyPlotSeries(series);
			series.setXVisibleRange(getZoomRanges().getZoomRange());
			HmiSignal hmiSignal = (HmiSignal)series.getCustomData(HmiSignal.class.getName());
			if (hmiSignal != null) {
				// Keeps the previous type on the series before it is overwritten.
				series.setCustomData("LAST_PLOT_TYPE", hmiSignal.getDisplayType());
				//update the hmi signal display type
				hmiSignal.setDisplayType(newPlotType);
				
				FdtPlotWidget newWidget = null;
				if(newPlotType.equalsIgnoreCase(HISTO)) {
					newWidget = createHistogram(series);
				} else if(newPlotType.equalsIgnoreCase("BAR")) {
					newWidget = createBargraph(series);
				} else {
					newWidget = createXYPlot(series);
					// A linked static-signal series follows its pair into the new XY plot.
					if(series.getXyPlotSeriesHSS() != null)
					{
						digitalToXyHSS(series.getXyPlotSeriesHSS());
					}
				}
				
				((Control)newWidget).moveAbove((Control)sourcePlotWidget);
				// The new widget must implement BeepAnimation; the cast fails otherwise.
				BeepAnimation beepAnimation = (BeepAnimation)newWidget;
				beepAnimation.beep();
				newWidget.setSelection(true, true);
			}
		}
		((Control)sourcePlotWidget).dispose();
	}

	/**
	 * Matches by object identity on the signal stored in the series and returns the first match,
	 * or null.
	 */
	private XyPlotSeries findPlotSeries(HmiSignal hmiSignal) {
		
		XyPlotSeries foundPlotSeries = null;
		for (XyPlotSeries series : xyPlotSeriesList) {
			HmiSignal seriesHmiSignal = (HmiSignal)series.getCustomData(HmiSignal.class.getName());
			if (seriesHmiSignal == hmiSignal) {
				
				foundPlotSeries = series;
				break;
			}
		}		
		return foundPlotSeries;
	}
	
	/**
	 * Matches by title with equals, so the series passed in must have a non-null title.
	 */
	private XyPlotSeries findPlotSeriesWithSeries(XyPlotSeries seriesHSS) {
		
		XyPlotSeries foundPlotSeries = null;
		for (XyPlotSeries series : xyPlotSeriesList) {
	    	if(seriesHSS.getTitle().equals(series.getTitle())) {
				
				foundPlotSeries = series;
				break;
			}
		}		
		return foundPlotSeries;
	}

    /**
     * Returns the widget holding this exact series object, or null.
     */
    public FdtPlotWidget findPlot(XyPlotSeries series) {
		FdtPlotWidget foundFdtPlotWidget = null;
		 for (FdtPlotWidget plot : xyplots) {
             for (XyPlotSeries plotSeries : plot.getXyPlotSeries()) {
                 if (plotSeries == series) {
                	 foundFdtPlotWidget = plot;
                	 break;
                 }
             }
		}		 
		return foundFdtPlotWidget;
	}

	public LiveDisplayWidget findLiveDisplayWidget(HmiSignal hmiSignal) {
		LiveDisplayWidget foundLiveDisplayWidget = null;
		// Both lookups run under the lock so the series list cannot be rebuilt between them.
		synchronized (xyPlotSeriesList) {
			XyPlotSeries series = findPlotSeries(hmiSignal);
			if (series != null) {
				FdtPlotWidget plotWidget = findPlot(series);
				if (plotWidget != null && plotWidget instanceof LiveDisplayWidget) {
					foundLiveDisplayWidget = (LiveDisplayWidget)plotWidget;
				}
			}
		}
		return foundLiveDisplayWidget;
	}

	public void setXIndicatorPosition(double xIndicatorPosition) {
		
		for (FdtPlotWidget xyplot : this.xyplots) {
			xyplot.setXIndicatorPosition(xIndicatorPosition);
		}
	}
	
	public XyPlotArea getXyPlotArea() {
		
		// Returns the plot area of the first widget that has one, or null if none does.
		if(!xyplots.isEmpty()) {
			for (FdtPlotWidget xyplot : this.xyplots) {
				if (xyplot.getXyPlotArea() != null) {
					return xyplot.getXyPlotArea();
				}
			}			
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy; code iterating it should synchronize on it as the methods
	 * here do.
	 */
	@Override
	public List<XyPlotSeries> getXyPlotSeriesList() {
		return xyPlotSeriesList;
	}
	
	public ArrayList<FdtPlotWidget> getXYPlots() {
		return xyplots;
	}
	
	@Override
	public void updateWidgetDataMetaDataEvent(HmiSignal targetHmiSignal, SignalsInCommandedMode signalsInCommandedMode, long timeStamp) {
		
		// Records the signal's IO-control state, then adds a commanded data point to its first
		// matching series.
		synchronized (xyPlotSeriesList) {
			for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
				
				HmiSignal signal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
				if (signal == targetHmiSignal) {
					
					signal.setIoControlled(signalsInCommandedMode.isIoControlState());
					createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
					break;
				}
			}
		}		
	}
	@Override
	public void invalidateWidgets()
	{
		//Re-plot the Widget at current location
		for(FdtPlotWidget plot : xyplots)
		{
			plot.invalidate();
		}
	}

	@Override
	public void invalidateInstrumentationWidgets() {

		// Invalidates each widget at most once, as soon as it holds any instrumentation series.
		for(FdtPlotWidget plot : xyplots){
			for(XyPlotSeries plotSeries : plot.getXyPlotSeries()){
				if(isInstrumentationSeries(plotSeries)){
					plot.invalidate();
					break;
				}
			}
		}
	}
}
