package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.discretehistoplot.DiscreteHistoPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.powerbalance.commands.ExitManualInjectorModeCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PBStartIOControlCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PBStopIOControlCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.SetInjectorStatusCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PowerBalance specific implementation overlay of the DiscreteHistoPlotWidget class.
 * In addition to the standard DiscreteHistoPlotWidget functionality, it also allows disabling of injectors.
 */
public class PBDiscreteHistoPlotWidget extends DiscreteHistoPlotWidget {
    private static final transient Logger LOG = LoggerFactory.getLogger(PBDiscreteHistoPlotWidget.class);

    private Composite manualInjPanel;

    private List<ButtonWidget> manualInjectorButtonList = new ArrayList<ButtonWidget>();

    /**
     * Address index for which manual injector mode also starts and stops fuel mass control.
     */
    static final int ADD_IDX_2229 = 2229;
    /**
     * Control identifier passed to PBStartIOControlCommand and PBStopIOControlCommand.
     */
    static final int CYL_FUELMOD_1 = 1118;
    /**
     * Value sent with PBStartIOControlCommand when fuel mass control starts.
     */
    static final int MASS_FUEL_CONTROL_VALUE = 100;

    private Image injectorSprayImage;
    private Image injectorNoSprayImage;

    /**
     * Instantiates a new PBDiscreteHistoPlotWidget instance.
     * @param parent The parent UI element.
     * @param style The style.
     */
    public PBDiscreteHistoPlotWidget(Composite parent, int style) {
        super(parent, style);

        // create a panel for manual injector controls, initially hidden
        manualInjPanel = new Composite(this.mainPanel, SWT.NONE);

        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        gd.verticalAlignment = SWT.TOP;
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        // Excluded so the hidden panel takes no space until setManualInjectorMode(true) clears
        // this flag.
        gd.exclude = true;
        manualInjPanel.setLayoutData(gd);
        // Puts the panel before the plot in the child order, so the grid lays it out ahead of
        // displayArea.
        manualInjPanel.moveAbove(displayArea);

        // disposal
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                PBDiscreteHistoPlotWidget.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Disposes of the widget.
     *
     * @param e The dispose event.
     */
    private void widgetDisposed(DisposeEvent e) {
        // dispose of the manual injector controls
        manualInjPanel.dispose();
        // Both images are owned by this widget and are released here together with the panel.
        manualInjectorButtonList = null;
        if (injectorSprayImage != null) {
            injectorSprayImage.dispose();
        }
        if (injectorNoSprayImage != null) {
            injectorNoSprayImage.dispose();
        }
    }

    @Override
    public void setPlotSeries(List<XyPlotSeries> plotSeries) {
        super.setPlotSeries(plotSeries);

        // One button per series, less two: 8 series give 6 buttons in a grid of 8 columns. Fewer
        // than two series give no buttons.
        int numCylinders = plotSeries.size() - 2;

        // create a grid for this stuff
        GridLayout gridPlotLayout = new GridLayout();
        gridPlotLayout.numColumns = plotSeries.size();
        gridPlotLayout.makeColumnsEqualWidth = false;
        // The left margin matches the Y axis area so the button columns sit over the plot area.
        gridPlotLayout.marginLeft = displayArea.getyAxisAreaWidth();
        gridPlotLayout.marginRight = DisplayScaling.scaleToDpiX(3);
        gridPlotLayout.marginWidth = 0;
        gridPlotLayout.marginHeight = 0;
        gridPlotLayout.horizontalSpacing = 0;

        // background color
        manualInjPanel.setBackground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_ITEM_BACKGROUND));
        manualInjPanel.setForeground(themeEngine.getColor(ThemeColor.WHITE));
        manualInjPanel.setLayout(gridPlotLayout);

        // create images for off-spray buttons
        injectorSprayImage = ScaledImage.createDpiScaledImage("fdt-injector-spray.png");
        injectorNoSprayImage = ScaledImage.createDpiScaledImage("fdt-injector-no-spray.png");

