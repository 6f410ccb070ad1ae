/*
 * Builds manifests from JSON read either from a given URL or, by id, from the back end, and keeps
 * per-application results for cached lookups. The per-application lookup delegates with its
 * procedure uid as the id and stores the result. Absent JSON sections leave the matching parts of
 * the manifest empty or null.
 */
package com.melbevan.otx.services.application.manifest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceMetadata;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's {@link ApplicationManifestService}: reads each manifest from the dealer back end
 * (FORD_FDSP_LOCATION) at "/manifests/ID", or from the location given, and keeps the manifests of
 * applications for the cached requests. A manifest is JSON: "resources" [{type, uid, version}],
 * "nodeToMdx" {node: MDX uid}, "mdxOdx" {MDX uid: ODX uid} and "nextOtxID".
 */
public class DefaultApplicationManifestService implements ApplicationManifestService {

    /**
     * Handed to the back-end client as the type to read the response into, which is a Jackson
     * tree.
     */
    private static final TypeReference<JsonNode> JSON = new TypeReference<JsonNode>() {
    };

    private final BackendClient backEnd = new BackendClient();

    /**
     * Keyed by procedure uid; if two lookups for one application both miss, each one fetches and
     * the later put wins.
     */
    private final Map<String, ApplicationManifest> manifests = new ConcurrentHashMap<>();

    @Override
    public ApplicationManifest getApplicationManifest(Application application, boolean cached)
            throws ApplicationManifestServiceException {
        // With cached false the map is bypassed, and the fresh manifest overwrites the stored one.
        ApplicationManifest manifest = cached ? manifests.get(application.getProcUid()) : null;
        if (manifest == null) {
            // The procedure uid serves as the id, so for example uid "P1" is read from
            // "/manifests/P1".
            manifest = getApplicationManifest(null, 0, application.getProcUid(), null, null);
            manifests.put(application.getProcUid(), manifest);
        }
        return manifest;
    }

    @Override
    public ApplicationManifest getApplicationManifest(String vin, int modelYear, String ssdi, String obdReason,
            URI location) throws ApplicationManifestServiceException {
        JsonNode json;
        try {
            // A location takes precedence over the back end. toURL throws IllegalArgumentException
            // for a relative URI, and that is wrapped like the I/O and client failures.
            json = location != null ? new ObjectMapper().readTree(location.toURL()) : backEnd.get("/manifests/" + ssdi, JSON);
        } catch (ClientException | IOException | IllegalArgumentException e) {
            throw new ApplicationManifestServiceException("No manifest of " + ssdi, e);
        }
        ApplicationManifest manifest = new ApplicationManifest();
        try {
            // A missing "resources" section gives nothing to iterate, so the manifest ends up with
            // no resources.
            for (JsonNode resource : json.path("resources")) {
                // The type must exactly name a ResourceType constant, or valueOf throws and the
                // whole manifest fails; a missing version becomes null.
                manifest.getApplicationResources().add(new ResourceMetadata(new ResourceKey(
                        ResourceType.valueOf(resource.path("type").asText()), resource.path("uid").asText()),
                        resource.path("version").asText(null)));
            }
        } catch (IllegalArgumentException e) {
            throw new ApplicationManifestServiceException("Unknown resource type in manifest of " + ssdi, e);
        }
        // A missing section yields no fields, and each value is taken as text, so a number 7 is
        // stored as "7".
        json.path("nodeToMdx").fields().forEachRemaining(e -> manifest.getNodeToMdxMappings().put(e.getKey(), e.getValue().asText()));
        json.path("mdxOdx").fields().forEachRemaining(
                e -> manifest.getMdxOdxMappings().getAllMdxOdxMappings().put(e.getKey(), e.getValue().asText()));
        // Null when the key is absent.
        manifest.setNextOtxID(json.path("nextOtxID").asText(null));
        return manifest;
    }
}
