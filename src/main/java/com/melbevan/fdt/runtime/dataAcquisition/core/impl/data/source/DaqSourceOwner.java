package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source;

/**
 * Runs data sources and is told when one fails and stops.
 */
public interface DaqSourceOwner {

    void onSourceFailed(BaseDaqSource source, Exception cause);
}
