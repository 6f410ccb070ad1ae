package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.exception.ResourceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves keys to URIs and makes the data identified by the URIs available as strings or streams.
 */
public class ResourceHelper implements ResourceHelperIfc {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceHelper.class);
    private CommandInvoker commandInvoker;

    public ResourceHelper(final CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /**
     * Resolves a resource identified by a
     * <code>key</code> into a <code>URI</code>.
     *
     * @return The resolved resource as a <code>URI</code> or null if the
     * resource could not be resolved.
     * @throws ResourceException if there is a issue resolving the resource
     */
    @Override
    public synchronized URI getResource(ResourceKey key) throws ResourceException {
        URI uri;
        try {
            // The invoker's result is cast to URI and may be null, so callers of getResource must
            // handle null.
            uri = commandInvoker.invoke(new RequestResource(key));
            LOG.debug("Resolved key [{}] to URI location --> {}", key, uri);
            return uri;
        } catch (CommandInvokerException ex) {
            // Invoker failures become ResourceException, and the message names the key.
            throw new ResourceException("failed to retrieve resource " + key, ex);
        }
    }

    /**
     * Resolves a resource identified by a
     * <code>key</code> into a <code>InputStream</code>.
     *
     * @return The resolved resource as an <code>InputStream</code>
     * @throws ResourceException if there is a issue resolving or getting the resource
     */
    @Override
    public synchronized InputStream getResourceAsStream(ResourceKey key) throws ResourceException {

        // This call re-enters the same lock, which is allowed because Java monitors are reentrant.
        URI uri = getResource(key);
        // Unlike getResource, a null URI here becomes an exception.
        if (uri == null) {
            throw new ResourceException("no URI for" + key);
        }
        try {
            // The caller owns the returned stream and must close it.
            return uri.toURL().openStream();
        } catch (IOException ex) {
            throw new ResourceException("failed to open " + key + " at " + uri, ex);
        }
    }

    /**
     * Resolves a resource identified by a
     * <code>key</code> into a <code>String</code> of the resource.
     *
     * @return The resolved resource as an <code>String</code>
     * @throws ResourceException if there is a issue resolving or getting the resource
     */
    @Override
    public synchronized String getResourceAsString(ResourceKey key) throws ResourceException {

        URI uri = getResource(key);
        if (uri == null) {
            throw new ResourceException("no URI for" + key);
        }
        try {
            // Reads the whole resource into memory, decoding it with the platform default charset.
            return IOUtils.toString(uri);
        } catch (IOException ex) {
            throw new ResourceException("failed to open " + key + " at " + uri, ex);
        }
    }
}
