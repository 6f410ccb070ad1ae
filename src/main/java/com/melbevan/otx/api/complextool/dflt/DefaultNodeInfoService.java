/*
 * Builds DeviceConnectionServiceFactory objects. Each one pairs the VCI's device connection with a
 * module's request address and the MDX resolver of that module. Every factory fetches the
 * connection anew through the command invoker. Resolvers are loaded once per module address and
 * kept in a shared concurrent cache, so repeated calls for one module parse its MDX only the first
 * time. The MDX source is either loadMdx, which asks the invoker for the module's MDX reference
 * and, when that is not a file, for the cached MDX resource, or a function the caller supplies.
 * Failures surface as ComplexToolException, or as FordEtisRuntimeException inside the deferred
 * factories of resolveNodeCommunicationInfos.
 */
package com.melbevan.otx.api.complextool.dflt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.factory.MdxObjectFactory;
import com.melbevan.etis.runtime.mdx.resolver.AbstractMdxResolver;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.DeviceConnectionServiceFactory;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.services.deviceconnection.command.GetDeviceConnection;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * Opens module services on the connection of the connected VCI. Each module's MDX is the file
 * its MDX reference names, in the resource cache (data/rnd/MDX) unless the reference is
 * a file itself; the OBD services use the MDX of the functional address.
 */
