/*
 * Maps the numeric probe codes reported by the measurement API to named constants, and gives each
 * one a display name, a theme colour, the kind of measurement it produces and whether it is
 * supported. MmProbeItem.getProbeValue turns a raw code into a constant by comparing it with
 * getProbeId, and returns null when no constant matches. The colour is read from the default theme
 * on each call rather than held by the enum.
 */
package com.melbevan.fdt.services.deviceselection.vcmm;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;

import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enumeration of all possible Probe ID definitions
 */
public enum ProbeId {

    /**
     * Codes run from 0 to 19 without gaps; because lookup is by equality, a raw code such as 20
     * gives a null ID rather than an error.
     */
    PRB_NONE(0),
    PRB_LEAD_RED(1),
    PRB_LEAD_BLUE(2),
    PRB_LEAD_YELLOW(3),
    PRB_LEAD_GREEN(4),
    PRB_TICK_LED(5),
    PRB_LOW_APM(6),
    PRB_HIGH_APM(7),
    PRB_TEMPERATURE(8),
    PRB_IGN_RED(9),
    PRB_IGN_BLUE(10),
    PRB_IGN_YELLOW(11),
    PRB_IGN_GREEN(12),
    PRB_ACCEL_METER(13),
    PRB_PHOTO_TACH(14),
    PRB_STROB_LOOP(15),
    PRB_PVT(16),
    PRB_ACCEL_METER_2(17),
    PRB_BNC(18),
    PRB_DLC(19);

    /**
     * Value representing the actual probe ID returned by API
     */
    private final int probeId;

    private static final Logger LOG = LoggerFactory.getLogger(ProbeId.class);

    private ProbeId(final int id) {
        this.probeId = id;
    }

    public int getProbeId() {
        return probeId;
    }

    /**
     * @return The probe name to display.
     */
    @Override
    public String toString() {
        // Every constant has its own case, so the default branch throws only for a constant that
        // has no name here, and the result is never null for the current constants.
        String probeName = null;
        switch (this) {
            case PRB_NONE:
                probeName = "No Probe Detected";
                break;
            case PRB_LEAD_RED:
                probeName = "Probe Lead Red";
                break;
            case PRB_LEAD_BLUE:
                probeName = "Probe Lead Blue";
                break;
            case PRB_LEAD_YELLOW:
                probeName = "Probe Lead Yellow";
                break;
            case PRB_LEAD_GREEN:
                probeName = "Probe Lead Green";
                break;
            case PRB_TICK_LED:
                probeName = "Probe Tick LED";
                break;
            case PRB_LOW_APM:
                probeName = "Probe Low Apm";
                break;
            case PRB_HIGH_APM:
                probeName = "Probe High Apm";
                break;
            case PRB_TEMPERATURE:
                probeName = "Probe Temperature";
                break;
            case PRB_IGN_RED:
                probeName = "Probe Ignition Red";
                break;
            case PRB_IGN_BLUE:
                probeName = "Probe Ignition Blue";
                break;
            case PRB_IGN_GREEN:
                probeName = "Probe Ignition Green";
                break;
            case PRB_IGN_YELLOW:
                probeName = "Probe Ignition Yellow";
                break;
            case PRB_ACCEL_METER:
                probeName = "Probe Accel Meter";
                break;
            case PRB_PHOTO_TACH:
                probeName = "Probe Photo Tech";
                break;
            case PRB_STROB_LOOP:
                probeName = "Probe Strob Loop";
                break;
            case PRB_PVT:
                probeName = "Probe PVT";
                break;
            case PRB_ACCEL_METER_2:
                probeName = "Probe Accel Meter_2";
                break;
            case PRB_BNC:
                probeName = "Probe BNC";
                break;
            case PRB_DLC:
                probeName = "Probe DLC";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return probeName;
    }

    /**
     * @return The color for the probe to display.
     */
    public Color getColor() {
        Color probeColor = null;
        final Theme theme = ThemeFactory.getDefaultTheme();
        // Only the four lead colours have their own theme items, and PRB_TICK_LED reuses the red
        // lead colour. Every other probe falls back to BLACK_COLOR; for example, PRB_PVT gives
        // black.
        switch (this) {
            case PRB_LEAD_RED:
            case PRB_TICK_LED:
                probeColor = theme.getColor(ThemeItem.PRB_LEAD_RED_COLOR);
                break;
            case PRB_LEAD_BLUE:
                probeColor = theme.getColor(ThemeItem.PRB_LEAD_BLUE_COLOR);
                break;
            case PRB_LEAD_YELLOW:
                probeColor = theme.getColor(ThemeItem.PRB_LEAD_YELLOW_COLOR);
                break;
            case PRB_LEAD_GREEN:
                probeColor = theme.getColor(ThemeItem.PRB_LEAD_GREEN_COLOR);
                break;
            case PRB_DLC:
                probeColor = theme.getColor(ThemeItem.BLACK_COLOR);
                break;
            default:
                probeColor = theme.getColor(ThemeItem.BLACK_COLOR);
                break;
        }
        return probeColor;
    }

    /**
     * Returns null for any probe without a listed measurement kind: the tick LED, accelerometers,
     * photo tach, ignition probes, strobe loop, BNC, DLC and PRB_NONE. Callers must check for null
     * before using the result.
     */
    public MeasurementType getMeasuremetType() {
        MeasurementType measurementType = null;
        switch (this) {

            case PRB_LEAD_GREEN:
            case PRB_LEAD_RED:
            case PRB_LEAD_BLUE:
            case PRB_LEAD_YELLOW:
                measurementType = MeasurementType.VOLTAGE;
                break;

            case PRB_LOW_APM:
            case PRB_HIGH_APM:
                measurementType = MeasurementType.CURRENT;
                break;

            case PRB_TEMPERATURE:
                measurementType = MeasurementType.TEMPERATURE;
                break;

            // PRB_PVT is the only probe mapped to PRESSURE, the same type PvtOperations sets on
            // its PVT signal.
            case PRB_PVT:
                measurementType = MeasurementType.PRESSURE;
                break;

            case PRB_TICK_LED:
            case PRB_ACCEL_METER:
            case PRB_PHOTO_TACH:
            default:
                measurementType = null;
                break;
        }

        return measurementType;
    }
    
    /**
     * Nine constants, PRB_NONE among them, are supported, and the other eleven are not. Since all
     * twenty are listed, the default branch throws only for a constant without a case, and the
     * initial true is always overwritten.
     */
    public boolean isProbeSupported() {
        boolean isSupported = true;
        switch (this) {
            case PRB_NONE:
            case PRB_LEAD_RED:
            case PRB_LEAD_BLUE:
            case PRB_LEAD_YELLOW:
            case PRB_LEAD_GREEN:
            case PRB_TICK_LED:
            case PRB_LOW_APM:
            case PRB_HIGH_APM: 
            case PRB_PVT:
                isSupported = true;
                break;

            case PRB_TEMPERATURE:
            case PRB_IGN_RED:
            case PRB_IGN_BLUE:
            case PRB_IGN_GREEN:
            case PRB_IGN_YELLOW:
            case PRB_ACCEL_METER:
            case PRB_PHOTO_TACH:
            case PRB_STROB_LOOP:
            case PRB_ACCEL_METER_2:
            case PRB_BNC:
            case PRB_DLC:
                isSupported = false;
                break;
                
            default:
                throw new IllegalArgumentException(
                        "Invalid probe id checked, not supported by FDRS. Please investigate probe id " + probeId);
        }
        return isSupported;
    }
}
