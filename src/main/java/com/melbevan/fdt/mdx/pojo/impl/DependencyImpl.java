package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.DependencyValue;

import java.util.List;

/**
 * A named dependency holding a list of values. Setters call checkImmutable before writing, so a
 * throw leaves the old value.
 */
public class DependencyImpl extends AbstractMdxObject implements Dependency {

    private static final long serialVersionUID = 9056280539216181380L;

    private String name;
    private String description;
    /**
     * Null until set. The getter returns this list itself, so callers share it.
     */
    private List<DependencyValue> dependencyValue;
    private String id;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        checkImmutable();
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        checkImmutable();
        this.description = value;
    }

    public List<DependencyValue> getDependencyValue() {
        return dependencyValue;
    }

    /**
     * Kept by reference rather than copied. Changes made through the caller's list bypass
     * checkImmutable.
     */
    public void setDependencyValue(List<DependencyValue> dependencyValue) {
        checkImmutable();
        this.dependencyValue = dependencyValue;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        checkImmutable();
        this.id = value;
    }

}
