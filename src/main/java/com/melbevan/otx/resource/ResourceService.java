package com.melbevan.otx.resource;

import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.exception.ResourceException;
import java.net.URI;

/**
 * Resource service: the receiver of the resource commands.
 */
public interface ResourceService {

    /**
     * @return where the resource can be read from
     */
    URI requestResource(ResourceKey key) throws ResourceException;
}
