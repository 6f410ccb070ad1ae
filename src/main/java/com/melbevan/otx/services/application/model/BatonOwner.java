package com.melbevan.otx.services.application.model;

/**
 * The holder of the application baton.
 */
public class BatonOwner {

    private final String name;
    private final Application application;

    /**
     * @param name the name of the holder
     * @param application the application holding the baton, or null when the holder is not an application
     *            of this program
     */
    public BatonOwner(String name, Application application) {
        this.name = name;
        this.application = application;
    }

    public String getName() {
        return name;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * @return true when an application of this program holds the baton
     */
    public boolean isFdrs() {
        return application != null;
    }
}
