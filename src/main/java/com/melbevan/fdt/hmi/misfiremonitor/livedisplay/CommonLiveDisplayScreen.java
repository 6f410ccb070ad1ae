/*
 * Builds and feeds an abstract SWT live view for misfire monitoring: a bordered four-column row of
 * digital readouts (misfire status, disable reason, load, pedal), a histogram plot with one series
 * per configured cylinder, and a mean-RPM bargraph, all added to mainComposite in that order. Each
 * readout and plot series is bound to an HMI variable. updateData writes each incoming sample into
 * those variables and pushes timestamped points into the series, and updateView later recolours
 * and re-renders the widgets from them. The freezeDataUpdate flag is shared state: updateData,
 * clearValues and updateMisfireStatusAtPosition write it, and updateView reads it to switch
 * between the red disabled look and the green enabled look. mainComposite and
 * mmScreenConfiguration must be assigned before createMisfireMonitorChartingWidgets runs, and
 * updateData and clearValues lock on mmScreenConfiguration so a clear never interleaves with a
 * half-applied sample.
 */
package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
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
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.hmi.misfiremonitor.XLoadData;
import com.melbevan.fdt.hmi.misfiremonitor.XPedalData;
import com.melbevan.fdt.hmi.misfiremonitor.commands.SetClearStatusMMCounts;
import com.melbevan.otx.command.invoker.CommandInvoker;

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
 * Abstract class which  functions to create misfiremonitor live display data
 * screen, such as the data view and
 * supporting controls.
 *
 */
