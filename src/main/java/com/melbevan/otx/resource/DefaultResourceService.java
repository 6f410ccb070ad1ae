package com.melbevan.otx.resource;

import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.rest.client.RestClient;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link ResourceService}: keeps the resources in a cache below the installation directory and downloads a missing one from the dealer back end (FORD_FDSP_LOCATION).
 */
public class DefaultResourceService implements ResourceService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultResourceService.class);

    private final RestClient backEnd = new RestClient(SystemProperties.getProperty(SystemPropertyType.FORD_FDSP_LOCATION));

    /**
     * The resource's file in the cache, data/rnd/TYPE/uid.extension below the installation directory; a
     * resource not yet cached is downloaded from the dealer back end first.
     */
    @Override
    public URI requestResource(ResourceKey key) throws ResourceException {
        File file = new File(new File(new File(new File(SystemProperties.getProperty(
                SystemPropertyType.INSTALLATION_DIRECTORY, ".")), "data"), "rnd"), key.getType().name());
        file = new File(file, key.getUid() + extension(key.getType()));
        if (!file.isFile()) {
            try {
                byte[] content = backEnd.get("/resources/" + key.getType() + "/" + URLEncoder.encode(key.getUid(), "UTF-8"));
                FileUtils.writeByteArrayToFile(file, content);
                LOG.info("Downloaded resource {}", key);
            } catch (IOException e) {
                throw new ResourceException("Resource not available: " + key, e);
            }
        }
        return file.toURI();
    }

    /** The file extension of a cached resource of that type, as the resource cache's readers name it. */
    private static String extension(ResourceType type) {
        switch (type) {
            case MDX:
                return ".mdx";
            case ODX:
                return ".odx";
            case MASTER_MODULE_LIST:
                return ".mml";
            case MASTER_DID_LIST2:
                return ".mdl2";
            default:
                return "";
        }
    }
}
