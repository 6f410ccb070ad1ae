package com.melbevan.otx.services.application.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How a running application was started.
 */
public class ApplicationContext {

    private final Client client;
    private final Application parent;
    private final List<Application> children = new ArrayList<Application>();

    /**
     * @param client the client that started the application
     * @param parent the application that started it, or null
     */
    public ApplicationContext(Client client, Application parent) {
        this.client = client;
        this.parent = parent;
    }

    public Client getClient() {
        return client;
    }

    public Application getParent() {
        return parent;
    }

    /**
     * @return the applications this application started
     */
    public List<Application> getChildren() {
        return children;
    }
}
