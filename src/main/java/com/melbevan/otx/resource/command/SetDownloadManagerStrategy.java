/*
 * Command carrying a download strategy and an optional hour window; executing it hands all three
 * values to the resource delivery service and returns null as its Void result.
 */
package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;
import com.melbevan.otx.services.user.config.DownloadStrategy;

/**
 * Sets when the download manager downloads.
 */
public class SetDownloadManagerStrategy extends AbstractCommand<ResourceDeliveryService, Void, RuntimeException> {

    private final DownloadStrategy strategy;
    private final Integer startHour;
    private final Integer endHour;

    /**
     * For a strategy without a time slot: the receiver gets both hours as null.
     */
    public SetDownloadManagerStrategy(DownloadStrategy strategy) {
        this(strategy, null, null);
    }

    public SetDownloadManagerStrategy(DownloadStrategy strategy, Integer startHour, Integer endHour) {
        this.strategy = strategy;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    @Override
    public Void execute(ResourceDeliveryService receiver) throws RuntimeException {
        receiver.setDownloadManagerStrategy(strategy, startHour, endHour);
        return null;
    }
}
