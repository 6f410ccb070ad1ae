package com.melbevan.fdt.hmi.core.widgets.xyplot;

/** Interface establishing a 'marker' interface for handling high res buffers */
public interface HighResolutionDataBuffer extends DataBuffer {
}
