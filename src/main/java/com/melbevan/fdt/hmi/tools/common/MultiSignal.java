package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * MultiSignal<p>
 * Groups an MDL item with the commands and signals associated with it, keyed by signal id.
 *
 */
public class MultiSignal implements Comparable<MultiSignal> {
    
    // the item the commands and signals are associated with
    private MDLItem mdlItem;
    
    // commands and signals keyed by signalId; a later item with the same signalId replaces an earlier one
    private Map<String, MDLItem> commandAndSignalsMap = new HashMap<>();
    
    /**
     * @return the mdlItem
     */
    public MDLItem getMDLItem() {
        return mdlItem;
    }
    
    /**
     * @param mdlItem the mdlItem to set
     */
    public void setMDLItem(MDLItem mdlItem) {
        this.mdlItem = mdlItem;
    }
    
    /**
     * Construct a new multi-signal for the given item.
     */
    public MultiSignal(MDLItem mdlItem) {
        this.mdlItem = mdlItem;
    }
    
    /**
     * Returns the command or signal stored under this signal id, or null when none has that id.
     */
    public MDLItem getMDLItem(String id) {
        return commandAndSignalsMap.get(id);
    }
    
    public Set<MDLItem> getCommandsAndSignals() {
    	// The values are copied into a new set, so later additions do not show in the returned
    	// view. Items that are equal by MDLItem.equals collapse into one entry.
    	Set<MDLItem> all = new HashSet<MDLItem>(commandAndSignalsMap.values());
    	return Collections.unmodifiableSet(all);
    }
    
    /**
     * Add signals to the module.
     * @param signals The set of signals to add to the module. Ignores null arguments.
     */
    public void addSignals(Set<Signal> signals) {
        addMDLItems(signals);
    }
    
    /**
     * Add commands for the module.
     * @param commands the set of commands to add; null arguments are ignored.
     */
    public void addCommands(Set<Command> commands) {
        addMDLItems(commands);
    }
    
    public void addMDLItems(Set<? extends MDLItem> mdlItems) {
        if (mdlItems != null) {
            for (MDLItem mdlItem : mdlItems) {
                // A later item with the same signal id replaces the earlier one. Every element of
                // the set must be non-null.
                commandAndSignalsMap.put(mdlItem.getSignalId(), mdlItem);
            }
        }
    }
        
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj.getClass() != getClass()) {
            return false;
        }
        MultiSignal rhs = (MultiSignal) obj;
        // Only the main item decides equality and the hash. Two instances holding different
        // commands and signals still count as equal.
        return new EqualsBuilder()
            .append(this.getMDLItem(), rhs.getMDLItem())
            .isEquals();
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.getMDLItem())
            .toHashCode();
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        String shortString = toShortString();
        return "MultiSignal{" +
                shortString +
                ", signals =" + commandAndSignalsMap +
                '}';
    }

    public String toShortString() {
        // Needs mdlItem to be non-null, although the constructor and the setter both accept null.
        return mdlItem.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public int compareTo(MultiSignal that) {
        // This returns 0 whenever equals does, which keeps ordering consistent with equals.
        // CompareToBuilder sorts a null item first and needs MDLItem to be Comparable.
        if (this.equals(that)) {
            return 0;
        }
        return new CompareToBuilder()
        .append(this.mdlItem, that.mdlItem)
        .toComparison();
    }
    
}
