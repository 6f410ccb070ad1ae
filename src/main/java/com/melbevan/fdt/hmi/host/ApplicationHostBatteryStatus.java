/*
 * Drives the footer battery icon and voltage label. updateBatteryStatus may be called from any
 * thread; it queues setBatteryDetails onto the SWT display thread. setBatteryDetails records the
 * status and voltage, picks an image by status or voltage band, attaches a hover listener once,
 * and updates the voltage text. A hover asks the command invoker for a state-of-charge reading
 * when none was taken yet, the last one is five minutes old, or the tooltip is blank, and shows it
 * in the tooltip. If a complex tool holds the application baton, it shows an error popup instead.
 * loadIconsBattery must run first, because the image fields stay null until it does.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostBatteryStatusBar;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.command.ReadBatterySOC;
import com.melbevan.otx.services.vehicle.exception.NoVehicleSelectedException;

import java.text.DecimalFormat;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostBatteryStatus implements HmiApplicationHostBatteryStatusBar
{
    private final static Logger LOG = LoggerFactory.getLogger(ApplicationHostBatteryStatus.class);

    private final Label batteryLabel;
    private final BatteryVoltageLabel batteryVoltageLabel;
    private final Display display;
    /**
     * Set while an SOC error popup is being shown so a re-entrant request returns at once; it is
     * reset in the finally block of showBatterySOCValue.
     */
    private boolean isPopupActive = false;
    /**
     * Time in milliseconds of the last SOC request; 0 means the next hover requests a reading
     * right away.
     */
    private long lastSOCUpdateTime = 0;


    /**
     * Starts as UNKNOWN, so the first update with any other status counts as a change and triggers
     * a redraw.
     */
    private BatteryStatus currentBatteryStatus = BatteryStatus.UNKNOWN;
    private final String batteryUnknownStatus;

    /**
     * All five images stay null until loadIconsBattery creates them.
     */
    private Image batteryUnknownImage = null;
    private Image batteryGreenImage = null;
    private Image batteryAmberImage = null;
    private Image batteryRedImage = null;
    private Image batteryPauseImage = null;
    /**
     * Last reported voltage in millivolts (setBatteryDetails divides it by 1000.0 to show volts),
     * reused by updateBatteryImage.
     */
    private int currentBatteryVoltage;

    /**
     * Voltage bands in millivolts: green above 11000 up to 15500, amber above 10000 up to 11000,
     * and red for everything else, including values above 15500.
     */
    private static final int MID_VOLTAGE_VALUE = 11000;
    private static final int HIGH_VOLTAGE_VALUE = 15500;
    private static final int LOW_VOLTAGE_VALUE = 10000;

    public ApplicationHostBatteryStatus(Label batteryLabel, BatteryVoltageLabel batteryVoltageLabel)
    {
        this.display = Display.getDefault();
        this.batteryLabel = batteryLabel;
        this.batteryVoltageLabel = batteryVoltageLabel;
        this.batteryUnknownStatus = Translator.getMessage("battery.status.unknown");
    }

    @Override
    public String getBatteryVoltage()
    {
        String batteryVoltage = "";
        if (batteryLabel.isDisposed() == false)
        {
            // Returns the label's tooltip, which this class fills with the SOC text, the
            // unknown-status message, "--" or a blank. After the label is disposed it returns an
            // empty string.
            batteryVoltage = batteryLabel.getToolTipText();
        }
        return batteryVoltage;
    }

    @Override
    public void updateBatteryStatus(final BatteryStatus batteryStatus, final int batteryVoltage)
    {
        if (display != null && display.isDisposed() == false)
        {
            // SWT widgets may only be touched on the display thread, so the update is queued
            // there. The label's disposal is checked again inside the runnable because it may be
            // disposed before the runnable runs.
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (batteryLabel.isDisposed() == false)
                    {
                        setBatteryDetails(batteryStatus, batteryVoltage);
                    }
                }
            });
        }
    }

    private void setBatteryDetails(BatteryStatus batteryStatus, int batteryVoltage)
    {

        Image batteryGraphic;
        String batteryTooltipValue = "";
        // The change is computed before the fields are overwritten, so the old status is still
        // available to compare.
        boolean isBatteryStatusChanged = currentBatteryStatus != batteryStatus;
        currentBatteryStatus = batteryStatus;
        currentBatteryVoltage = batteryVoltage;
        // Example: 12345 millivolts becomes 12.345, which the "#.#" pattern formats as "12.3".
        double batteryVoltageInVolts = batteryVoltage / 1000.0;
        DecimalFormat df = new DecimalFormat("#.#");
        if (currentBatteryStatus == BatteryStatus.UNKNOWN)
        {
            batteryGraphic = batteryUnknownImage;
        }
        else if (currentBatteryStatus == BatteryStatus.PAUSED)
        {
            batteryGraphic = batteryPauseImage;
        }
        else
        {
            batteryGraphic = setBatteryImage(batteryVoltage);
        }

        // addMouseTrackListener registers for hover as well as enter and exit, so the
        // hover-listener count is zero only before the first call; later updates do not stack
        // duplicate listeners.
        if (batteryLabel.getListeners(SWT.MouseHover).length == 0)
        {
            batteryLabel.addMouseTrackListener(new MouseTrackListener()
            {
                @Override
                public void mouseExit(MouseEvent e)
                {
                }

                @Override
                public void mouseHover(MouseEvent e)
                {
                    // With no usable status, the tooltip is blanked and the timer reset, so the
                    // first hover after the battery becomes available requests SOC immediately.
                    if (currentBatteryStatus == BatteryStatus.UNKNOWN || currentBatteryStatus == BatteryStatus.PAUSED)
                    {
                        batteryLabel.setToolTipText("");
                        lastSOCUpdateTime = 0;
                        return;
                    }

                    // Send SOC request if soc value update time expires 5 mins of previous request or tooltip value blank
                    long currentTime = System.currentTimeMillis();
                    // 1000 * 60 * 5 = 300000 ms. A hover 200 seconds after the last request with a
                    // non-empty tooltip does nothing; one after 300 seconds sends a new request.
                    if (lastSOCUpdateTime == 0 || (currentTime - lastSOCUpdateTime >= 1000 * 60 * 5) || batteryLabel.getToolTipText().equals(""))
                    {
                        showBatterySOC();
                        // The timestamp is updated even when showBatterySOC returns early or
                        // catches an error.
                        lastSOCUpdateTime = currentTime;
                    }

                }

                @Override
                public void mouseEnter(MouseEvent e)
                {
                }
            });
        }

        // batteryTooltipValue is always the empty string at this call, so the PAUSED branch below
        // sets a blank tooltip on the voltage label.
        checkBattStatusAvailabilitySetDetails(isBatteryStatusChanged, df, batteryVoltageInVolts, batteryTooltipValue, batteryGraphic);
    }

    /**
     * Check whether battery status is available or not
     */
    private void checkBattStatusAvailabilitySetDetails(boolean isBatteryStatusChanged, DecimalFormat df, double batteryVoltageInVolts, String batteryTooltipValue, Image batteryGraphic)
    {
        // Images are compared by reference, which avoids a setImage call when the image is the
        // same.
        if (batteryLabel.getImage() != batteryGraphic)
        {
            batteryLabel.setImage(batteryGraphic);
        }
        if (batteryVoltageLabel != null && batteryVoltageLabel.isDisposed() == false)
        {
            // Only AVAILABLE shows a voltage. PAUSED shows "---" in dark gray, and UNKNOWN shows
            // "---" but leaves the foreground color and tooltip as they were.
            if (currentBatteryStatus == BatteryStatus.AVAILABLE)
            {
                batteryVoltageLabel.setText(df.format((batteryVoltageInVolts)) + "V");
                batteryVoltageLabel.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
                batteryVoltageLabel.setToolTipText("");
            }
            else
            {
                if (currentBatteryStatus == BatteryStatus.PAUSED)
                {
                    batteryVoltageLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
                    batteryVoltageLabel.setToolTipText(batteryTooltipValue);
                }
                batteryVoltageLabel.setText("---");
            }

            if (isBatteryStatusChanged)
            {
                batteryVoltageLabel.redraw();
            }

            // Refresh form layout to fit the text visible in the label
            batteryVoltageLabel.getParent().getParent().getParent().layout();
        }
    }

    /**
     * Check the battery voltage and return image
     */
    private Image setBatteryImage(int batteryVoltage)
    {
        Image batteryGraphic;
        // Boundaries are exclusive at the bottom: 11000 is amber, 10000 is red, 11001 is green and
        // 15501 is red.
        if(batteryVoltage > MID_VOLTAGE_VALUE && batteryVoltage <= HIGH_VOLTAGE_VALUE)
        {
            batteryGraphic = batteryGreenImage;
        }
        else if(batteryVoltage > LOW_VOLTAGE_VALUE && batteryVoltage <= MID_VOLTAGE_VALUE)
        {
            batteryGraphic = batteryAmberImage;
        }
        else
        {
            batteryGraphic = batteryRedImage;
        }
        return batteryGraphic;
    }

    @Override
    public void loadIconsBattery(Vector<Image> imageVector)
    {
        // Each image is also appended to the caller's vector. This must run before any status
        // update, because setBatteryDetails and updateBatteryImage read these fields.
        batteryUnknownImage = ScaledImage.createDpiScaledImage("fdt-host-footer-battery-unknown.png");
        imageVector.add(batteryUnknownImage);
        batteryGreenImage = ScaledImage.createDpiScaledImage("fdt-host-footer-battery-green.png");
        imageVector.add(batteryGreenImage);
        batteryAmberImage = ScaledImage.createDpiScaledImage("fdt-host-footer-battery-amber.png");
        imageVector.add(batteryAmberImage);
        batteryRedImage = ScaledImage.createDpiScaledImage("fdt-host-footer-battery-red.png");
        imageVector.add(batteryRedImage);
        batteryPauseImage = ScaledImage.createDpiScaledImage("fdt-host-footer-battery-unavailable.png");
        imageVector.add(batteryPauseImage);

        // Set Unknown status until we can query it
        batteryLabel.setImage(batteryUnknownImage);
        batteryLabel.setToolTipText(batteryUnknownStatus);
    }

    @Override
    public void updateBatteryImage()
    {
        // Repeats the image choice of setBatteryDetails and setBatteryImage from the stored status
        // and voltage, without touching the voltage text or tooltips. Unlike updateBatteryStatus,
        // it runs directly on the calling thread.
        Image batteryImage;
        if(currentBatteryStatus == BatteryStatus.UNKNOWN)
        {
            batteryImage = batteryUnknownImage;
        }
        else if(currentBatteryStatus == BatteryStatus.PAUSED)
        {
            batteryImage = batteryPauseImage;
        }
        else if(currentBatteryVoltage > MID_VOLTAGE_VALUE && currentBatteryVoltage <= HIGH_VOLTAGE_VALUE)
        {            
            batteryImage = batteryGreenImage;
        }
        else if((currentBatteryVoltage > LOW_VOLTAGE_VALUE && currentBatteryVoltage <= MID_VOLTAGE_VALUE))
        {            
            batteryImage = batteryAmberImage;
        }
        else
        {            
            batteryImage = batteryRedImage;
        }

        if (batteryLabel.getImage() != batteryImage)
        {
            batteryLabel.setImage(batteryImage);
        }
    }

    @Override
    public void isVisibleVciIcon(Boolean isVisible)
    {
        // isVisible is unboxed here, so a null argument throws NullPointerException.
        batteryLabel.setVisible(isVisible);
        batteryVoltageLabel.setVisible(isVisible);
    }

    /**
     * Getting battery label.
     */
    public Label getBatteryLabel()
    {
        return this.batteryLabel;
    }

    /**
     * Getting battery voltage label.
     */
    public BatteryVoltageLabel getBatteryVoltageLabel()
    {
        return this.batteryVoltageLabel;
    }

    @Override
    public void showBatterySOC()
    {
        showBatterySOCValue();
    }

    /**
     * Show battery SOC value
     */
    private void showBatterySOCValue()
    {   
        try
        {
            // Returns while an error popup from an earlier request is being shown; the finally
            // block still runs on this return.
            if (isPopupActive)
            {
                return;
            }
            // Both commands run before any branch, so the baton owner and the vehicle data are
            // fetched even when the SOC itself is not read.
            BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
            VehicleData vehicleData = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
            // Three outcomes. If a complex tool holds the baton, an error popup is shown. If the
            // vehicle is a VW vehicle and no complex tool holds the baton, the tooltip is blanked.
            // Otherwise the SOC is read.
            if (vehicleData.isVWVehicle() || (batonOwner.getApplication() instanceof ComplexToolApplication))
            {
                
                if (batonOwner.getApplication() instanceof ComplexToolApplication)
                {
                    // The flag is set before the popup so that a request arriving while it is
                    // shown returns at the guard above.
                    isPopupActive = true;
                    final String title = Translator.getMessage("battery.soc.error.title");
                    final String message = Translator.getMessage("battery.soc.error.message");
                    final SimplePopup popup = new SimplePopup(title, new String[] {message}, "fdt.ok", true);
                    popup.doModal();
                }
                else
                {
                    batteryLabel.setToolTipText("");
                }
                return;
            }
            else
            {
                String batterySOC = CommandHelper.getCommandInvoker().invoke(new ReadBatterySOC());
                // Example: a reading of "80" becomes "80% " followed by the translated battery.soc
                // text.
                String socStatus = batterySOC + "% " + Translator.getMessage("battery.soc");
                batteryLabel.setToolTipText(socStatus);
            }
        }
        catch(NoVehicleSelectedException nvs)
        {
            LOG.error("No vehicle selected Exception",nvs);
            batteryLabel.setToolTipText("");
        }
        catch(ApplicationBatonException e)
        {
            isPopupActive = true;
            final String title = Translator.getMessage("battery.soc.error.title");
            final String message = Translator.getMessage("battery.soc.error.message");
            final SimplePopup popup = new SimplePopup(title, new String[] {message}, "fdt.ok", true);
            popup.doModal();
            LOG.error("Problem acquiring application baton", e);
        }
        catch(FdrsRuntimeException ex)
        {
            LOG.error("Exception", ex);
            batteryLabel.setToolTipText("--");
        }
        finally
        {
            // Runs on every exit path, so the flag never stays set after this method returns.
            isPopupActive = false;
        }
    }
}