        for (int i = 0; i < numCylinders; i++) {
            ButtonWidget manualInjectorButton = new ButtonWidget(manualInjPanel, SWT.CENTER);
            manualInjectorButton.setImage(injectorSprayImage);
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = false;
            gd.horizontalAlignment = SWT.CENTER;
            gd.verticalAlignment = SWT.CENTER;
            manualInjectorButton.setLayoutData(gd);
            // save the injector value into widget data
            XyPlotAxisInformationProvider xyInfo = plotSeries.get(0).getXAxisInformationProvider();
            // get the value_string for the point indexed by i
            String injectorVal = xyInfo.valueToString(plotSeries.get(0), i + 1);
            // The label must parse as an integer, or Integer.valueOf throws. Click handling finds
            // injectors by this value, not by list position.
            manualInjectorButton.setData(Integer.valueOf(injectorVal)); // widget independent of list-order
            manualInjectorButton.setToolTipText(Translator.getMessage("powerbalance.tip.disableinjector")
                    + " " + injectorVal );

            manualInjectorButton.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent me) {
                    onClickChangeInjectorState((ButtonWidget) me.widget);
                }
            });

            manualInjectorButtonList.add(manualInjectorButton);
        }

        // The panel stays hidden until manual injector mode is entered.
        manualInjPanel.setVisible(false);
        this.getParent().layout(true, true); // force layout update
    }

    /**
     * Change the state of the injector whose button was just pressed.
     *
     * @param button The button that was clicked.
     */
    private void onClickChangeInjectorState(ButtonWidget button) {
        LOG.debug("Sending command to disable injector");

        // Selected means the injector is switched off and shows the no-spray image.
        boolean bCurrentSelectionState = button.getSelectionState();
        boolean bNewSelectionState = !bCurrentSelectionState;

        button.setSelectionState(bNewSelectionState);

        if (bNewSelectionState) {
            button.setImage(injectorNoSprayImage);
        } else {
            button.setImage(injectorSprayImage);
        }

        // Only one injector may be off at a time: every other button goes back to spraying and
        // unselected.
        for (ButtonWidget button1 : manualInjectorButtonList) {
            if (((Integer) button.getData()).intValue() != ((Integer) button1.getData()).intValue()) {
                button1.setImage(injectorSprayImage);
                button1.setSelectionState(false);
            }
        }
        int cylinderID = (Integer) button.getData();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // Without an invoker the button state still changes but no command is sent.
        if (commandInvoker != null) {
            try {
                // Passes false when the button is now selected and true when it has been cleared.
                commandInvoker.invoke(new SetInjectorStatusCommand(cylinderID, !bNewSelectionState));
            } catch (CommandInvokerException e) {
                LOG.error("SetInjectorStatusCommand failed", e);
            }
        }
    }

    /**
     * Sets/resets the manual injector mode.
     * @param bState Enter/Exit state.
     * @param addIdx Address Index for manual injector PIDs
     * @param disableFuelMass Disable the fuel mass auto-request on manual injector mode activation.
     */
    public void setManualInjectorMode(boolean bState, int addIdx, boolean disableFuelMass) {
        // Visibility and the exclude flag change together so a hidden panel leaves no gap.
        manualInjPanel.setVisible(bState);

        // Update the GridData for this to say whether it should be included in layout while not visible.
        GridData gd = (GridData) manualInjPanel.getLayoutData();
        gd.exclude = !bState;
        manualInjPanel.setLayoutData(gd);

        this.layout(true, true);

        if (bState) {
            // Entering the mode starts with every injector shown as spraying.
            for (ButtonWidget button : manualInjectorButtonList) {
                button.setImage(injectorSprayImage);
                button.setSelectionState(false);
            }
            // Only Addr Index 0x8B5(2229) has fuel mass control PID request.
            if ((addIdx == ADD_IDX_2229) &&  !disableFuelMass) {
                LOG.info("trying fuel mass control");
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                if (commandInvoker != null) {
                    try {
                        commandInvoker.invoke(new PBStartIOControlCommand(CYL_FUELMOD_1, MASS_FUEL_CONTROL_VALUE));
                    } catch (CommandInvokerException e) {
                        LOG.error("PBStartIOControlCommand failed", e);
                    }
                }
            }
        } else {
            LOG.debug("Sending command to disable manual injector mode");
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

            if (commandInvoker != null) {
                try {
                    // If the exit command throws, the stop command is not sent; both failures
                    // share one log message.
                    commandInvoker.invoke(new ExitManualInjectorModeCommand());
                    // Only Addr Index 0x8B5(2229) has fuel mass control PID request.
                    if (addIdx == ADD_IDX_2229) {
                        commandInvoker.invoke(new PBStopIOControlCommand(CYL_FUELMOD_1));
                    }
                } catch (CommandInvokerException e) {
                    LOG.error("PBStopIOControlCommand failed", e);
                }
            }
        }
    }
}
