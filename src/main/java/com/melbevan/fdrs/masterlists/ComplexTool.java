package com.melbevan.fdrs.masterlists;

/**
 * A complex tool (application) of the master lists, by its id, for example "G1906412".
 */
public class ComplexTool {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
