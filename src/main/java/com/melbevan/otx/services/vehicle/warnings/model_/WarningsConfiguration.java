/*
 * Holds the disable-warning rules in one list.
 */
package com.melbevan.otx.services.vehicle.warnings.model_;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that switch warnings off.
 */
public class WarningsConfiguration {

    /**
     * The list starts empty and is never replaced, and the getter returns it itself.
     */
    private final List<DisableWarning> disableWarnings = new ArrayList<>();

    public List<DisableWarning> getDisableWarnings() {
        return disableWarnings;
    }
}
