/*
 * Mutable bean that pairs one field service action's API response with its list of modules.
 */
package com.melbevan.otx.services.rest.client.fdsp.fsa.model;

import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.FsaApiResponse;
import java.util.List;

/**
 * A field service action of the current vehicle.
 */
public class FsaData {

    private FsaApiResponse fsaApiResponse;
    private List<Module> moduleList;

    public FsaApiResponse getFsaApiResponse() {
        return fsaApiResponse;
    }

    public void setFsaApiResponse(FsaApiResponse fsaApiResponse) {
        this.fsaApiResponse = fsaApiResponse;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object. The
     * list is null until the setter is called.
     */
    public List<Module> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }
}
