package com.melbevan.otx.services.application.model;

/**
 * What the toolbox shows about an application: its title, its resource and whether it is
 * installed on this PC.
 */
public class ApplicationInfo {

    private final String procUid;
    private final String title;
    private final String resourceUid;
    private final boolean installed;

    public ApplicationInfo(String procUid, String title, String resourceUid, boolean installed) {
        this.procUid = procUid;
        this.title = title;
        this.resourceUid = resourceUid;
        this.installed = installed;
    }

    public String getProcUid() {
        return procUid;
    }

    public String getTitle() {
        return title;
    }

    public String getResourceUid() {
        return resourceUid;
    }

    public boolean isInstalled() {
        return installed;
    }
}
