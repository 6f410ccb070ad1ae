package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * A technical service bulletin a procedure points the user to.
 */
public class TSBDeclaration {

    private final String id;

    private final String title;

    public TSBDeclaration(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
