/*
 * Holds one application's name, version, branch and date as strings, all set at once by setData
 * and returned unchanged by the getters. Before setData each is an empty string.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.VersionItem2;

public class VcmiiVersionItem2 implements VersionItem2 {

    private String name = "";
    private String version = "";
    private String branchName = "";
    private String date = "";

    /**
     * Arguments are assigned as given, so a null argument replaces the empty-string default with
     * null.
     */
    public void setData(String name, String version, String branchname, String date) {
        this.name = name;
        this.version = version;
        this.branchName = branchname;
        this.date = date;
    }

    public String getAppName() {
        return name;
    }

    public String getAppBranch() {
        return branchName;
    }

    public String getAppDate() {
        return date;
    }

    public String getAppVersion() {
        return version;
    }
}
