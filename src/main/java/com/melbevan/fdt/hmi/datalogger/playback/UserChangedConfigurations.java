package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.otx.services.vehicle.model.WidgetType;

/**
 * The widget type, order and range a user gave one playback signal by hand (drag to another
 * widget or a zoom); {@link PlaybackLayout} lays these over the recording's own configuration.
 */
public class UserChangedConfigurations {

    private WidgetType widgetType;
    private int order;
    private double highRange;
    private double lowRange;

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getHighRange() {
        return highRange;
    }

    public void setHighRange(double highRange) {
        this.highRange = highRange;
    }

    public double getLowRange() {
        return lowRange;
    }

    public void setLowRange(double lowRange) {
        this.lowRange = lowRange;
    }
}
