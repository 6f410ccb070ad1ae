package com.melbevan.otx.services.mdx;

import com.melbevan.otx.services.application.model.Application;

/**
 * Finds the MDX description of the current vehicle's modules.
 */
public interface MdxService {

    /** @return the resource id of the MDX of the module at that node address */
    String getMdxReference(int nodeAddress, Application application) throws MdxServiceException;

    /** @return the MDX of the module at that node address */
    MdxHelper getMdxHelper(int nodeAddress, Application application) throws MdxServiceException;

    /** @return the MDX of the measurement device */
    MdxHelper getVcmmMdxHelper() throws MdxServiceException;
}
