package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

/**
 * encapsulate data related to changes which user made to apply back to models
 * property Ex: trigger State, capture settings
 * 
 */
public class FeedbackConfigurationData {
    private static final double EPSILON = 0.000001;
    private String strDIDName; // DID name and Signal name
    private SettingsProperties oldSetting;
    private boolean isFilledold;
    private PlotSelectionType plotSelectionold;
    private SettingsProperties newSetting;
    private boolean isFillednew;
    private PlotSelectionType plotSelectionnew;

    public FeedbackConfigurationData(String title, SettingsProperties props, boolean isFilled,
        PlotSelectionType plotSelection) {
        this.setDIDName(title);
        this.setOldSetting(props);
        // Goes through setNewSetting, so newSetting is a copy of props and never the same object
        // as oldSetting.
        this.setNewSetting(props);
        this.setFilledold(isFilled);
        this.setPlotSelectionold(plotSelection);
    }

    public void setNewPlotType(PlotSelectionType plotType) {
        this.setPlotSelectionnew(plotType);
    }

    public void setNewRangeValue(double rangeHighSelection, double rangeLowSelection) {
        newSetting.setHighValue(rangeHighSelection);
        newSetting.setLowValue(rangeLowSelection);
    }

    /**
     * Replaces the new side's trigger settings with a freshly built object. The old side's trigger
     * settings are never edited in place.
     */
    public void setTriggerSettings(double triggerHighSelection, double triggerLowSelection, RangeLimitsType limitType,
        boolean autoCapSel, boolean beepSel, boolean transitionSel, int stateSelection, boolean stateNotEqualTo) {
        TriggerSettings newTriggerSet = new TriggerSettings(triggerHighSelection, triggerLowSelection, limitType,
            autoCapSel, beepSel, transitionSel);
        newTriggerSet.setStateNotEqualTo(stateNotEqualTo);
        newTriggerSet.setSelectedState(stateSelection);
        newSetting.setTriggerSettings(newTriggerSet);
    }

    /**
     * Replaces the new side's capture settings wholesale. Any capture field not passed here takes
     * the CaptureSettings default.
     */
    public void setCaptureSettings(int durationSelection, int preTriggerDurationSelection) {
        CaptureSettings newCapSet = new CaptureSettings();
        newCapSet.setPreTriggerDuration(preTriggerDurationSelection);
        newCapSet.setPlayBackDuration(durationSelection);
        newSetting.setCaptureSettings(newCapSet);
    }

    // Getters and Setters
    public SettingsProperties getOldSetting() {
        return oldSetting;
    }

    public void setOldSetting(final SettingsProperties oldSetting) {
        this.oldSetting = oldSetting;
    }

    public String getDIDName() {
        return strDIDName;
    }

    public void setDIDName(final String strDIDName) {
        this.strDIDName = strDIDName;
    }

    public boolean isFilledold() {
        return isFilledold;
    }

    public void setFilledold(final boolean isFilledold) {
        this.isFilledold = isFilledold;
    }

    public PlotSelectionType getPlotSelectionold() {
        return plotSelectionold;
    }

    public void setPlotSelectionold(final PlotSelectionType plotSelectionold) {
        this.plotSelectionold = plotSelectionold;
    }

    public boolean isFillednew() {
        return isFillednew;
    }

    public void setFillednew(final boolean isFillednew) {
        this.isFillednew = isFillednew;
    }

    public PlotSelectionType getPlotSelectionnew() {
        return plotSelectionnew;
    }

    public void setPlotSelectionnew(final PlotSelectionType plotSelectionnew) {
        this.plotSelectionnew = plotSelectionnew;
    }

    /**
     * Requires setNewPlotType to have been called first, because plotSelectionnew is not set by
     * the constructor.
     */
    public boolean isPlotSelectionChanged() {
        if (plotSelectionnew.compareTo(plotSelectionold) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A bound counts as unchanged when it differs by less than 1.0E-08, e.g. a high of 5.0 against
     * 5.000000001. This tolerance is tighter than the EPSILON of 0.000001 used for the trigger
     * limits.
     */
    public boolean isRangeChanged() {
        if ((Math.abs(newSetting.getHighValue() - oldSetting.getHighValue()) < 1.0E-08)
            && (Math.abs(newSetting.getLowValue() - oldSetting.getLowValue()) < 1.0E-08)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks for changes in the trigger setting
     * 
     * @return {@code true} if there are any changes, {@code false} if there is no change
     */
    public boolean isTriggerSettingChanged() {
        // Both sides must carry non-null TriggerSettings. Only the trigger type inside them may be
        // null.
        TriggerSettings oldTri = oldSetting.getTriggerSettings();
        TriggerSettings newTri = newSetting.getTriggerSettings();

        RangeLimitsType newTriggerType = newTri.getTriggerType();
        RangeLimitsType oldTriggerType = oldTri.getTriggerType();

        // A missing trigger type on either side is treated as a change
        if ((oldTriggerType == null) || (newTriggerType == null)) {
            return true; // Consider it as a change
        }

        // both are not null
        if (newTriggerType.compareTo(oldTriggerType) != 0) {
            // They are not of same type
            return true;
        }

        // Same trigger type so far

        // If it is "NONE", the remaining settings are not relevant
        if (newTriggerType == RangeLimitsType.NONE) {
            return false;
        }

        if (newTri.getAutoCapture() != oldTri.getAutoCapture() || newTri.getBeepFlag() != oldTri.getBeepFlag()
            || newTri.getTransitionFlag() != oldTri.getTransitionFlag()
            || newTri.getSelectedState() != oldTri.getSelectedState()) {
            // If there is any change in the check boxes then it is considered as change in the trigger settings
            return true;
        }

        // If the upper or lower limits are different then it is not equal
        if ((Math.abs(newTri.getUpperLimit() - oldTri.getUpperLimit()) > EPSILON)
            || (Math.abs(newTri.getLowerLimit() - oldTri.getLowerLimit()) > EPSILON)) {
            return true;
        }

        if (newTri.isStateNotEqualTo() != oldTri.isStateNotEqualTo()) {
            return true;
        }

        return false;
    }

    /**
     * Both sides must carry non-null CaptureSettings. Durations are compared exactly as ints.
     */
    public boolean isCaptureSettingsChanged() {
        CaptureSettings oldCap = oldSetting.getCaptureSettings();
        CaptureSettings newCap = newSetting.getCaptureSettings();
        // compare playback and pre-trigger durations
        if (newCap.getPlayBackDuration() == oldCap.getPlayBackDuration()
            && newCap.getPreTriggerDuration() == oldCap.getPreTriggerDuration()) {
            return false;
        } else {
            return true;
        }
    }

    public SettingsProperties getNewSetting() {
        return newSetting;
    }

    /**
     * Always stores a copy, so later changes to the argument do not reach newSetting.
     */
    public void setNewSetting(SettingsProperties setting) {
        newSetting = new SettingsProperties(setting);
    }
}
