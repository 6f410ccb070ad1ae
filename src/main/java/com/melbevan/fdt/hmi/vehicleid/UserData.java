package com.melbevan.fdt.hmi.vehicleid;

/**
 * One entry of the user filter of the vehicle history page: an id and the user's name.
 */
public class UserData {

    private final int id;

    private final String name;

    public UserData(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
