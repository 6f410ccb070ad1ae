package com.melbevan.otx.services.application.baton;

/**
 * Listener of the holder of the application baton.
 */
public interface ApplicationBatonListener {

    /**
     * Asked when another application wants the baton this application holds.
     *
     * @return true when this application lets the baton go
     */
    boolean acquireApplicationBaton();
}
