package com.melbevan.otx.services.vehicle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sections of a vehicle system.
 */
public class Group implements Comparable<Group> {

    private String title;

    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    /** The module groups of the complex tool in the group's sections. */
    public List<ModuleGroup> getModuleGroups(String complexToolUid) {
        List<ModuleGroup> result = new ArrayList<>();
        if (sections != null) {
            for (Section section : sections) {
                if (section.getModuleGroups(complexToolUid) != null) {
                    result.addAll(section.getModuleGroups(complexToolUid));
                }
            }
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    /** Groups sort by title. */
    @Override
    public int compareTo(Group other) {
        return String.valueOf(title).compareTo(String.valueOf(other.title));
    }
}
