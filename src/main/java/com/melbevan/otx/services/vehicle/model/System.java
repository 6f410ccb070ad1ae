package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * A vehicle system, made of groups of sections.
 */
public class System {

    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }
}
