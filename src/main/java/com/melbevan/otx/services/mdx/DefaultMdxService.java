package com.melbevan.otx.services.mdx;

import com.melbevan.otx.api.complextool.command.GetVcmmSignals;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link MdxService}. A module's MDX reference is the MDX uid that the manifest of
 * the application maps the module's node (its decimal address) to; without an application, or
 * when that manifest maps no such node, the one the manifest of the application covering every
 * module of the vehicle maps it to (as the resource report reads it). The MDX itself is the MDX
 * resource of that uid, delivered through the resource service's cache.
 */
public class DefaultMdxService implements MdxService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultMdxService.class);

    /** The application whose manifest maps every module of the vehicle to its MDX. */
    private static final Application VEHICLE_MODULES = new ApplicationBuilder("G1906396").buildVehicleIDApplication();

    private final CommandInvoker invoker;

    public DefaultMdxService(final CommandInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public String getMdxReference(final int nodeAddress, final Application application) throws MdxServiceException {
        String uid = application == null ? null : mappedMdx(nodeAddress, application);
        if (uid == null) {
            uid = mappedMdx(nodeAddress, VEHICLE_MODULES);
        }
        if (uid == null) {
            throw new MdxServiceException("No MDX of module 0x" + Integer.toHexString(nodeAddress));
        }
        return uid;
    }

    @Override
    public MdxHelper getMdxHelper(final int nodeAddress, final Application application) throws MdxServiceException {
        final String uid = getMdxReference(nodeAddress, application);
        try {
            final URI mdx = invoker.invoke(new RequestResource(new ResourceKey(ResourceType.MDX, uid)));
            return new MdxHelper(uid, DefaultNodeInfoService.xmlResolver(
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mdx.toString())));
        } catch (Exception e) {
            throw new MdxServiceException("The MDX " + uid + " of module 0x" + Integer.toHexString(nodeAddress)
                    + " cannot be read", e);
        }
    }

    /** The MDX of the measurement device, mapped to its node as a module's. */
    @Override
    public MdxHelper getVcmmMdxHelper() throws MdxServiceException {
        return getMdxHelper(GetVcmmSignals.VCMM_NODE_ADDRESS, null);
    }

    /** @return the MDX uid the application's manifest maps the node to; null when none or no manifest */
    private String mappedMdx(final int nodeAddress, final Application application) {
        try {
            return invoker.invoke(new GetApplicationManifest(application, true)).getNodeToMdxMappings()
                    .get(String.valueOf(nodeAddress));
        } catch (Exception e) {
            LOG.debug("No manifest of {} mapping module 0x{}", application.getProcUid(), Integer.toHexString(nodeAddress), e);
            return null;
        }
    }
}
