package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DepRange;
import com.melbevan.etis.runtime.mdx.DepValue;
import com.melbevan.etis.runtime.mdx.DependencyValue;

import java.util.List;

public class DependencyValueImpl extends AbstractMdxObject implements DependencyValue {

    private static final long serialVersionUID = -3995625567660882477L;

    /**
     * Typed as Object, so any value is accepted and callers must check its type themselves.
     */
    private Object group;
    private List<DepValue> depValue;
    private List<DepRange> depRange;

    /**
     * Gets the value of the group property.
     *
     * @return possible object is {@link Object }
     */
    public Object getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     *
     * @param value allowed object is {@link Object }
     */
    public void setGroup(Object value) {
        checkImmutable();
        this.group = value;
    }

    public List<DepValue> getDepValue() {
        return depValue;
    }

    /**
     * The list is stored as given. Both depValue and depRange may be set, or neither.
     */
    public void setDepValue(List<DepValue> value) {
        checkImmutable();
        this.depValue = value;
    }

    public List<DepRange> getDepRange() {
        return depRange;
    }

    public void setDepRange(List<DepRange> value) {
        checkImmutable();
        this.depRange = value;
    }

}
