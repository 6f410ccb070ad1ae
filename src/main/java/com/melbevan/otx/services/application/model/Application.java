package com.melbevan.otx.services.application.model;

import com.melbevan.etis.vehicle.diagnostics.model.OTXApplicationType;
import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;
import com.melbevan.otx.resource.data.ResourceType;
import java.io.Serializable;
import java.util.List;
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
    /** The reference of the module the application belongs to, which names it among the favourites. */
    private String moidref;
    /** The description of the operation the application performs. */
    private String descop;
    private OTXApplicationType applicationType;
    /** Whether the vehicle data the application needs has an issue, on the nodes named. */
    private boolean dataIssue;
    private List<String> issueNodes;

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

    public String getMoidref() {
        return moidref;
    }

    public void setMoidref(String moidref) {
        this.moidref = moidref;
    }

    public String getDescop() {
        return descop;
    }

    public void setDescop(String descop) {
        this.descop = descop;
    }

    public OTXApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(OTXApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    public boolean isDataIssue() {
        return dataIssue;
    }

    public void setDataIssue(boolean dataIssue) {
        this.dataIssue = dataIssue;
    }

    public List<String> getIssueNodes() {
        return issueNodes;
    }

    public void setIssueNodes(List<String> issueNodes) {
        this.issueNodes = issueNodes;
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
