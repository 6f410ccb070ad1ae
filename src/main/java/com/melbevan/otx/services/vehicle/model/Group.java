package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * A group of sections of a vehicle system.
 */
public class Group {

    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }
}
