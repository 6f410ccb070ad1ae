/*
 * Ties a service's name, number and description to its physical and functional addressing support,
 * its subfunctions, its P4Max timings, its negative response codes and one list for each
 * service-specific parameter type. Every one of those parameter types carries its own id and
 * Session references, so a single service can hold several parameter sets, each tagged with the
 * sessions it lists. The service itself also keeps dependencies, an id, and SecurityLevel and
 * Session references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service, as read from an ECU's MDX description.
 */
public interface Service extends MdxObject {

    String getName();

    void setName(String name);

    /**
     * The number is a signed short, holding -32768 to 32767. Short.toUnsignedInt reads it as
     * unsigned 16-bit, turning -1 into 65535.
     */
    short getNumber();

    void setNumber(short number);

    String getDescription();

    void setDescription(String description);

    /**
     * PhysicalAddressingSupported carries a boolean value together with its own list of Session
     * references.
     */
    PhysicalAddressingSupported getPhysicalAddressingSupported();

    void setPhysicalAddressingSupported(PhysicalAddressingSupported physicalAddressingSupported);

    FunctionalAddressingSupported getFunctionalAddressingSupported();

    void setFunctionalAddressingSupported(FunctionalAddressingSupported functionalAddressingSupported);

    SubfunctionsSupported getSubfunctionsSupported();

    void setSubfunctionsSupported(SubfunctionsSupported subfunctionsSupported);

    /**
     * Each P4Max has its own long value, id and Session references, so the list can hold one
     * timing per group of sessions.
     */
    List<P4Max> getP4Max();

    void setP4Max(List<P4Max> p4Max);

    /**
     * Each service-specific list below holds entries that carry getId and getSessionRefs. A
     * service may fill several of these lists at once, and this interface puts no limit on that.
     */
    List<Service14SpecificParameters> getService14SpecificParameters();

    void setService14SpecificParameters(List<Service14SpecificParameters> service14SpecificParameters);

    List<Service19SpecificParameters> getService19SpecificParameters();

    void setService19SpecificParameters(List<Service19SpecificParameters> service19SpecificParameters);

    List<Service22SpecificParameters> getService22SpecificParameters();

    void setService22SpecificParameters(List<Service22SpecificParameters> service22SpecificParameters);

    List<Service23SpecificParameters> getService23SpecificParameters();

    void setService23SpecificParameters(List<Service23SpecificParameters> service23SpecificParameters);

    List<Service3dSpecificParameters> getService3dSpecificParameters();

    void setService3dSpecificParameters(List<Service3dSpecificParameters> service3dSpecificParameters);

    List<Service2cSpecificParameters> getService2cSpecificParameters();

    void setService2cSpecificParameters(List<Service2cSpecificParameters> service2cSpecificParameters);

    List<Service2aSpecificParameters> getService2aSpecificParameters();

    void setService2aSpecificParameters(List<Service2aSpecificParameters> service2aSpecificParameters);

    List<Service2fSpecificParameters> getService2fSpecificParameters();

    void setService2fSpecificParameters(List<Service2fSpecificParameters> service2fSpecificParameters);

    List<Service34SpecificParameters> getService34SpecificParameters();

    void setService34SpecificParameters(List<Service34SpecificParameters> service34SpecificParameters);

    List<Service35SpecificParameters> getService35SpecificParameters();

    void setService35SpecificParameters(List<Service35SpecificParameters> service35SpecificParameters);

    List<Service3bSpecificParameters> getService3bSpecificParameters();

    void setService3bSpecificParameters(List<Service3bSpecificParameters> service3bSpecificParameters);

    NegativeResponseCodes getNegativeResponseCodes();

    void setNegativeResponseCodes(NegativeResponseCodes negativeResponseCodes);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);

    /**
     * These lists hold the SecurityLevel and Session objects themselves rather than id strings.
     */
    List<SecurityLevel> getSecurityRefs();

    void setSecurityRefs(List<SecurityLevel> securityRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}
