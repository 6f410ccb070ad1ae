package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * A component a procedure may indict as the cause of a fault; the screen lets the user pick one by its id.
 */
public class IndictComponentDeclaration {

    private final String id;

    private final String name;

    public IndictComponentDeclaration(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
