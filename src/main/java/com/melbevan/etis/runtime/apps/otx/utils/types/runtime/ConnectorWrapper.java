/*
 * Describes one connector for a measurement screen, either by a wiring-book reference or by an
 * image id, with a title and the side it is measured on. All four values are fixed at
 * construction, and the class itself requires neither the reference nor the image to be set.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * A connector a measurement screen shows: by wiring book reference, or else by its image.
 */
public class ConnectorWrapper {

    private final ConnectorRef connectorRef;

    private final String imageId;

    private final String title;

    /**
     * Either COMPONENT or HARNESS.
     */
    private final MeasurementSide measurementSide;

    public ConnectorWrapper(ConnectorRef connectorRef, String imageId, String title, MeasurementSide measurementSide) {
        this.connectorRef = connectorRef;
        this.imageId = imageId;
        this.title = title;
        this.measurementSide = measurementSide;
    }

    public ConnectorRef getConnectorRef() {
        return connectorRef;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public MeasurementSide getMeasurementSide() {
        return measurementSide;
    }
}
