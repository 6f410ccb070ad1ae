/*
 * Command that asks the resource service for the resource with its key and returns the URI
 * answered; a ResourceException from the service passes through as the command's declared failure
 * type.
 */
package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceService;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.exception.ResourceException;
import java.net.URI;

/**
 * Requests a resource.
 */
public class RequestResource extends AbstractCommand<ResourceService, URI, ResourceException> {

    private final ResourceKey key;

    public RequestResource(ResourceKey key) {
        this.key = key;
    }

    @Override
    public URI execute(ResourceService receiver) throws ResourceException {
        return receiver.requestResource(key);
    }
}
