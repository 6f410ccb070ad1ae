/*
 * Declares how a ResourceKey is resolved to a URI, or to its content as a stream or String;
 * ResourceHelper implements this through a CommandInvoker.
 */
package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.exception.ResourceException;

import java.io.InputStream;
import java.net.URI;

public interface ResourceHelperIfc {
    URI getResource(ResourceKey key) throws ResourceException;

    InputStream getResourceAsStream(ResourceKey key) throws ResourceException;

    String getResourceAsString(ResourceKey key) throws ResourceException;
}
