/*
 * Wraps a resolved MDX Did and adds a list of portions, the parts of other DIDs defined into this
 * one on the ECU. Every Did getter and setter goes straight to the wrapped object, so a setter
 * changes that object, not a copy held here. The list changes only through addPortions and
 * clearPortions, which DynamicallyDefineDataIdentifierImpl calls after a positive answer, and all
 * three portion methods lock this object so readers and the service can work from different
 * threads.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidAccessParameters;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dynamic DID of the ECU's MDX together with the portions defined into it on the ECU. The MDX
 * description answers every {@link Did} question.
 */
public class DynamicDidImpl implements DynamicDid {

    private final Did did;
    /**
     * Grows with each successful define; a second define appends to the existing portions instead
     * of replacing them.
     */
    private final List<DidPortion> portions = new ArrayList<>();

    public DynamicDidImpl(final Did did) {
        this.did = did;
    }

    @Override
    public synchronized List<DidPortion> getPortions() {
        // Returns a read-only snapshot, so later defines or clears do not show in a list already
        // handed out.
        return Collections.unmodifiableList(new ArrayList<>(portions));
    }

    /**
     * Package-private, so callers outside this package cannot change the portions.
     */
    synchronized void addPortions(final List<DidPortion> defined) {
        portions.addAll(defined);
    }

    synchronized void clearPortions() {
        portions.clear();
    }

    @Override
    public MdxResolver getMdxResolver() {
        return did.getMdxResolver();
    }

    @Override
    public String getName() {
        return did.getName();
    }

    @Override
    public void setName(final String name) {
        did.setName(name);
    }

    @Override
    public String getShortname() {
        return did.getShortname();
    }

    @Override
    public void setShortname(final String shortname) {
        did.setShortname(shortname);
    }

    @Override
    public int getNumber() {
        return did.getNumber();
    }

    @Override
    public void setNumber(final int number) {
        did.setNumber(number);
    }

    @Override
    public String getDescription() {
        return did.getDescription();
    }

    @Override
    public void setDescription(final String description) {
        did.setDescription(description);
    }

    @Override
    public long getByteSize() {
        return did.getByteSize();
    }

    @Override
    public void setByteSize(final long byteSize) {
        did.setByteSize(byteSize);
    }

    @Override
    public DidType getDidType() {
        return did.getDidType();
    }

    @Override
    public void setDidType(final DidType didType) {
        did.setDidType(didType);
    }

    @Override
    public DidAccessParameters getAccessParameters() {
        return did.getAccessParameters();
    }

    @Override
    public void setAccessParameters(final DidAccessParameters accessParameters) {
        did.setAccessParameters(accessParameters);
    }

    @Override
    public List<SubField> getSubFields() {
        return did.getSubFields();
    }

    @Override
    public List<SubField> getSubField() {
        return did.getSubField();
    }

    @Override
    public void setSubField(final List<SubField> subField) {
        did.setSubField(subField);
    }

    @Override
    public String getAudience() {
        return did.getAudience();
    }

    @Override
    public void setAudience(final String audience) {
        did.setAudience(audience);
    }

    @Override
    public List<Dependency> getDepRef() {
        return did.getDepRef();
    }

    @Override
    public void setDepRef(final List<Dependency> depRef) {
        did.setDepRef(depRef);
    }

    @Override
    public String getId() {
        return did.getId();
    }

    @Override
    public void setId(final String id) {
        did.setId(id);
    }
}
