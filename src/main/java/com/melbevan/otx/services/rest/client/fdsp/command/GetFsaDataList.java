/*
 * Command that asks an FdspRestClient for the field service actions of the current vehicle. The
 * flag chosen at construction is passed through unchanged.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaData;
import java.util.List;

/**
 * Gets the field service actions of the current vehicle.
 */
public class GetFsaDataList extends AbstractCommand<FdspRestClient, List<FsaData>, RuntimeException> {

    /**
     * Set to true to get the data of ordered artifacts, as FdspRestClient describes.
     */
    private final boolean orderArtifact;

    public GetFsaDataList(boolean orderArtifact) {
        this.orderArtifact = orderArtifact;
    }

    @Override
    public List<FsaData> execute(FdspRestClient receiver) {
        return receiver.getFsaDataList(orderArtifact);
    }
}