public abstract class CommonLiveDisplayScreen extends Composite implements
        HmiUpdateWorkerListener, MMDataBufferReaderWorkerListener, IDisableStatusListener {
  private static final transient Logger LOG = LoggerFactory.getLogger(CommonLiveDisplayScreen.class);

  /**
   * Fallback fade length handed to PropertyManager when the "power.balance.fade.samples.count"
   * property yields no value; it is applied to the cylinder plot widget.
   */
  private static final int DEFAULT_FADE_SAMPLE_COUNT = 50;
  private ThemeEngine themeEngine = null;
  protected ScrolledComposite scrolledComposite;
  protected Composite mainComposite;
  private Composite plotComposite;

  /**
   * Supplies the cylinder numbers and the plot's y range, is passed to every
   * XAxisInformationProvider, and is also the monitor object that serialises updateData and
   * clearValues.
   */
  protected MMScreenConfiguration mmScreenConfiguration;
  protected MMDataBuffer dataBuffer;
  protected MMDiscreteHistoPlotWidget powerContributionPlotWidget;
  protected BargraphWidget meanRpmBarWidget;
  protected DigitalWidgetTwo misfireStatusWidget;
  /**
   * Captured from the RPM series' own default colour after creation, so updateView and clearValues
   * can restore it once a freeze ends.
   */
  protected Color normalBargraphSeriesColor;
  protected Color freezeBargraphSeriesColor;
  /**
   * True while the monitor reports frozen or substituted data; updateView paints the RPM bar red
   * and shows the disabled status while it is set, and every new cylinder point is flagged as
   * interpolated with this value.
   */
  protected boolean freezeDataUpdate = false;

  private boolean playback;
  /**
   * @return true if configured as a playback screen and false otherwise.
   */
  public boolean isPlayback() {
    return playback;
  }

  private  FloatVariable meanRpmHmiVariable;
 
  private StringVariable misfireString;
  private XyPlotSeries meanRpmSeries;
  private XyPlotSeries misfireStatusSeries;
  private static final int MEAN_RPM_PRECISION = 2;
  private static final double MEAN_RPM_DISPLAY_RANGE_HIGH = 5000;

  /**
   * Both lists are filled in the configuration's cylinder order, so index i in each refers to the
   * same cylinder, and updatePowerContributionData assumes the sample's cylinder list uses that
   * same order.
   */
  private List<XyPlotSeries> cylinderDataSeriesList;
  private List<FloatVariable> cylinderDataHmiVariables;
  private static final int CYL_DIFF_PRECISION = 2;
  private static final double CYL_DIFF_DISPLAY_RANGE_HIGH = 50.0d;
  private List<Integer> cylinderMisfireCount;
  
  /**
   * Set by clearValues and reset only after a sample with a full set of cylinder entries has been
   * applied.
   */
  private boolean clearFlag = false;
  protected DigitalWidgetTwo loadWidget;
  protected DigitalWidgetTwo pedalWidget;
  private XyPlotSeries loadSeries;
  private FloatVariable loadHmiVariable;
  private XyPlotSeries pedalSeries;
  private FloatVariable pedalHmiVariable;
  /**
   * Read when the field is initialised; createDigitalWidgets checks it for null before registering
   * for disable-status changes.
   */
  private  MisfireMonitorApplicationView mmApplicationView = MisfireMonitorApplicationView.getSingleton();
  private XyPlotSeries mmDisableBits;
  private StringVariable misfireMonitorDisableReason;
  protected DigitalWidgetTwo disableReasonWidget;
  protected int pbAcInd;
  /**
   * Constructs the screen.
   *
   * @param parent a valid SWT composite.
   */
  public CommonLiveDisplayScreen(final Composite parent, boolean playback) {
    super(parent, SWT.NONE);
    this.themeEngine = ThemeEngine.getInstance();
    // The dispose listener forwards to the private widgetDisposed handler. The playback flag is
    // stored after this step, and only the widget-creation methods read it later.
    this.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        CommonLiveDisplayScreen.this.widgetDisposed(e);
      }
    });
    this.playback = playback;
  }
  /**
   * Wraps the new disable text in a fresh variable and rebinds the disable-reason series to it, so
   * the next refreshValue shows the new text. The repaint is skipped once the widget has been
   * disposed. This listener is registered in createDigitalWidgets after mmDisableBits exists.
   */
  @Override
  public void notifyStatusChange(String disableBitStatus) {
    StringVariable disableBitStatusVariable = new StringVariable();
    disableBitStatusVariable.setValue(disableBitStatus);
    LOG.info("MM Disable Reason : " + disableBitStatusVariable);
    mmDisableBits.bind(disableBitStatusVariable);
    if (!disableReasonWidget.isDisposed()) {
      disableReasonWidget.refreshValue();
      disableReasonWidget.redraw();
    }
   
  }
  
  /**
   * Handles dispose event on main composite.
   *
   * @param e {@code not null} the associated event.
   */
  private void widgetDisposed(DisposeEvent e) {
   
   }

  
  /**
   * Each call adds its container as the next child of mainComposite, so this call order also fixes
   * the layout order: status row, then plot, then bargraph. The plot must exist before
   * setFocusLiveDisplay, which the plot step calls.
   */
  protected void createMisfireMonitorChartingWidgets(int playbackDurationMs) {
    createDigitalWidgets(playbackDurationMs);
    createPowerContributionPlotWidget(playbackDurationMs);
    createMeanRpmBarWidget(playbackDurationMs);
  }

  /**
   * For configured cylinders [1, 2, 3, 4], this creates variables "Cylinder1" to "Cylinder4" and
   * four series at indices 0 to 3, each series bound to the variable at the same index.
   */
  private void createPowerContributionPlotWidget(int playbackDurationMs) {
    cylinderDataSeriesList = new ArrayList<XyPlotSeries>();
    cylinderDataHmiVariables = new ArrayList<FloatVariable>();
    List<Integer> cylinderNumbers = mmScreenConfiguration.getCylinderNumbers();
    for (Integer cylinderNumber : cylinderNumbers) {
      FloatVariable cylinderDiffVariable = new FloatVariable();
      cylinderDiffVariable.setName(String.format("Cylinder%d", cylinderNumber));
      cylinderDiffVariable.setDisplayRangeHigh(CYL_DIFF_DISPLAY_RANGE_HIGH);
      cylinderDiffVariable.setPrecision(CYL_DIFF_PRECISION);
      cylinderDataHmiVariables.add(cylinderDiffVariable);

      XyPlotSeries cylinderDataSeries = createCylinderDiffSeries(cylinderNumber, playbackDurationMs);
      cylinderDataSeries.bind(cylinderDiffVariable);
      cylinderDataSeriesList.add(cylinderDataSeries);
    }

    // Only this container grabs excess vertical space, so the plot takes whatever height the
    // status row and bargraph leave over.
    plotComposite = new Composite(mainComposite, SWT.NONE);
    final GridLayout gridPlotLayout = new GridLayout();
    gridPlotLayout.numColumns = 1;
    plotComposite.setBackground(themeEngine.getColor(
        ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));
    plotComposite.setForeground(themeEngine.getColor(ThemeColor.WHITE));
    plotComposite.setLayout(gridPlotLayout);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = SWT.FILL;
    gd.verticalAlignment = SWT.FILL;
    plotComposite.setLayoutData(gd);
    
    powerContributionPlotWidget = new MMDiscreteHistoPlotWidget(plotComposite, SWT.BORDER);
    // The x indicator is enabled only on playback screens; live screens plot without it.
    powerContributionPlotWidget.setXIndicatorEnabled(playback);
    powerContributionPlotWidget.setGraphType("mm");
    powerContributionPlotWidget.setPlotSeries(cylinderDataSeriesList);

    int fadeSamplesCount = PropertyManager.getIntProperty("power.balance.fade.samples.count",
        DEFAULT_FADE_SAMPLE_COUNT);
    powerContributionPlotWidget.setFadeSamplesCount(fadeSamplesCount);
    // Gives the plot keyboard focus as soon as it is built.
    setFocusLiveDisplay();
  }

  /**
   * Creates a single cylinder's diff series.
   *
   * @param cylinderNumber {@code GT 0} the cylinder number.
   * @param playbackDurationMs  milliseconds value of duration of the data being played back
   * @return the newly created series.
   */
  private XyPlotSeries createCylinderDiffSeries (int cylinderNumber, int playbackDurationMs) {

    // The x range runs from 0 to the playback duration and the y range comes from the
    // configuration, from minimum acceleration up to maximum cylinder difference. The cylinder
    // number is used as both title and acronym.
    double xMin = 0.0d;
    double xMax = playbackDurationMs;
    double yMin = mmScreenConfiguration.getMinAcceleration();
    double yMax = mmScreenConfiguration.getMaxCylDiff();
    String title = Integer.toString(cylinderNumber);
    // The description holds the cylinder's misfire count as text. It starts at "0", is replaced on
    // every sample and is reset to "0" by clearMisfireCounts.
    String description = "0";

    XyPlotSeries xyPlotSeries =
        new XyPlotSeries(title, description, title, 0.0d, xMax, yMin, yMax, true);

    xyPlotSeries.setXAxisInformationProvider(new XAxisInformationProvider(mmScreenConfiguration));
    xyPlotSeries.setYAxisInformationProvider(
        new YAxisInformationProvider(""));
    return xyPlotSeries;
  }


  private void createDigitalWidgets(int playbackDurationMs) {
    // Four columns give each of the four readouts created below (status, disable reason, load,
    // pedal) its own cell in a single row.
    Composite misfireStatusContainer = new Composite(mainComposite, SWT.BORDER);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    misfireStatusContainer.setBackground(themeEngine.getColor(
        ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));
    misfireStatusContainer.setLayout(gridLayout);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = false;
    gd.horizontalAlignment = SWT.FILL;
    gd.verticalAlignment = SWT.FILL;
    misfireStatusContainer.setLayoutData(gd);


    // Holds the enable or disable text that updateView writes on every refresh; the status series
    // shows it through this binding.
    misfireString = new StringVariable();
    double xMin = 0.0d;
    double xMax = playbackDurationMs;
    double yMin = 0.0d;
    double yMax = 5000.0d;
    String title = Translator.getMessage("misfiremonitor.title") +" "+Translator.getMessage("fdt.status");
    String description = Translator.getMessage("misfiremonitor.title");

    // The status series has a fixed 0 to 5000 y range and a time span matching the playback
    // duration.
    misfireStatusSeries =
        new XyPlotSeries(title,
            description,
            title,
            0.0d,
            xMax,
            0.0d,
            5000.0d);

    misfireStatusSeries.setXAxisInformationProvider(new XAxisInformationProvider(mmScreenConfiguration));
    misfireStatusSeries.setYAxisInformationProvider(new YAxisInformationProvider(""));
    misfireStatusSeries.bind(misfireString);

    misfireStatusWidget = new DigitalWidgetTwo(misfireStatusContainer, SWT.BORDER, title,misfireStatusSeries);
    misfireStatusWidget.setXIndicatorEnabled(playback);
    misfireStatusWidget.setEnabled(true);
    GridData gd1 = new GridData();
    gd1.grabExcessHorizontalSpace = true;
    gd1.grabExcessVerticalSpace = false;
    gd1.horizontalAlignment = SWT.LEFT;
    gd1.verticalAlignment = SWT.LEFT;
    misfireStatusWidget.setLayoutData(gd1);
    misfireMonitorDisableReason = new StringVariable();
    String disableReasonWidgetTitle = Translator.getMessage("misfiremonitor.disable.reason");
    
    mmDisableBits = new XyPlotSeries(disableReasonWidgetTitle,
            disableReasonWidgetTitle,
            disableReasonWidgetTitle,
            0.0d,
            xMax,
            0.0d,
            5000.0d);
    
    mmDisableBits.setXAxisInformationProvider(new XAxisInformationProvider(mmScreenConfiguration));
    mmDisableBits.setYAxisInformationProvider(new YAxisInformationProvider(""));
    // Status stays null when no application view exists. The series then holds null, and
    // setToolTipText(null) leaves the widget without a tooltip.
    String status = null;
    if (mmApplicationView != null) {
      // Registers for later changes before reading the current status, so later disable-status
      // changes arrive through notifyStatusChange.
      mmApplicationView.addDisableStatusListener(this);
      status = mmApplicationView.getMMDisableStatus();
    }
    LOG.info("MM Disable Reason Status : " + status);
    StringVariable disableReason = new StringVariable();
    disableReason.setValue(status);
    mmDisableBits.bind(disableReason);
    LOG.info("MM Disable Reason : " + disableReason.toString());
    disableReasonWidget = new DigitalWidgetTwo(misfireStatusContainer, SWT.BORDER, 
    		disableReasonWidgetTitle,mmDisableBits);
    disableReasonWidget.setXIndicatorEnabled(playback);
    disableReasonWidget.setEnabled(true);
    GridData gd2 = new GridData();
    gd2.grabExcessHorizontalSpace = true;
    gd2.grabExcessVerticalSpace = false;
    gd2.verticalAlignment = SWT.LEFT;
    // A DPI-scaled width hint of 600 keeps room for longer disable-reason texts.
    gd2.widthHint = DisplayScaling.scaleToDpiX(600);
    disableReasonWidget.setLayoutData(gd2);
    disableReasonWidget.setToolTipText(status);

    // Load and pedal share the same series and widget helpers and differ only in title and bound
    // variable; both use a percent unit.
    loadSeries = createExtraXYplotSeries(playbackDurationMs,
        Translator.getMessage("calculated.load.value"),
        misfireStatusContainer,
        "%");
    loadHmiVariable = new FloatVariable();
    loadHmiVariable.setName(Translator.getMessage("calculated.load.value"));
    loadSeries.bind(loadHmiVariable);
    loadWidget = createExtraDigitalWidget(misfireStatusContainer, loadSeries,
        Translator.getMessage("calculated.load.value"));

    pedalSeries = createExtraXYplotSeries(playbackDurationMs,
        Translator.getMessage("pedal.position"),
        misfireStatusContainer,
        "%");
    pedalHmiVariable = new FloatVariable();
    pedalHmiVariable.setName(Translator.getMessage("pedal.position"));
    pedalSeries.bind(pedalHmiVariable);
    pedalWidget = createExtraDigitalWidget(misfireStatusContainer, pedalSeries,
        Translator.getMessage("pedal.position"));
  }

 
  /**
   * Builds a series with a fixed 0 to 5000 y range, the module title as description, and the given
   * unit on the y axis. The container argument plays no part in the series.
   */
  XyPlotSeries createExtraXYplotSeries(int playbackDurationMs, String title, Composite misfireStatusContainer,
        String unit) {

    String description = Translator.getMessage("misfiremonitor.title");
    double xMin = 0.0d;
    double xMax = playbackDurationMs;
    double yMin = 0.0d;
    double yMax = 5000.0d;
    XyPlotSeries xySeries = new XyPlotSeries(title,
        description,
        title,
      0.0d,
     xMax,
      0.0d,
      5000.0d);

    xySeries.setXAxisInformationProvider(new XAxisInformationProvider(mmScreenConfiguration));
    xySeries.setYAxisInformationProvider(new YAxisInformationProvider(unit));
    return xySeries;
  }

  /**
   * Creates a bordered, left-aligned readout in the status row that does not grab vertical space;
   * its x indicator follows the playback flag.
   */
  DigitalWidgetTwo createExtraDigitalWidget(Composite misfireStatusContainer, 
      XyPlotSeries xyPlotSeries, String title) {
   
    DigitalWidgetTwo widget = new DigitalWidgetTwo(misfireStatusContainer, SWT.BORDER,
        title, xyPlotSeries);
    widget.setXIndicatorEnabled(playback);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = false;
    gd.horizontalAlignment = SWT.LEFT;
    gd.verticalAlignment = SWT.LEFT;
    widget.setLayoutData(gd);

    return widget;
  }


  /**
   * The RPM variable uses a display high of 5000 with two decimals. The bar is bound to one series
   * whose drag anchors and resize handle are hidden, and its DPI-scaled height hint of 75 stops it
   * from growing vertically.
   */
  private void createMeanRpmBarWidget(int playbackDurationMs) {
    Composite meanRpmBarWidgetContainer = new Composite(mainComposite, SWT.BORDER);
    GridLayout gridBarLayout = new GridLayout();
    gridBarLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
    gridBarLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
    gridBarLayout.numColumns =  1;
    meanRpmBarWidgetContainer.setBackground(themeEngine.getColor(
        ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));
    meanRpmBarWidgetContainer.setLayout(gridBarLayout);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = false;
    gd.horizontalAlignment = SWT.FILL;
    gd.verticalAlignment = SWT.FILL;
    meanRpmBarWidgetContainer.setLayoutData(gd);

    meanRpmHmiVariable = new FloatVariable();
    meanRpmHmiVariable.setName("RPM");
    meanRpmHmiVariable.setDisplayRangeHigh(MEAN_RPM_DISPLAY_RANGE_HIGH);
    meanRpmHmiVariable.setPrecision(MEAN_RPM_PRECISION);


    double xMin = 0.0d;
    double xMax = playbackDurationMs;
    double yMin = 0.0d;
    double yMax = 5000.0d;
    String title = Translator.getMessage("relativecompression.mean.rpm");
    String description = "Revolutions per Minute";

    meanRpmSeries =
        new XyPlotSeries(title,
            "Revolutions per Minute",
            title,
            0.0d,
            xMax,
            0.0d,
            5000.0d);

    meanRpmSeries.setXAxisInformationProvider(new XAxisInformationProvider(mmScreenConfiguration));
    meanRpmSeries.setYAxisInformationProvider(new YAxisInformationProvider("RPM"));
    meanRpmSeries.bind(meanRpmHmiVariable);

    meanRpmBarWidget = new BargraphWidget(meanRpmBarWidgetContainer, SWT.BORDER, "RPM");
    meanRpmBarWidget.setXIndicatorEnabled(playback);
    meanRpmBarWidget.showPrimaryDragAnchor(false);
    meanRpmBarWidget.showSeriesDragAnchors(false);
    meanRpmBarWidget.showResize(false);
    meanRpmBarWidget.showModuleAcronym(true);
    meanRpmBarWidget.setPlotSeries(meanRpmSeries);
    // Default series colour is kept for restoring; red is the freeze colour.
    normalBargraphSeriesColor = meanRpmSeries.getColor();
    freezeBargraphSeriesColor = themeEngine.getColor(ThemeColor.RED);
    GridData gd1 = new GridData();
    gd1.grabExcessHorizontalSpace = true;
    gd1.grabExcessVerticalSpace = false;
    gd1.horizontalAlignment = SWT.FILL;
    gd1.verticalAlignment = SWT.FILL;
    gd1.heightHint = DisplayScaling.scaleToDpiY(75);
    meanRpmBarWidget.setLayoutData(gd1);
  }

  /**
   * Disposes the widgets.
   */
  protected void disposePowerBalanceChartingWidgets() {
    // Disposes every child of mainComposite. Afterwards the widgets report isDisposed, so
    // updateView and clearValues do nothing until the widgets are built again.
    Control[] mainCompositeChildren = mainComposite.getChildren();
    for (Control mainCompositeChild : mainCompositeChildren) {
      mainCompositeChild.dispose();
    }
  }

  /**
   * Does nothing once either the bargraph or the plot is disposed. The colour is compared by
   * reference and reset only when it changes, so the bar is not redrawn on every tick. For
   * example, when freezeDataUpdate is true the bar turns red, the status background turns red and
   * the status shows the disable text; when it is false the widgets return to green and the enable
   * text.
   */
  @Override
  public void updateView() {
    if (!meanRpmBarWidget.isDisposed() && !powerContributionPlotWidget.isDisposed()) {
      XyPlotSeries xyRPMSeries = meanRpmBarWidget.getActiveXyPlotSeries();

      Color newColor = freezeDataUpdate ? freezeBargraphSeriesColor : normalBargraphSeriesColor;
      if (newColor != xyRPMSeries.getColor()) {
        xyRPMSeries.setColor(freezeDataUpdate ? freezeBargraphSeriesColor : normalBargraphSeriesColor);
        meanRpmBarWidget.redraw();
      }
      if (freezeDataUpdate) {
        misfireStatusWidget.setBackground(themeEngine.getColor(ThemeColor.RED));
        misfireStatusWidget.disableColor(true);
        misfireString.setValue(Translator.getMessage("misfiremonitor.disable"));
        misfireStatusWidget.redraw();
      } else {
        misfireStatusWidget.setBackground(themeEngine.getColor(ThemeColor.GREEN));
        misfireStatusWidget.disableColor(false);
        misfireString.setValue(Translator.getMessage("misfiremonitor.enable"));
        misfireStatusWidget.redraw();
      }

      powerContributionPlotWidget.renderPlot();
      meanRpmBarWidget.renderPlot();
      misfireStatusWidget.refreshValue();
      // Load and pedal readouts are refreshed only on live screens.
      if (!playback) { 
        loadWidget.refreshValue();
        pedalWidget.refreshValue();
      }
     
    }
  }
  
  /**
   * Locks on the configuration shared with clearValues. The freeze flag is copied first so the
   * cylinder points built next carry the current interpolation state.
   */
  @Override
  public void updateData(MMCylinderData sample) {
    synchronized (mmScreenConfiguration) {
      freezeDataUpdate = sample.getFreezeDataUpdate();
      updatePowerContributionData(sample.getCylinderData());
      updateMeanRpmData(sample.getMeanRPM());
      updateExtraData(sample);

    }
    
  }

  /**
   * Implemented by subclasses to advance their progress indicator.
   */
  public abstract void processProgressBar();

  /**
   * A sample is applied only when it carries exactly one entry per configured cylinder. For
   * example, with 4 configured and 3 supplied, all cylinder values are dropped and a warning
   * reports "Expected 4, Supplied 3". RPM and extra data are still applied by the caller.
   */
  private void updatePowerContributionData(List<CylinderData> sampleCylinderDataList) {
    int numberOfRequiredCylinders = cylinderDataHmiVariables.size();
    int numberOfSampleCylinders = sampleCylinderDataList.size();
    if (numberOfRequiredCylinders == numberOfSampleCylinders) {
      String misfireCountText = null;

        for (int cylinderIndex = 0; cylinderIndex < numberOfRequiredCylinders; cylinderIndex++) {
          CylinderData sampleCylinderData = sampleCylinderDataList.get(cylinderIndex);
          FloatVariable cylinderDiffHmiVariable = cylinderDataHmiVariables.get(cylinderIndex);
          // The cylinder's misfire count becomes the series description, so a count of 7 shows as
          // "7".
          misfireCountText = Integer.toString(sampleCylinderData.getMisFireCounts());
          cylinderDataSeriesList.get(cylinderIndex).setDescription(misfireCountText);
          XyPlotSeries cylinderDataSeries = cylinderDataSeriesList.get(cylinderIndex);
          double sampleCylinderDiffValue = sampleCylinderData.getCyldiff();
          double sampleTimestamp = sampleCylinderData.getTimestamp();
          cylinderDiffHmiVariable.setValue(sampleCylinderDiffValue);
          // Build the plot data point, flagged as interpolated while data updates are frozen.
          ExtendedPlotDataPoint dataPoint = new ExtendedPlotDataPoint(sampleTimestamp, sampleCylinderDiffValue);
          // Marking the point with the freeze flag lets updateMisfireStatusAtPosition find
          // substituted samples again when the data is scrubbed later.
          dataPoint.setInterpolated(freezeDataUpdate);
          cylinderDataSeries.refreshSeries(dataPoint);
        }
        clearFlag = false;
      }
    else {
      LOG.warn("Insufficient cylinder data entries found in supplied sample! "
          + "Expected {}, Supplied {}.", numberOfRequiredCylinders, numberOfSampleCylinders);
    }
  }

  /**
   * Sets the mean RPM and pushes it at the sample's timestamp. The status series has no sample of
   * its own, so it is refreshed at the same timestamp to keep its time axis in step with the RPM
   * series.
   */
  private void updateMeanRpmData(RPMData sampleRpmData) {
    meanRpmHmiVariable.setValue(sampleRpmData.getMeanRPM());
    meanRpmSeries.refreshSeries(sampleRpmData.getTimestamp());
    misfireStatusSeries.refreshSeries(sampleRpmData.getTimestamp());
  }
  
  @Override
  public void onCommsDataBufferCleared() {
    
    
  }

  /**
   * Clears all values.
   */
  public void clearValues() {
    synchronized (mmScreenConfiguration) {
      clearFlag = true;
      if (!meanRpmBarWidget.isDisposed() && !powerContributionPlotWidget.isDisposed()) {
        List<XyPlotSeries> xyPlotSeriesList = powerContributionPlotWidget.getPlotSeries();
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
          xyPlotSeries.getDataBuffer().clear();
        }
        XyPlotSeries xyRPMSeries = meanRpmBarWidget.getActiveXyPlotSeries();
        xyRPMSeries.getDataBuffer().clear();
        xyRPMSeries.setColor(normalBargraphSeriesColor);
        freezeDataUpdate = false;
        powerContributionPlotWidget.clear();
        clearMisfireCounts();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
          // clears values in MisfireMonitor
          commandInvoker.invoke(new SetClearStatusMMCounts());
        }
      }
    }
  }

  protected void invalidatePowerBalanceChartingWidgets() {
    LOG.info("invalidate");
    powerContributionPlotWidget.invalidate();
    meanRpmBarWidget.invalidate();
  }
  
  
  /**
   * Resets every cylinder description to "0", the same text each series gets when it is created.
   */
  protected  void clearMisfireCounts() {
    for (int i = 0; i < cylinderDataSeriesList.size(); i++) {
     cylinderDataSeriesList.get(i).setDescription("0");  

    }
  }
  

  /**
   * Sets misfire status to be true if any of the series at given position has
   * substituted/interpolated datapoint.
   *
   * @param xPosition - current time position of x-axis
   */
  protected void updateMisfireStatusAtPosition(double xPosition) {
    boolean hasSubstitutedData = false;
    List<XyPlotSeries> xyPlotSeriesList = powerContributionPlotWidget.getPlotSeries();
    for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
      DataBuffer dataBuffer = xyPlotSeries.getDataBuffer();
      XyPlotDataPoint dataPoint;
      if (dataBuffer.getTriggerTimestamp() != null) {
        dataPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
      } else {
        dataPoint = dataBuffer.getLastPoint(xPosition);
      }
      // Check if datapoint is substituted/interpolated datapoint
      if (dataPoint != null && dataPoint instanceof ExtendedPlotDataPoint) {
        ExtendedPlotDataPoint extendedPlotDataPoint = (ExtendedPlotDataPoint) dataPoint;
        if (extendedPlotDataPoint.isInterpolated()) {
          hasSubstitutedData = true;
          // Found substituted data point
          break;
        }
      }
    }
    freezeDataUpdate = hasSubstitutedData;
  }
  
  /**
   * Extra data is applied only when the sample has load data, and the pedal data is then read
   * without a null check. A pedal unit of "X" marks a sample with no pedal value, so the pedal
   * variable and series keep their previous state.
   */
  private void updateExtraData(MMCylinderData sample) {
    if (sample.getLoad() != null) {
      XLoadData lData = sample.getLoad();
      XPedalData pData = sample.getPedal();
      loadHmiVariable.setValue(lData.getLoadData());
      loadSeries.refreshSeries(lData.getTimestamp());
      if (pData.getUnit().equals("X")) {
        LOG.debug("no value to set");
      } else {
        pedalHmiVariable.setValue(pData.getPedalData());
        pedalSeries.refreshSeries(pData.getTimestamp());
      }
    }
  }

  /**
   * Sets Focus.
   */ 
  public void setFocusLiveDisplay() {
    if (!powerContributionPlotWidget.isDisposed()) {
      powerContributionPlotWidget.setFocus();
    } else {
      LOG.info("powerContributionPlotWidget is disposed");
    }
    
  }
}
