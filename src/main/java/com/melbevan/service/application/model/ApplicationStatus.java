/*
 * Holds one application's status as a mutable, serializable record. Only the comment is fixed by
 * the constructor; every other field starts null and is filled in through its setter. Two statuses
 * are equal when all ten fields match, but the hash uses only four of them.
 */
package com.melbevan.service.application.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * The status of an application, as reported to the application status service.
 */
public class ApplicationStatus implements Serializable {

    /**
     * Deserialization rejects a stream whose recorded version differs from this value, so change
     * it only when the serialized form must stop being compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Has no setter, so the comment given to the constructor stays for the object's life.
     */
    private String comment;
    private String appId;
    private String packageId;
    private String userName;
    private String vin;
    private Date date;
    private ApplicationState state;
    private ApplicationStateSubtype stateSubtype;
    private Severity errorSeverity;
    private String errorInfo;

    /**
     * @param comment the user's comment on the status, or null
     */
    public ApplicationStatus(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ApplicationState getState() {
        return state;
    }

    public void setState(ApplicationState state) {
        this.state = state;
    }

    public ApplicationStateSubtype getStateSubtype() {
        return stateSubtype;
    }

    public void setStateSubtype(ApplicationStateSubtype stateSubtype) {
        this.stateSubtype = stateSubtype;
    }

    public Severity getErrorSeverity() {
        return errorSeverity;
    }

    public void setErrorSeverity(Severity errorSeverity) {
        this.errorSeverity = errorSeverity;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, and it lets subclass instances through.
        if (!(obj instanceof ApplicationStatus)) {
            return false;
        }
        ApplicationStatus other = (ApplicationStatus) obj;
        // Objects.equals treats two nulls as equal, so unset fields match each other. Enum fields
        // need only identity comparison.
        return Objects.equals(comment, other.comment) && Objects.equals(appId, other.appId)
                && Objects.equals(packageId, other.packageId) && Objects.equals(userName, other.userName)
                && Objects.equals(vin, other.vin) && Objects.equals(date, other.date) && state == other.state
                && stateSubtype == other.stateSubtype && errorSeverity == other.errorSeverity
                && Objects.equals(errorInfo, other.errorInfo);
    }

    @Override
    public int hashCode() {
        // Hashes appId, state, stateSubtype and errorSeverity, all of which equals also compares,
        // so equal statuses hash alike. Changing any of these four while the object sits in a hash
        // set or map makes it unfindable there.
        return Objects.hash(appId, state, stateSubtype, errorSeverity);
    }
}
