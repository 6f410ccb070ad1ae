package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidgetTwo;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.bargraph.BargraphWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.ExtendedPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.RPMData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the power balance live screen. Subclasses must set mainComposite and
 * pbScreenConfiguration before building the charts. Sample data arrives through updateData and is
 * drawn later through updateView.
 */
public abstract class CommonLiveDisplayScreen extends Composite implements HmiUpdateWorkerListener, PBDataBufferReaderWorkerListener {

    private static final transient Logger LOG = LoggerFactory.getLogger(CommonLiveDisplayScreen.class);

    private static final int DEFAULT_FADE_SAMPLE_COUNT = 50;

    /**
     * The ThemeEngine singleton.
     */
    private ThemeEngine themeEngine = null;

    /**
     * The contained scrolled composite.
     */
    protected ScrolledComposite scrolledComposite;

    /**
     * The main composite, held inside the scrolled composite.
     */
    protected Composite mainComposite;

    /**
     * The composite for power contribution plot, held inside the main composite.
     */
    private Composite plotComposite;

    /**
     * The power balance screen configuration.
     */
    protected PBScreenConfiguration pbScreenConfiguration;

    /**
     * The power balance data buffer.
     */
    protected PBDataBuffer dataBuffer;

    /**
     * The power contribution plot widget.
     */
    protected PBDiscreteHistoPlotWidget powerContributionPlotWidget;

    /**
     * The mean engine revolutions per minute bar widget.
     */
    protected BargraphWidget meanRpmBarWidget;

    protected Color normalBargraphSeriesColor;
    protected Color substitutedBargraphSeriesColor;
    /**
     * Written by updateData and by the cursor-position methods, and read by updateView to pick the
     * mean RPM bar colour.
     */
    protected boolean isSubstituted = false;
    /**
     * While true, updateView skips rendering the power contribution plot, so the plot keeps its
     * last image. Each stored point also records this flag.
     */
    protected boolean freezeDataUpdate = false;

    /**
     * Is the screen in playback mode?
     */

    private boolean playback;

    /**
     * @return true if in playback mode
     */
    public boolean isPlayback() {
        return playback;
    }

    /**
     * The HMI variable used to hold the mean value for the latest arrived sample.
     */
    private FloatVariable meanRpmHmiVariable;

    /**
     * The HMI XY-plot series used to contain streaming mean engine rpm data.
     */
    private XyPlotSeries meanRpmSeries;

    /**
     * The precision to use when displaying mean RPM on the HMI.
     */
    private static final int MEAN_RPM_PRECISION = 2;

    /**
     * Maximum upper value that will be displayed for mean rpm on the chart.
     */
    private static final double MEAN_RPM_DISPLAY_RANGE_HIGH = 5000.0;

    /**
     * The list of HMI XY-plot series which will contain streaming data for cylinder differential values.
     */
    private List<XyPlotSeries> cylinderDataSeriesList;

    /**
     * The array of HMI variables used to hold the latest arrived cylinder differential values.
     */
    private List<FloatVariable> cylinderDataHmiVariables;

    /**
     * The precision to use when displaying cylinder data on the HMI.
     */
    private static final int CYL_DIFF_PRECISION = 2;

    /**
     * Maximum upper value that will be displayed for cylinder differential on the chart.
     */
    private static final double CYL_DIFF_DISPLAY_RANGE_HIGH = 50.0;

    /**
	 * Whether the mean rpm display is frozen.
	 */
	private boolean freezeRPM;

    /**
	 * CYLINDER DEACTIVATION Widget
	 */
	protected DigitalWidgetTwo cylDeWidget;

	
	/**
	 * XY plot series for cylinder deactivation.
	 **/
	private XyPlotSeries cylDeSeries;

	/**
	 * HMI VARIABLE FOR Cylinder Deactivation
	 */
	private StringVariable cylDeHmiVariable;

    /**
     * Show Cylinder Deactivation Widget.
     */
    private boolean showCylinderDeactivationWidget = false;
    /**
     * Read from samples only while the deactivation widget is shown. Otherwise it stays false.
     */
    private boolean cylDeOn = false;
    
    /**
     * Kept from each sample for subclasses to use.
     */
    protected int pbAcInd;

