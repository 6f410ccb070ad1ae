package com.melbevan.etis.runtime.services.vehicle.comms.core.factory;

import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import javax.xml.xpath.XPathExpressionException;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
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
    Long getTargetAddress();

    /**
     * Sets a communication parameter (such as CP_StMin) of the link to the ECU.
     */
    void setComParameter(String name, long value);

    /**
     * Releases the services of the ECU.
     */
    void close() throws VciDeviceException;

    /**
     * @return the one object of the ECU's MDX that the XPath selects
     */
    default <T extends MdxObject> T resolveMdx(final Class<T> mdxClass, final String xpath)
            throws MdxResolutionException, XPathExpressionException {
        return getMdxResolver().resolveInstance(mdxClass, xpath);
    }

    /**
     * @return whether requests go to the ECU alone or to every ECU
     */
    AddressingScheme getAddressingScheme();

    /**
     * @return the session of the ECU's MDX with the given id
     */
    default Session getSession(final String sessionId) throws MdxResolutionException {
        return getMdxResolver().resolveInstance(Session.class, String.format("//MDX/PROTOCOL/APPLICATION_LAYER/SESSIONS_SUPPORTED/SESSION[@ID='%s']", sessionId));
    }

    /**
     * Opens the channel to the vehicle that the services send through, when it is not open yet.
     *
     * @return the channel
     */
    Channel getVciChannel() throws VciDeviceException, DiagnosticServerException;
}
