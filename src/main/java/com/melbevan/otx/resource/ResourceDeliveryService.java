package com.melbevan.otx.resource;

import com.melbevan.otx.resource.data.VehicleSoftwareResourceKey;
import com.melbevan.otx.services.user.config.DealerServerConfig;
import com.melbevan.otx.services.user.config.DownloadStrategy;

import java.util.List;

/**
 * How resources reach this PC: the dealer servers that cache them on the dealer's network, the
 * download manager that fetches them ahead of use, the speed of the dealer back-end, and the local
 * resource cache. It answers the resource commands of the host.
 */
public interface ResourceDeliveryService {

    /**
     * @param rediscover true looks for the dealer servers again instead of answering the last list
     */
    List<DealerServerConfig> getDealerServerConfigs(boolean rediscover);

    void reconnectDealerServer();

    /** @return the download speed from the dealer back-end in Mbit/s */
    String getFdspDownloadSpeed();

    /** @return the upload speed to the dealer back-end in Mbit/s */
    String getFdspUploadSpeed();

    boolean isFdspSpeedTestAvailable();

    /** @return one "server: speed" line per dealer server */
    String[] runDownloadSpeedTest();

    void enableDownloadManager(boolean enabled);

    /**
     * @param startHour the first hour of the time slot, or null
     * @param endHour the last hour of the time slot, or null
     */
    void setDownloadManagerStrategy(DownloadStrategy strategy, Integer startHour, Integer endHour);

    void deleteResourcesFromCache(List<VehicleSoftwareResourceKey> keys);
}
