package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;

/**
 * Data an application writes into a session beside its samples, under a path naming what it is.
 */
public class MetaDataEventImpl extends BaseDaqEvent implements MetaDataEvent {

    private final String dataPath;
    private final byte[] content;

    public MetaDataEventImpl(final long timestamp, final String dataPath, final byte[] content) {
        super(EventType.METADATA_EVENT, timestamp);
        this.dataPath = dataPath;
        this.content = content.clone();
    }

    public String getDataPath() {
        return dataPath;
    }

    @Override
    public byte[] getContent() {
        return content.clone();
    }
}
