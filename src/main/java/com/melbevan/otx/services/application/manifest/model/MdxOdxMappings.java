package com.melbevan.otx.services.application.manifest.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The MDX to ODX file mappings of a manifest.
 */
public class MdxOdxMappings {

    private final Map<String, String> mdxOdxMappings = new HashMap<String, String>();

    /**
     * @return each MDX uid with the uid of the ODX it was made from
     */
    public Map<String, String> getAllMdxOdxMappings() {
        return mdxOdxMappings;
    }
}
