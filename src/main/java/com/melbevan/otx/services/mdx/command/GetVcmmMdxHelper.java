/*
 * Command without state that asks the receiving MdxService for the measurement device's MDX helper
 * and passes on MdxServiceException.
 */
package com.melbevan.otx.services.mdx.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.mdx.MdxServiceException;

/**
 * Asks for the MDX of the measurement device.
 */
public class GetVcmmMdxHelper extends AbstractCommand<MdxService, MdxHelper, MdxServiceException> {

    @Override
    public MdxHelper execute(final MdxService receiver) throws MdxServiceException {
        return receiver.getVcmmMdxHelper();
    }
}
