/*
 * Pairs two SystemData records, this PC's own data and the program's requirements, so a caller can
 * compare them field by field; both stay null until set.
 */
package com.melbevan.otx.services.system;

/**
 * The program's PC requirements beside this PC's own data.
 */
public class SystemRequirements {

    private SystemData current;
    private SystemData requirements;

    public SystemData getCurrent() {
        return current;
    }

    public void setCurrent(SystemData current) {
        this.current = current;
    }

    public SystemData getRequirements() {
        return requirements;
    }

    public void setRequirements(SystemData requirements) {
        this.requirements = requirements;
    }
}
