package com.melbevan.otx.services.manager;

/**
 * A service that may have several implementations; the id tells them apart.
 */
public interface ConfigurableService {

    String getId();
}
