package com.melbevan.otx.services.application.model;

import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;
import com.melbevan.otx.resource.data.ResourceType;
import java.io.Serializable;
import java.util.Objects;

/**
 * An application the program can run: an OTX application, a complex tool, the vehicle identification. Running applications are told apart by their procedure uid.
 */
public class Application implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String procUid;
    private final String uid;
    private final String resourceUid;
    private String title;
    private ResourceType resourceType;
    private OTXFunctionType functionType;
    private boolean offline;

    protected Application(ApplicationBuilder builder, ResourceType resourceType) {
        this.procUid = builder.getProcUid();
        this.uid = builder.getUid();
        this.resourceUid = builder.getResourceUid();
        this.title = builder.getTitle();
        this.functionType = builder.getFunctionType();
        this.offline = builder.isOffline();
        this.resourceType = resourceType;
    }

    /**
     * @return the uid of the application's procedure, which identifies a running application
     */
    public String getProcUid() {
        return procUid;
    }

    public String getUid() {
        return uid;
    }

    public String getResourceUid() {
        return resourceUid;
    }

    public String getTitle() {
        return title;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public OTXFunctionType getFunctionType() {
        return functionType;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * @return true for an application that runs OTX sequences
     */
    public boolean isOtx() {
        return resourceType == ResourceType.OTX_APP;
    }

    /**
     * @return true for a complex tool application
     */
    public boolean isComplexTool() {
        return resourceType == ResourceType.COMPLEX_TOOL;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Application && Objects.equals(procUid, ((Application) obj).procUid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(procUid);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + procUid + ", " + title + "]";
    }
}
