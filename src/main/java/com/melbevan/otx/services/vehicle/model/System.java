package com.melbevan.otx.services.vehicle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle system, made of groups of sections.
 */
public class System implements Comparable<System> {

    private String title;

    private String uid;

    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public String getTitle() {
        return title;
    }

    /** The module groups of the complex tool in all the system's groups. */
    public List<ModuleGroup> getModuleGroups(String complexToolUid) {
        List<ModuleGroup> result = new ArrayList<>();
        if (groups != null) {
            for (Group group : groups) {
                result.addAll(group.getModuleGroups(complexToolUid));
            }
        }
        return result;
    }

    /** Systems sort by title. */
    @Override
    public int compareTo(System other) {
        return String.valueOf(title).compareTo(String.valueOf(other.title));
    }

    public String getUid() {
        return uid;
    }
}
