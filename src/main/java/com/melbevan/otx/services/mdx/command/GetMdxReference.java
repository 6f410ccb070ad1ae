/*
 * Command that holds a node address and an application and, when run against an MdxService,
 * returns that service's MDX resource id for the module, passing on MdxServiceException when none
 * is found.
 */
package com.melbevan.otx.services.mdx.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.mdx.MdxServiceException;

/**
 * Asks for the resource id of a module's MDX.
 */
public class GetMdxReference extends AbstractCommand<MdxService, String, MdxServiceException> {

    private final int nodeAddress;
    /**
     * May be null; DefaultMdxService then looks the module up only in the vehicle-wide manifest.
     */
    private final Application application;

    public GetMdxReference(final int nodeAddress, final Application application) {
        this.nodeAddress = nodeAddress;
        this.application = application;
    }

    @Override
    public String execute(final MdxService receiver) throws MdxServiceException {
        return receiver.getMdxReference(nodeAddress, application);
    }
}
