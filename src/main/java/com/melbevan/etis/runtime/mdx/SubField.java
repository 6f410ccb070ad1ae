/*
 * Declares the sub-field element's features as getter and setter pairs, extending both MdxObject
 * and the common model's SubField. AbstractMdxResolver.bind fills an instance through its
 * one-argument setters, reading setLeastSigBit from LEAST_SIG_BIT and each List feature from every
 * direct child element of its name.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SubField, as read from an ECU's MDX description.
 */
public interface SubField extends MdxObject, com.melbevan.fdrs.core.model.common.api.SubField {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    String getDescription();

    void setDescription(String description);

    long getLeastSigBit();

    void setLeastSigBit(long leastSigBit);

    long getMostSigBit();

    void setMostSigBit(long mostSigBit);

    /**
     * Declared as Object, so the resolver sets it to the trimmed text of GROUP rather than binding
     * an element.
     */
    Object getGroup();

    void setGroup(Object group);

    List<DataDefinition> getDataDefinition();

    void setDataDefinition(List<DataDefinition> dataDefinition);

    List<NumericRanges> getNumericRanges();

    void setNumericRanges(List<NumericRanges> numericRanges);

    List<UncontrollableEnumValues> getUncontrollableEnumValues();

    void setUncontrollableEnumValues(List<UncontrollableEnumValues> uncontrollableEnumValues);

    String getEcuConnectorPin();

    void setEcuConnectorPin(String ecuConnectorPin);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
