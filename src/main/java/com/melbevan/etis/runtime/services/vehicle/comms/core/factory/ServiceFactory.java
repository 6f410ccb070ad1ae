package com.melbevan.etis.runtime.services.vehicle.comms.core.factory;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;

/**
 * Provides the diagnostic services of one ECU, described by that ECU's MDX.
 */
public interface ServiceFactory {

    /**
     * @return the resolver of the ECU's MDX description
     */
    MdxResolver getMdxResolver();

    /**
     * @return the service of the given type, bound to this factory's ECU
     */
    <T extends ActiveService> T getService(Class<T> serviceClass) throws ServiceResolutionException;

    /**
     * @return the physical request address of the ECU
     */
    long getTargetAddress();
}
