package com.melbevan.otx.services.application.manifest.model;

import com.melbevan.otx.resource.data.ResourceMetadata;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The manifest of an application: its resources and data file mappings.
 */
public class ApplicationManifest {

    private final Set<ResourceMetadata> applicationResources = new LinkedHashSet<ResourceMetadata>();
    private final Map<String, String> nodeToMdxMappings = new HashMap<String, String>();
    private final MdxOdxMappings mdxOdxMappings = new MdxOdxMappings();
    private String nextOtxID;

    /**
     * @return the resources the application is made of
     */
    public Set<ResourceMetadata> getApplicationResources() {
        return applicationResources;
    }

    /**
     * @return each module node address with the uid of its MDX
     */
    public Map<String, String> getNodeToMdxMappings() {
        return nodeToMdxMappings;
    }

    public MdxOdxMappings getMdxOdxMappings() {
        return mdxOdxMappings;
    }

    /**
     * @return the id of the OTX application chained to run after this one, or null
     */
    public String getNextOtxID() {
        return nextOtxID;
    }

    public void setNextOtxID(String nextOtxID) {
        this.nextOtxID = nextOtxID;
    }
}
