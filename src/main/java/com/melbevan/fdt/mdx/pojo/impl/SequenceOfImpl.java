/*
 * Records a minimum and a maximum count, a list of SubField entries and an id for a sequence.
 * getSubField and getSubFields read the same field, so either name gives the identical list
 * reference that setSubField stored. Each setter calls the inherited checkImmutable() before it
 * writes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.SequenceOf;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

/**
 * Implementation of the POJO
 */
public class SequenceOfImpl extends AbstractMdxObject implements SequenceOf {
    
    private static final long serialVersionUID = 8563444761500802408L;
    /**
     * Both bounds default to 0 and are stored independently, so they may be set in either order,
     * and neither setter compares one against the other.
     */
    private long sequenceMin;
    private long sequenceMax;
    private List<SubField> subField;
    private String id;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#getSequenceMin()
     */
    public long getSequenceMin() {
        return sequenceMin;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#setSequenceMin(long)
     */
    public void setSequenceMin(long sequenceMin) {
        checkImmutable();
        this.sequenceMin = sequenceMin;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#getSequenceMax()
     */
    public long getSequenceMax() {
        return sequenceMax;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#setSequenceMax(long)
     */
    public void setSequenceMax(long sequenceMax) {
        checkImmutable();
        this.sequenceMax = sequenceMax;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#getSubField()
     */
    public List<SubField> getSubField() {
        return subField;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#getSubFields()
     */
    public List<SubField> getSubFields() {
        // Reads the same field as getSubField: after setSubField(list), both getters return list
        // itself.
        return subField;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#setSubField(java.util.List)
     */
    public void setSubField(List<SubField> subField) {
        checkImmutable();
        this.subField = subField;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#getId()
     */
    public String getId() {
        return id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SequenceOf#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
