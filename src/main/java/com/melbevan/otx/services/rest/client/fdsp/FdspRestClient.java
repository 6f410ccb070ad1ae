package com.melbevan.otx.services.rest.client.fdsp;

import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaData;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaVerificationData;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.OTAEstimation;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.SoftwareUpdateData;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import java.util.List;

/**
 * Client of the dealer back-end web services: the receiver of the FDSP commands.
 */
public interface FdspRestClient {

    /**
     * @return the numbers of the field service action campaigns of the current vehicle
     */
    List<String> getCampaignNumbers();

    /**
     * @param orderArtifact true to get the data of ordered artifacts
     */
    List<FsaData> getFsaDataList(boolean orderArtifact);

    FsaVerificationData getFsaVerificationData(String vin, String campaignNumbers);

    OTAEstimation getOTAEstimation() throws ClientException;

    SoftwareUpdateData getSoftwareUpdateData() throws ClientException;

    boolean isOTAEnabled();

    boolean isSoftwareUpdatePathSupported();

    /**
     * Raises a GVMS (vehicle data) alarm at the back end.
     */
    void sendGVMSAlarm(String title, String message);
}