    /**
     * CommonLiveDisplayScreen Constructor.
     * 
     * @param parent
     *            The parent composite.
     * @param playback
     *            Whether the screen is in playback mode.
     */
    public CommonLiveDisplayScreen(Composite parent, boolean playback) {
        super(parent, SWT.NONE);
        themeEngine = ThemeEngine.getInstance();
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Forwards to the instance method so disposal handling lives in one place.
                CommonLiveDisplayScreen.this.widgetDisposed(e);
            }
        });
        this.playback = playback;
    }
    
    /**
     * Dispose this CommonLiveDisplayScreen
     * 
     * @param e
     *            The dispose event.
     */
    private void widgetDisposed(DisposeEvent e) {
    }

    /**
     * Method for creating chart widgets.
     * @param playbackDurationMs  The Playback Time Duration
     */
    protected void createPowerBalanceChartingWidgets(int playbackDurationMs) {
        // The plot is created first so it takes the first cell of mainComposite and exists before
        // setFocusLiveDisplay runs at the end of its creation.
        createPowerContributionPlotWidget(playbackDurationMs);
        createMeanRpmBarWidget(playbackDurationMs);
    }
    
    /**
     * Method for creating the power contribution plot widget (held within the plot composite).
     * An HMI series is created (per cylinder number) using the pre-defined format.
     * The x-axis and y-axis initial ranges are set based on a total predefined width.
     * 
     * @param playbackDurationMs  The Playback Time Duration
     */
    private void createPowerContributionPlotWidget(int playbackDurationMs) {
        cylinderDataSeriesList = new ArrayList<XyPlotSeries>();
        cylinderDataHmiVariables = new ArrayList<FloatVariable>();
        List<Integer> cylinderNumbers = pbScreenConfiguration.getCylinderNumbers();
        // Variables and series are appended in configured cylinder order.
        // updatePowerContributionData pairs them with sample entries by index, so that order must
        // match the sample order.
        for (Integer cylinderNumber : cylinderNumbers) {
            // Cylinder Diff HMI Variable
            FloatVariable cylinderDiffVariable = new FloatVariable();
            cylinderDiffVariable.setName(String.format("Cylinder%d", cylinderNumber));
            cylinderDiffVariable.setDisplayRangeHigh(CYL_DIFF_DISPLAY_RANGE_HIGH);
            cylinderDiffVariable.setPrecision(CYL_DIFF_PRECISION);
            cylinderDataHmiVariables.add(cylinderDiffVariable);

            // Cylinder Difference series.
            XyPlotSeries cylinderDataSeries = createCylinderDiffSeries(cylinderNumber,
                    playbackDurationMs);
            cylinderDataSeries.bind(cylinderDiffVariable);
            cylinderDataSeriesList.add(cylinderDataSeries);
        }

        // Created after the series exist so the plot widget can receive them straight away.
        plotComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout gridPlotLayout = new GridLayout();
        gridPlotLayout.numColumns = 1;

        plotComposite.setBackground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));
        plotComposite.setForeground(themeEngine.getColor(ThemeColor.WHITE));
        plotComposite.setLayout(gridPlotLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;

        plotComposite.setLayoutData(gd);

        powerContributionPlotWidget = new PBDiscreteHistoPlotWidget(plotComposite, SWT.BORDER);
        powerContributionPlotWidget.setXIndicatorEnabled(this.playback);

        powerContributionPlotWidget.setGraphType("pb"); 

        powerContributionPlotWidget.setPlotSeries(cylinderDataSeriesList);

        // The property overrides the default fade count of 50 samples.
        int fadeSamplesCount = PropertyManager.getIntProperty("power.balance.fade.samples.count", DEFAULT_FADE_SAMPLE_COUNT);
        LOG.info("Fade samples count set to: " + fadeSamplesCount);
        powerContributionPlotWidget.setFadeSamplesCount(fadeSamplesCount);

        // Requires powerContributionPlotWidget to be assigned, so this must stay after its
        // construction.
        setFocusLiveDisplay();
    }

    /**
     * Method for creating a new HMI XY-plot series instance to hold streaming cylinder data.
     * Note: Initial X-Max and Y-Max ranges are based on predefined size.
     * 
     * @param cylinderNumber The cylinder number.
     * @param playbackDurationMs The duration of the playback.
     * 
     * @return A new HMI XY-plot series instance to hold streaming cylinder data.
     */
    private XyPlotSeries createCylinderDiffSeries(int cylinderNumber, int playbackDurationMs) {
        double xMin = 0;
        // The x-axis spans 0 to the playback duration in milliseconds, for example 0 to 60000 for
        // a one-minute window.
        double xMax = playbackDurationMs;
        double yMin = pbScreenConfiguration.getMinCylDiff();
        double yMax = pbScreenConfiguration.getMaxCylDiff();

        String title = Integer.toString(cylinderNumber);
        String description = Translator.getMessage("relativecompression.cylinder.data");
        XyPlotSeries xyPlotSeries = new XyPlotSeries(title, description, title, 0, xMax, yMin, yMax, true);

        xyPlotSeries.setXAxisInformationProvider(new XAxisInformationProvider(pbScreenConfiguration));
        xyPlotSeries.setYAxisInformationProvider(new YAxisInformationProvider());

        return xyPlotSeries;
    }

    /**
     * Method for creating the mean rpm bar widget in the main composite.
     * 
     * @param playbackDurationMs  The Playback Time Duration
     */
    private void createMeanRpmBarWidget(int playbackDurationMs) {

        Composite meanRpmBarWidgetContainer = new Composite(mainComposite, SWT.BORDER);

        // Set the layout.
        GridLayout gridBarLayout = new GridLayout();
        gridBarLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridBarLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        showCylinderDeactivationWidget = pbScreenConfiguration.getCylinderDeactivationWidget();
        // With the deactivation widget, 2 columns let it share a row with the RPM bar. Without it,
        // 4 columns are used.
        gridBarLayout.numColumns = showCylinderDeactivationWidget ? 2 : 4;
        
        // Created before the RPM bar, so the deactivation widget takes the first cell of the
        // container.
        getCylinderDeactivationWidgetCheck(playbackDurationMs, meanRpmBarWidgetContainer);
        meanRpmBarWidgetContainer.setBackground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));

        // Set the layout.
        meanRpmBarWidgetContainer.setLayout(gridBarLayout);

        // Fill the cell without grabbing excess space.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;

        meanRpmBarWidgetContainer.setLayoutData(gd);

        //Mean RPM bar widget stuff 
        meanRpmHmiVariable = new FloatVariable();
        meanRpmHmiVariable.setName("MeanRPM");
        meanRpmHmiVariable.setDisplayRangeHigh(MEAN_RPM_DISPLAY_RANGE_HIGH);
        meanRpmHmiVariable.setPrecision(MEAN_RPM_PRECISION);

        double xMin = 0;
        double xMax = playbackDurationMs;
        double yMin = 0;
        double yMax = MEAN_RPM_DISPLAY_RANGE_HIGH;

        String title = Translator.getMessage("relativecompression.mean.rpm");
        String description = Translator.getMessage("powerbalance.rpm");
        meanRpmSeries = new XyPlotSeries(title, description, title, 0, xMax, 0, MEAN_RPM_DISPLAY_RANGE_HIGH);

        meanRpmSeries.setXAxisInformationProvider(new XAxisInformationProvider(pbScreenConfiguration));
        meanRpmSeries.setYAxisInformationProvider(new YAxisInformationProvider());

        // Set live value for the Mean RPM series.
        meanRpmSeries.bind(meanRpmHmiVariable);
        // Replaces the title given to the constructor.
        meanRpmSeries.setTitle(Translator.getMessage("powerbalance.frozen"));
        meanRpmSeries.setYMinMax(0, MEAN_RPM_DISPLAY_RANGE_HIGH, true);

        meanRpmBarWidget = new BargraphWidget(meanRpmBarWidgetContainer, SWT.BORDER, "RPM");
        meanRpmBarWidget.setXIndicatorEnabled(this.playback);
        meanRpmBarWidget.showPrimaryDragAnchor(false);
        meanRpmBarWidget.showSeriesDragAnchors(false);
        meanRpmBarWidget.showModuleAcronym(true);
        meanRpmBarWidget.showResize(false);

        meanRpmBarWidget.setPlotSeries(meanRpmSeries);
        
        // Captures the series' default colour so updateView and clearValues can restore it after
        // the orange substituted highlight.
        normalBargraphSeriesColor = meanRpmSeries.getColor();
        substitutedBargraphSeriesColor = themeEngine.getColor(ThemeColor.ORANGE);
        
        GridData gd1 =  new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = false;
        // The bar fills the row only when no deactivation widget shares it.
        gd1.horizontalAlignment = showCylinderDeactivationWidget ? SWT.LEFT : SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        gd1.heightHint = DisplayScaling.scaleToDpiY(75);
        meanRpmBarWidget.setLayoutData(gd1);
    }
    /**
     * Creates the cylinder deactivation widget when it is enabled in the screen configuration.
     * 
     * @param playbackDurationMs
     * @param meanRpmBarWidgetContainer
     */
    private void getCylinderDeactivationWidgetCheck(int playbackDurationMs,
			Composite meanRpmBarWidgetContainer) {
		// The deactivation fields stay null when the widget is off. Every later use is guarded by
		// showCylinderDeactivationWidget.
		if (showCylinderDeactivationWidget) {
            cylDeHmiVariable = new StringVariable();
            cylDeSeries = createExtraXYplotSeries(playbackDurationMs, Translator.getMessage("cyl.deactivate"),
                    "");
            cylDeSeries.bind(cylDeHmiVariable);            

            cylDeWidget = new DigitalWidgetTwo(meanRpmBarWidgetContainer, SWT.BORDER, 
                    Translator.getMessage("Cylinder Deactivation Status"), cylDeSeries);
            cylDeWidget.setXIndicatorEnabled(this.playback); 
            cylDeWidget.setEnabled(true);
            GridData gd =  new GridData ();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = false;
            gd.horizontalAlignment = SWT.LEFT;
            gd.verticalAlignment = SWT.LEFT;
            cylDeWidget.setLayoutData(gd);
            cylDeWidget.disableColor(false);
            cylDeWidget.redraw();
        }
	}

    /**
     * Method for removing (disposing) the HMI XY-plot series and power contribution plot plus mean rpm bar
     * widgets which are part of the plot composite.
     */
    protected void disposePowerBalanceChartingWidgets() {
        // Get the main composite (only) child list of composites.
        Control[] mainCompositeChildren = mainComposite.getChildren();

        // Dispose any of these current pages.
        for (Control mainCompositeChild : mainCompositeChildren) {
            // Disposes everything under mainComposite, including the bar container. After this,
            // updateView and clearValues return early through their isDisposed checks until the
            // widgets are created again.
            mainCompositeChild.dispose();
        }
    }

    
    @Override
    public void updateView() {
        // Are bar widgets disposed? If so return
        if (meanRpmBarWidget.isDisposed() || powerContributionPlotWidget.isDisposed()) {
            return;
        }
        // Set RPM bargraph series color when transition of substituted state occurs.
        XyPlotSeries xyRPMSeries = meanRpmBarWidget.getActiveXyPlotSeries();
        Color newColor = isSubstituted ? substitutedBargraphSeriesColor : normalBargraphSeriesColor;
        // Identity compare is enough because only the two stored Color objects are ever assigned.
        // A redraw happens only on a state change.
        if (newColor != xyRPMSeries.getColor()) {
            xyRPMSeries.setColor(isSubstituted ? substitutedBargraphSeriesColor : normalBargraphSeriesColor);
            meanRpmBarWidget.redraw();
        }

        // Update the plots (the data has actually been added in the data receive listener - this is just re-drawing).
        getUpdateColorDeactivation();
        
        // The RPM bar is rendered every cycle, even when the power contribution plot is frozen.
        meanRpmBarWidget.renderPlot();
        //Cylinder Deactivation Widget
        if(showCylinderDeactivationWidget){
        	cylDeWidget.refreshValue();
        }
    }

	private void getUpdateColorDeactivation() {    
      if(showCylinderDeactivationWidget){
      	updateColorCylinderDeactivationCheck();
      }
      // Skipping renderPlot leaves the plot showing its last frame while frozen.
      if(!freezeDataUpdate)
      powerContributionPlotWidget.renderPlot();
			// While frozen, the RPM series gets a fixed lower y maximum and a redraw. Otherwise it
			// returns to the 5000 display maximum.
			if(freezeRPM){
			   meanRpmSeries.setyMax(3000);
			   meanRpmBarWidget.redraw();
			}
			else{
			   meanRpmSeries.setyMax(MEAN_RPM_DISPLAY_RANGE_HIGH);
			}
	}
    
	/**
	 * Updates the cylinder deactivation widget colour and text from the current status.
	 */
	private void updateColorCylinderDeactivationCheck() {
		// On shows orange with the enable text. Off shows green with the disable text.
		if(cylDeOn){
            cylDeWidget.setBackground(themeEngine.getColor(ThemeColor.ORANGE));
            cylDeWidget.disableColor(true);
            String enableMsg = Translator.getMessage("misfiremonitor.enable");
            cylDeHmiVariable.setValue(enableMsg);
            cylDeWidget.redraw();
        }
		else{
            cylDeWidget.setBackground(themeEngine.getColor(ThemeColor.GREEN));
            cylDeWidget.disableColor(false);
            String disableMsg = Translator.getMessage("misfiremonitor.disable");
            cylDeHmiVariable.setValue(disableMsg);
            cylDeWidget.redraw();
		}
		
	}

    
    @Override
    public void updateData(PBCylinderData sample) {       
        // Shares this lock with clearValues so a clear cannot interleave with a sample being
        // stored.
        synchronized (pbScreenConfiguration) {
            isSubstituted = sample.getSubstitutedStatus();
            freezeDataUpdate = sample.getFreezeDataUpdate();
            pbAcInd = sample.getAcValueInd();
    		// The RPM freeze follows the same sample flag as the plot freeze.
    		freezeRPM = sample.getFreezeDataUpdate();
            if(showCylinderDeactivationWidget){
            	cylDeOn = sample.getCylinderDeactivation();
            }
            // Update the HMI variables used for anchor and extended digital readout.
            updatePowerContributionData(sample.getCylinderData());
            // Runs even when the cylinder entries are rejected, so mean RPM keeps updating on a
            // mismatched sample.
            updateMeanRpmData(sample.getMeanCrankRPM());
        }
    }

    public abstract void processProgressBar();

    /**
     * Method for updating the HMI variables with the supplied sample cylinder differential data,
     * and adding that sampled data point to the appropriate HMI XY-plot series.
     * 
     * @param sampleCylinderDataList The sample to add to the series.
     */
    private void updatePowerContributionData(List<CylinderData> sampleCylinderDataList) {
        // Get lists sizes based on the required cylinders and supplied sample.
        int numberOfRequiredCylinders = cylinderDataHmiVariables.size();
        int numberOfSampleCylinders = sampleCylinderDataList.size();

        // Only process if the number of entries matches.
        if (numberOfRequiredCylinders == numberOfSampleCylinders) {
            for (int cylinderIndex = 0; cylinderIndex < numberOfRequiredCylinders; cylinderIndex++) {
                // Retrieve from parameters, controller from list.
                CylinderData sampleCylinderData = sampleCylinderDataList.get(cylinderIndex);
                FloatVariable cylinderDiffHmiVariable = cylinderDataHmiVariables.get(cylinderIndex);
                XyPlotSeries cylinderDataSeries = cylinderDataSeriesList.get(cylinderIndex);
                // Retrieve data from sample.
                double sampleCylinderDiffValue =  sampleCylinderData.getCyldiff();
                double sampleTimestamp = sampleCylinderData.getTimestamp();
                // Update the HMI variable.
                cylinderDiffHmiVariable.setValue(sampleCylinderDiffValue);

                // Add to series as live data, with substituted, frozen and deactivation flags.
                ExtendedPlotDataPoint dataPoint = new ExtendedPlotDataPoint(sampleTimestamp, sampleCylinderDiffValue);
                // The flags are stored on each point so the cursor methods can rebuild the state
                // at any past position.
                dataPoint.setInterpolated(isSubstituted);
                dataPoint.setFrozen(freezeDataUpdate);
                dataPoint.setCylDeactive(cylDeOn);
                cylinderDataSeries.refreshSeries(dataPoint);
            }
        } else {
            LOG.warn("Insufficient cylinder data entries found in supplied sample! Expected {}, Supplied {}.",
                    numberOfRequiredCylinders, numberOfSampleCylinders);
        }
    }

    /**
     * Method for updating the HMI variable with the supplied sample mean engine rpm data,
     * and adding that sampled data point to the mean rpm HMI XY-plot series.
     * 
     * @param sampleRpmData The sample rpm data (a mean value).
     */
    private void updateMeanRpmData(RPMData sampleRpmData) {
        //Updating Mean RPM HMI Variable and series
        meanRpmHmiVariable.setValue(sampleRpmData.getMeanRPM());
        // The value is set before the refresh, since the series is bound to meanRpmHmiVariable and
        // takes only a timestamp here.
        meanRpmSeries.refreshSeries(sampleRpmData.getTimestamp());
        
        if(showCylinderDeactivationWidget){
        	// Refreshed at the RPM timestamp so the deactivation readout stays aligned with the
        	// RPM samples.
        	cylDeSeries.refreshSeries(sampleRpmData.getTimestamp());
        }
    }

    @Override
    public void onCommsDataBufferCleared() {
    }

    /**
     * Method for clearing all values of all series and variables,
     * and setting corresponding bar widget colors to their original value.
     */
    public void clearValues() {
        synchronized (pbScreenConfiguration) {
            // Clearing after disposal would touch disposed widgets, so the method returns early.
            if ((meanRpmBarWidget.isDisposed() || powerContributionPlotWidget.isDisposed())) {
                return;
            }
            // Get all series within power contribution plot and clear the data in each.
            List<XyPlotSeries> xyPlotSeriesList = powerContributionPlotWidget.getPlotSeries();
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                xyPlotSeries.getDataBuffer().clear();
            }

            // Get the mean rpm series and clear the data.
            XyPlotSeries xyRPMSeries = meanRpmBarWidget.getActiveXyPlotSeries();
            xyRPMSeries.getDataBuffer().clear();

            // Resets the highlight directly, because updateView may not run again before the next
            // sample.
            xyRPMSeries.setColor(normalBargraphSeriesColor);

            isSubstituted = false;
            cylDeOn = false;
            // Holds the cleared plot unrendered until a sample or a cursor move resets the flag.
            freezeDataUpdate = true;

            // Clear the plot widgets.
            powerContributionPlotWidget.clear();
            meanRpmBarWidget.clear();
        }
    }

    /**
     * Method to force a repaint of the power balance (anchored and non-anchored) views.
     */
    protected void invalidatePowerBalanceChartingWidgets() {
        powerContributionPlotWidget.invalidate();
        meanRpmBarWidget.invalidate();
    }
    
    /**
     * Method for updating the internal substituted status flag based on the data held
     * as the supplied cursor x-coord (position), across all series.
     * When any series have the substituted status set, this flag is set, and set as false otherwise.
     * 
     * @param xPosition The position on the x-axis (time value for cursor position)
     */
    protected void updateSubstitutedStatusAtPosition(double xPosition) {
        // Unfreeze the data update
        freezeDataUpdate = false;

        // Aggregate substituted status and frozen.
        boolean hasSubstitutedData = false;
        boolean hasFreeze = false;
        boolean cylinderDeactive = false;
        // Get all series within power contribution plot.
        List<XyPlotSeries> xyPlotSeriesList = powerContributionPlotWidget.getPlotSeries();
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            // Get the series data buffer, and retrieve last data point.
            DataBuffer dataBuffer = xyPlotSeries.getDataBuffer();

            XyPlotDataPoint dataPoint;
            // A trigger timestamp means positions are relative to the trigger event, not absolute
            // time.
            if (dataBuffer.getTriggerTimestamp() != null) {
                // If in trigger mode, get the last entry before trigger event.
                dataPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
            } else {
                // If not in trigger mode, get the last entry before SET time (CURSOR position).
                dataPoint = dataBuffer.getLastPoint(xPosition);
            }

            // Update substituted status based on result.
            if (dataPoint != null && dataPoint instanceof ExtendedPlotDataPoint) {
                ExtendedPlotDataPoint extendedPlotDataPoint = (ExtendedPlotDataPoint) dataPoint;
                if (extendedPlotDataPoint.isInterpolated()) {
                    hasSubstitutedData = true;
                }
                // Deactivation counts only when the widget is shown, matching updateData.
                if (extendedPlotDataPoint.getCylDeactive() && showCylinderDeactivationWidget) {
                    cylinderDeactive = true;
                }                
                // Check if logic for points is freeze, by default all the points are unfreeze
                // but if any of the points are freeze the whole series will be freeze
                if (extendedPlotDataPoint.isFrozen()) {
                    hasFreeze = true;
                    // Stops at the first frozen point, so the substituted and deactivation flags
                    // reflect only the series scanned up to there.
                    break;
                }
            }
        }

        isSubstituted = hasSubstitutedData;
        // The cursor state drives freezeRPM, but freezeDataUpdate stays false.
        freezeRPM = hasFreeze;
        cylDeOn = cylinderDeactive;
    }
    /**
     * Method to Focus LiveDisplay
     */
    public void setFocusLiveDisplay(){
        // Focus is only requested on a live widget. A disposed widget just logs.
        if(!powerContributionPlotWidget.isDisposed()){
            powerContributionPlotWidget.setFocus();
        }
        else{
            LOG.info("powerContributionPlotWidget is disposed");
        }
    }
    

    /**
     * Method for creating a new HMI XY-plot series instance to hold streaming data.
     * Note: Initial X-Max and Y-Max ranges are based on predefined size.
     * @param playbackDurationMs  Duration in milli secs
     * @param title title, also used as description
     * @param unit unit (not used)
     * @return A new HMI XY-plot series instance to hold streaming data.
     */
    XyPlotSeries createExtraXYplotSeries(int playbackDurationMs, String title, String unit) {
        String description = title;
        double xMin = 0.0;
        double xMax = playbackDurationMs;
        double yMin = 0.0;
        // Uses the mean RPM display maximum as the y range, for example 0 to 5000.
        double yMax = MEAN_RPM_DISPLAY_RANGE_HIGH;

        XyPlotSeries xySeries = new XyPlotSeries(title, description, title, xMin, xMax, yMin, yMax);
        xySeries.setXAxisInformationProvider(new XAxisInformationProvider(pbScreenConfiguration));
        xySeries.setYAxisInformationProvider(new YAxisInformationProvider(""));

        return xySeries;
    }

	/**
     * Method for updating the internal cylinder deactivation ON/OFF status flag based on the data held
     * as the supplied cursor x-coord (position), across all series.
     * When any series have the cylinder deactivation status set, this flag is set as true, and set
     * as false otherwise.
     * 
     * @param xPosition The position on the x-axis (time value for cursor position)
     */
    protected void updateCylinderDeactivationStatusAtPosition(double xPosition) {
        // Aggregate Cylinder Deactivation status.
        boolean cylinderDeactive = false;
        // Get all series within power contribution plot.
        List<XyPlotSeries> xyPlotSeriesList = powerContributionPlotWidget.getPlotSeries();
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            // Get the series data buffer, and retrieve last data point.
            DataBuffer dataBuffer = xyPlotSeries.getDataBuffer();

            XyPlotDataPoint dataPoint;
            if (dataBuffer.getTriggerTimestamp() != null) {
                // If in trigger mode, get the last entry before trigger event.
                dataPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
            } else {
                // If not in trigger mode, get the last entry before SET time (CURSOR position).
                dataPoint = dataBuffer.getLastPoint(xPosition);
            }

            // Cylinder deactivation ON/OFF Status.
            if (dataPoint != null && dataPoint instanceof ExtendedPlotDataPoint) {
                ExtendedPlotDataPoint extendedPlotDataPoint = (ExtendedPlotDataPoint) dataPoint;
                if (extendedPlotDataPoint.getCylDeactive()) {
                    cylinderDeactive = true;
                    // Any single series with deactivation set is enough, so the scan stops there.
                    break;
                }
            }
        }
        // No matching point, or no series at all, leaves the status off.
        cylDeOn = cylinderDeactive;
    }
}
