package com.melbevan.etis.runtime.services.vehicle.comms.core.data;

import com.melbevan.etis.runtime.mdx.Cmd;

/**
 * Creates the values of records to send to modules.
 */
public final class DataValueFactory {

    private static final DataValueFactory INSTANCE = new DataValueFactory();

    private DataValueFactory() {
    }

    public static DataValueFactory getInstance() {
        return INSTANCE;
    }

    /** @return a record of the command's byte size, every bit 0, to be filled sub-field by sub-field */
    public SubFieldContainerValue<Cmd> create(final Cmd cmd) {
        return new SubFieldContainerValue<>(cmd, (int) cmd.getByteSize());
    }
}
