/*
 * Describes one sub-field behind the SubField interface: names and a description, a bit span given
 * by leastSigBit and mostSigBit, an untyped group value, lists of data definitions, numeric
 * ranges, uncontrollable enum values and dependencies, an ecuConnectorPin string and an id.
 * Jackson's ignoreUnknown setting lets JSON with extra properties bind to this class, and every
 * setter calls checkImmutable() before it assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.UncontrollableEnumValues;

import java.util.List;

/**
 * With ignoreUnknown = true, Jackson skips JSON properties that have no matching setter or field
 * on this class instead of throwing UnrecognizedPropertyException.
 */
@SuppressWarnings("squid:S1192")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubFieldImpl extends AbstractMdxObject implements SubField{

	private static final long serialVersionUID = 3140021784332334661L;

	private String name;

	private String shortname;

	private String description;

	/**
	 * Nothing here relates the two bit positions; a caller may set them in either order, and
	 * neither setter compares them.
	 */
	private long leastSigBit;

	private long mostSigBit;

	/**
	 * Typed as Object, so any value can be stored and readers must check its runtime type before
	 * casting; when Jackson fills it, a JSON value arrives as whatever generic type Jackson picks,
	 * such as a String, a Number or a Map.
	 */
	private Object group;

	private List<DataDefinition> dataDefinition;

	private List<NumericRanges> numericRanges;

	private List<UncontrollableEnumValues> uncontrollableEnumValues;

	private String ecuConnectorPin;

	private List<Dependency> depRef;

	private String id;

    @Override
    public String getName() {
		return name;
	}

	public void setName(String name) {checkImmutable();
		this.name = name;
	}

    @Override
    public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {checkImmutable();
		this.shortname = shortname;
	}

    @Override
    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {checkImmutable();
		this.description = description;
	}

    @Override
    public long getLeastSigBit() {
		return leastSigBit;
	}

	public void setLeastSigBit(long leastSigBit) {checkImmutable();
		this.leastSigBit = leastSigBit;
	}

    @Override
    public long getMostSigBit() {
		return mostSigBit;
	}

	public void setMostSigBit(long mostSigBit) {checkImmutable();
		this.mostSigBit = mostSigBit;
	}

    @Override
    public Object getGroup() {
		return group;
	}

	public void setGroup(Object group) {checkImmutable();
		this.group = group;
	}

    @Override
	public List<DataDefinition> getDataDefinition() {
		return dataDefinition;
	}

	/**
	 * Stores the list as passed, with no copy; passing null clears it.
	 */
	public void setDataDefinition(List<DataDefinition> dataDefinition) {checkImmutable();
		this.dataDefinition = dataDefinition;
	}

    @Override
	public List<NumericRanges> getNumericRanges() {
		return numericRanges;
	}

	public void setNumericRanges(List<NumericRanges> numericRanges) {checkImmutable();
		this.numericRanges = numericRanges;
	}

    @Override
	public List<UncontrollableEnumValues> getUncontrollableEnumValues() {
		return uncontrollableEnumValues;
	}

	public void setUncontrollableEnumValues(List<UncontrollableEnumValues> uncontrollableEnumValues) {checkImmutable();
		this.uncontrollableEnumValues = uncontrollableEnumValues;
	}

    @Override
    public String getEcuConnectorPin() {
		return ecuConnectorPin;
	}

	public void setEcuConnectorPin(String ecuConnectorPin) {checkImmutable();
		this.ecuConnectorPin = ecuConnectorPin;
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

}