public class DefaultNodeInfoService implements NodeInfoService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultNodeInfoService.class);

    /**
     * Runs GetDeviceConnection for every factory, and GetMdxReference and RequestResource when the
     * default MDX source is used.
     */
    private final CommandInvoker invoker;
    private final Function<Integer, MdxResolver> mdxSource;
    /**
     * Resolvers by module address. When the source throws or returns null, computeIfAbsent stores
     * nothing, so the next request for that address tries again.
     */
    private final Map<Integer, MdxResolver> resolvers = new ConcurrentHashMap<>();

    public DefaultNodeInfoService(final CommandInvoker invoker) {
        this.invoker = invoker;
        // The default source reads the MDX through the invoker; see loadMdx.
        this.mdxSource = this::loadMdx;
    }

    /**
     * @param mdxSource gives the MDX of a module address
     */
    public DefaultNodeInfoService(final CommandInvoker invoker, final Function<Integer, MdxResolver> mdxSource) {
        // The function runs inside ConcurrentHashMap.computeIfAbsent, so it runs once per address
        // while it succeeds, and it must not update this same cache itself.
        this.invoker = invoker;
        this.mdxSource = mdxSource;
    }

    @Override
    public ServiceFactory getServiceFactory(final int nodeAddress, final AddressingScheme addressingScheme) throws ComplexToolException {
        // With functional addressing the request goes to FUNCTIONAL_ADDRESS while the MDX stays
        // the module's own. Otherwise both use nodeAddress: for example, 0x7E0 with physical
        // addressing gives request address 0x7E0 and the MDX of 0x7E0.
        return open(addressingScheme == AddressingScheme.FUNCTIONAL ? FUNCTIONAL_ADDRESS : nodeAddress, nodeAddress);
    }

    /** The VCI reaches every network of the DLC through the one connection. */
    @Override
    public ServiceFactory getServiceFactory(final int nodeAddress, final NetworkType networkType, final AddressingScheme addressingScheme)
            throws ComplexToolException {
        // networkType is only logged; every network is served through the same connection and
        // addressing.
        LOG.debug("Services of 0x{} on network {}", Integer.toHexString(nodeAddress), networkType);
        return getServiceFactory(nodeAddress, addressingScheme);
    }

    @Override
    public ServiceFactory getODBServiceFactory(final AddressingScheme addressingScheme) throws ComplexToolException {
        // The addressing scheme is not consulted here: request address and MDX both come from
        // FUNCTIONAL_ADDRESS.
        return open(FUNCTIONAL_ADDRESS, FUNCTIONAL_ADDRESS);
    }

    @Override
    public ServiceFactory getODBServiceFactoryNetwork(final Integer nodeAddress) throws ComplexToolException {
        // Requests go to the given address, but decoding uses the functional address's MDX, so no
        // per-module MDX is loaded.
        return new DeviceConnectionServiceFactory(connection(), nodeAddress, nodeAddress, resolver(FUNCTIONAL_ADDRESS));
    }

    @Override
    public List<NodeCommunicationInfo> resolveNodeCommunicationInfos(final List<Signal> signals, final List<Packet> packets)
            throws ComplexToolException {
        // LinkedHashSet drops repeated addresses and keeps first-seen order: signals at 0x7E0 and
        // 0x726 plus a packet at 0x7E0 give [0x7E0, 0x726].
        final Set<Integer> nodes = new LinkedHashSet<>();
        // A null list counts as empty.
        if (signals != null) {
            for (Signal signal : signals) {
                nodes.add(signal.getNodeAddress());
            }
        }
        if (packets != null) {
            for (Packet packet : packets) {
                nodes.add(packet.getNodeAddress());
            }
        }
        return resolveNodeCommunicationInfos(nodes);
    }

    @Override
    public List<NodeCommunicationInfo> resolveNodeCommunicationInfos(final Collection<Integer> nodeAddresses) throws ComplexToolException {
        final List<NodeCommunicationInfo> infos = new ArrayList<>();
        for (final Integer node : nodeAddresses) {
            // The MDX is resolved eagerly, so one module without an MDX fails the whole call
            // before any info is returned.
            final MdxResolver mdx = resolver(node);
            infos.add(new NodeCommunicationInfo() {
                @Override
                public long getNodeAddress() {
                    return node;
                }

                @Override
                public ServiceFactory createServiceFactory(final DeviceConnectionProvider provider) throws FordEtisRuntimeException {
                    try {
                        // The connection is fetched only when this factory is built, not when the
                        // info is resolved.
                        return new DeviceConnectionServiceFactory(connection(), node, node, mdx);
                    } catch (ComplexToolException e) {
                        // This method may only throw FordEtisRuntimeException, so a missing
                        // connection is wrapped as its cause.
                        throw new FordEtisRuntimeException(e);
                    }
                }
            });
        }
        return infos;
    }

    private ServiceFactory open(final int requestAddress, final int nodeAddress) throws ComplexToolException {
        return new DeviceConnectionServiceFactory(connection(), requestAddress, nodeAddress, resolver(nodeAddress));
    }

    private DeviceConnection connection() throws ComplexToolException {
        try {
            // A fresh lookup on every call, with nothing cached here. Any failure, including no
            // receiver being registered, becomes a ComplexToolException.
            return invoker.invoke(new GetDeviceConnection(DeviceConnection.class, false));
        } catch (Exception e) {
            throw new ComplexToolException("No VCI connection", e);
        }
    }

    private MdxResolver resolver(final int nodeAddress) throws ComplexToolException {
        try {
            // The int is boxed as the key. A RuntimeException from the source, such as loadMdx's
            // IllegalStateException, leaves no entry and is rethrown as a checked exception.
            return resolvers.computeIfAbsent(nodeAddress, mdxSource);
        } catch (RuntimeException e) {
            throw new ComplexToolException("No MDX of module 0x" + Integer.toHexString(nodeAddress), e);
        }
    }

    private MdxResolver loadMdx(final int nodeAddress) {
        try {
            // A null reference makes new File throw NullPointerException, which lands in the
            // second catch.
            final String reference = invoker.invoke(new GetMdxReference(nodeAddress, null));
            File file = new File(reference);
            // The reference is first taken as a path. Only when no regular file exists there is it
            // used as the key of an MDX resource, whose path the invoker returns.
            if (!file.isFile()) {
                file = new File(invoker.invoke(new RequestResource(new ResourceKey(ResourceType.MDX, reference))));
            }
            return xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException("The MDX of module 0x" + Integer.toHexString(nodeAddress) + " cannot be read", e);
        } catch (Exception e) {
            throw new IllegalStateException("No MDX reference of module 0x" + Integer.toHexString(nodeAddress), e);
        }
    }

    /**
     * @return a resolver of MDX objects out of the document
     */
    public static MdxResolver xmlResolver(final Document document) {
        // Each MDX object the resolver builds is a proxy created for the requested class, and the
        // parsed document is held for the resolver's whole life.
        return new AbstractMdxResolver(new MdxObjectFactory() {
            @Override
            public <T extends MdxObject> T createInstance(final Class<T> mdxClass) {
                return ProxyMdxObject.createProxy(mdxClass);
            }
        }) {
            @Override
            protected Document getDocument() {
                return document;
            }
        };
    }
}
