package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed when the dealer server's state is known: whether it answers, and whether slowly.
 */
public class DealerServerNotification {

    private final boolean available;

    private final Boolean slow;

    public DealerServerNotification(boolean available, Boolean slow) {
        this.available = available;
        this.slow = slow;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * @return whether the server answers slowly, or null when not measured
     */
    public Boolean isSlow() {
        return slow;
    }
}
