package com.melbevan.fdt.hmi.core.widgets;

import java.io.Serializable;

/**
 * Common data of an entry (menu or leaf item) of an Accordion Widget.
 */
public abstract class AccordionMenuEntryData implements Serializable {

    private static final long serialVersionUID = -3264795126374004467L;

    private String id;
    private String displayName;
    /** Image file name of the entry's icon; null shows no icon. */
    private String imageFile;
    private boolean enabled = true;
    private boolean expanded = false;
    /** Any object the owner of the menu attaches to the entry. */
    private transient Object applicationData;
    /** The menu holding this entry, set by {@link AccordionMenuData#add}; null for the root. */
    private AccordionMenuData parentMenuData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Object getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(Object applicationData) {
        this.applicationData = applicationData;
    }

    public AccordionMenuData getParentMenuData() {
        return parentMenuData;
    }

    public void setParentMenuData(AccordionMenuData parentMenuData) {
        this.parentMenuData = parentMenuData;
    }
}
