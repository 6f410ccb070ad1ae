package com.melbevan.fdrs.masterlists;

/**
 * A named value of a module from the master lists, such as the self test kinds it supports.
 */
public class Parameter {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
