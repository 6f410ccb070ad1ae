package com.melbevan.fdt.hmi.complextools.reset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * One reset a module offers: its translated name, the routine's reset number, the module's node
 * address and the precondition text shown with it (empty when there is none). Resets are equal when
 * their module and reset number are; the web page sends them back as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetItem {

    private String name;
    private int resetNumber;
    private int nodeAddress;
    private String precondition = "";
    private String errorMessage;

    public ResetItem() {
    }

    public ResetItem(String name, int resetNumber, int nodeAddress) {
        this.name = name;
        this.resetNumber = resetNumber;
        this.nodeAddress = nodeAddress;
    }

    public ResetItem(String name, int resetNumber, int nodeAddress, String precondition) {
        this(name, resetNumber, nodeAddress);
        this.precondition = precondition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResetNumber() {
        return resetNumber;
    }

    public void setResetNumber(int resetNumber) {
        this.resetNumber = resetNumber;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(int nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public String getPrecondition() {
        return precondition;
    }

    public void setPrecondition(String precondition) {
        this.precondition = precondition;
    }

    /** The negative response texts of the failed runs, null while none failed. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResetItem)) {
            return false;
        }
        ResetItem other = (ResetItem) obj;
        return nodeAddress == other.nodeAddress && resetNumber == other.resetNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeAddress, resetNumber);
    }
}
