/*
 * Describes one service as a mutable bean behind the Service interface: a name, a short number and
 * a description, single objects for physical and functional addressing, subfunctions and negative
 * response codes, and lists for P4Max values, dependencies, security levels, sessions and each
 * service-specific parameter type. The service-specific lists link this object to per-service
 * parameter classes such as Service35SpecificParametersImpl. Every setter calls checkImmutable()
 * before it assigns, so no field changes once that inherited guard throws, and getters hand back
 * the stored references untouched.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.FunctionalAddressingSupported;
import com.melbevan.etis.runtime.mdx.NegativeResponseCodes;
import com.melbevan.etis.runtime.mdx.P4Max;
import com.melbevan.etis.runtime.mdx.PhysicalAddressingSupported;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Service14SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service19SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service22SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service23SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2fSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service34SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service35SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service3bSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service3dSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubfunctionsSupported;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class ServiceImpl extends AbstractMdxObject implements Service{

	/**
	 * If instances pass through Java serialization, this fixed value must match the one in the
	 * stream; changing it makes data written with the old value fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6002195469243023429L;

	private String name;

	/**
	 * A Java short, so it holds -32768 through 32767 and reads 0 when never set.
	 */
	private short number;

	private String description;

	/**
	 * Addressing support and subfunction support are single objects rather than lists, so setting
	 * one replaces the whole value; each is null until set.
	 */
	private PhysicalAddressingSupported physicalAddressingSupported;

	private FunctionalAddressingSupported functionalAddressingSupported;

	private SubfunctionsSupported subfunctionsSupported;

	/**
	 * A list, so a service may carry more than one P4Max entry; it is null, not empty, when never
	 * assigned.
	 */
	private List<P4Max> p4Max;

	/**
	 * Start of the per-service parameter lists, one field per parameter interface; any list never
	 * set stays null, so code reading it must check for null before iterating.
	 */
	private List<Service14SpecificParameters> service14SpecificParameters;

	private List<Service19SpecificParameters> service19SpecificParameters;

	private List<Service22SpecificParameters> service22SpecificParameters;

	private List<Service23SpecificParameters> service23SpecificParameters;

	/**
	 * The 3d list sits between the 23 and 2c lists here and in the accessors below; the order has
	 * no effect, since each field has its own getter and setter.
	 */
	private List<Service3dSpecificParameters> service3dSpecificParameters;

	private List<Service2cSpecificParameters> service2cSpecificParameters;

	private List<Service2aSpecificParameters> service2aSpecificParameters;

	private List<Service2fSpecificParameters> service2fSpecificParameters;

	private List<Service34SpecificParameters> service34SpecificParameters;

	private List<Service35SpecificParameters> service35SpecificParameters;

	private List<Service3bSpecificParameters> service3bSpecificParameters;

	/**
	 * One NegativeResponseCodes object, unlike the list-valued fields around it.
	 */
	private NegativeResponseCodes negativeResponseCodes;

	/**
	 * Dependencies, security levels and sessions are held as lists of the referenced objects
	 * themselves, not as id strings, so one Session instance can be shared with other objects such
	 * as the parameter classes.
	 */
	private List<Dependency> depRef;

	/**
	 * Identifier of this service; nothing here checks it for uniqueness or null.
	 */
	private String id;

	private List<SecurityLevel> securityRefs;

	private List<Session> sessionRefs;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {checkImmutable();
		this.name = name;
	}

	@Override
	public short getNumber() {
		return number;
	}

	/**
	 * Takes a short directly: setNumber((short) 200) stores 200, while casting the int 40000 gives
	 * -25536, because the cast keeps only the low 16 bits.
	 */
	public void setNumber(short number) {checkImmutable();
		this.number = number;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {checkImmutable();
		this.description = description;
	}

    @Override
	public PhysicalAddressingSupported getPhysicalAddressingSupported() {
		return physicalAddressingSupported;
	}

	public void setPhysicalAddressingSupported(PhysicalAddressingSupported physicalAddressingSupported) {checkImmutable();
		this.physicalAddressingSupported = physicalAddressingSupported;
	}

    @Override
	public FunctionalAddressingSupported getFunctionalAddressingSupported() {
		return functionalAddressingSupported;
	}

	public void setFunctionalAddressingSupported(FunctionalAddressingSupported functionalAddressingSupported) {checkImmutable();
		this.functionalAddressingSupported = functionalAddressingSupported;
	}

    @Override
	public SubfunctionsSupported getSubfunctionsSupported() {
		return subfunctionsSupported;
	}

	public void setSubfunctionsSupported(SubfunctionsSupported subfunctionsSupported) {checkImmutable();
		this.subfunctionsSupported = subfunctionsSupported;
	}

	@Override
	public List<P4Max> getP4Max() {
		return p4Max;
	}

	/**
	 * Keeps the list object passed in, not a copy, so items the caller adds later show up through
	 * getP4Max() without any setter being called.
	 */
	public void setP4Max(List<P4Max> p4Max) {checkImmutable();
		this.p4Max = p4Max;
	}

	@Override
	public List<Service14SpecificParameters> getService14SpecificParameters() {
		return service14SpecificParameters;
	}

	/**
	 * Every list setter follows this pattern: guard first, then replace the whole reference;
	 * passing null clears the field.
	 */
	public void setService14SpecificParameters(List<Service14SpecificParameters> service14SpecificParameters) {checkImmutable();
		this.service14SpecificParameters = service14SpecificParameters;
	}

	@Override
	public List<Service19SpecificParameters> getService19SpecificParameters() {
		return service19SpecificParameters;
	}

	public void setService19SpecificParameters(List<Service19SpecificParameters> service19SpecificParameters) {checkImmutable();
		this.service19SpecificParameters = service19SpecificParameters;
	}

	@Override
	public List<Service22SpecificParameters> getService22SpecificParameters() {
		return service22SpecificParameters;
	}

	public void setService22SpecificParameters(List<Service22SpecificParameters> service22SpecificParameters) {checkImmutable();
		this.service22SpecificParameters = service22SpecificParameters;
	}

	@Override
	public List<Service23SpecificParameters> getService23SpecificParameters() {
		return service23SpecificParameters;
	}

	public void setService23SpecificParameters(List<Service23SpecificParameters> service23SpecificParameters) {checkImmutable();
		this.service23SpecificParameters = service23SpecificParameters;
	}

	@Override
	public List<Service3dSpecificParameters> getService3dSpecificParameters() {
		return service3dSpecificParameters;
	}

	public void setService3dSpecificParameters(List<Service3dSpecificParameters> service3dSpecificParameters) {checkImmutable();
		this.service3dSpecificParameters = service3dSpecificParameters;
	}

	@Override
	public List<Service2cSpecificParameters> getService2cSpecificParameters() {
		return service2cSpecificParameters;
	}

	public void setService2cSpecificParameters(List<Service2cSpecificParameters> service2cSpecificParameters) {checkImmutable();
		this.service2cSpecificParameters = service2cSpecificParameters;
	}

	@Override
	public List<Service2aSpecificParameters> getService2aSpecificParameters() {
		return service2aSpecificParameters;
	}

	public void setService2aSpecificParameters(List<Service2aSpecificParameters> service2aSpecificParameters) {checkImmutable();
		this.service2aSpecificParameters = service2aSpecificParameters;
	}

	@Override
	public List<Service2fSpecificParameters> getService2fSpecificParameters() {
		return service2fSpecificParameters;
	}

	public void setService2fSpecificParameters(List<Service2fSpecificParameters> service2fSpecificParameters) {checkImmutable();
		this.service2fSpecificParameters = service2fSpecificParameters;
	}

	@Override
	public List<Service34SpecificParameters> getService34SpecificParameters() {
		return service34SpecificParameters;
	}

	public void setService34SpecificParameters(List<Service34SpecificParameters> service34SpecificParameters) {checkImmutable();
		this.service34SpecificParameters = service34SpecificParameters;
	}

	@Override
	public List<Service35SpecificParameters> getService35SpecificParameters() {
		return service35SpecificParameters;
	}

	public void setService35SpecificParameters(List<Service35SpecificParameters> service35SpecificParameters) {checkImmutable();
		this.service35SpecificParameters = service35SpecificParameters;
	}

	@Override
	public List<Service3bSpecificParameters> getService3bSpecificParameters() {
		return service3bSpecificParameters;
	}

	public void setService3bSpecificParameters(List<Service3bSpecificParameters> service3bSpecificParameters) {checkImmutable();
		this.service3bSpecificParameters = service3bSpecificParameters;
	}

    @Override
	public NegativeResponseCodes getNegativeResponseCodes() {
		return negativeResponseCodes;
	}

	/**
	 * Replacing this object does not touch the lists; each field is set on its own, and no setter
	 * checks one field against another.
	 */
	public void setNegativeResponseCodes(NegativeResponseCodes negativeResponseCodes) {checkImmutable();
		this.negativeResponseCodes = negativeResponseCodes;
	}

	@Override
	public List<Dependency> getDepRef() {
		return depRef;
	}

	public void setDepRef(List<Dependency> depRef) {checkImmutable();
		this.depRef = depRef;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {checkImmutable();
		this.id = id;
	}

	@Override
	public List<SecurityLevel> getSecurityRefs() {
		return securityRefs;
	}

	public void setSecurityRefs(List<SecurityLevel> securityRefs) {checkImmutable();
		this.securityRefs = securityRefs;
	}

	@Override
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}
