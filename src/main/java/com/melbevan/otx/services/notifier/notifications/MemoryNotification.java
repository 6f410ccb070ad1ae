package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed with the memory still available to the program, in bytes.
 */
public class MemoryNotification {

    private final long availableMemory;

    public MemoryNotification(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }
}
