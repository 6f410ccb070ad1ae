package com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerAction;

/**
 * Ready-made trigger actions.
 */
public final class Actions {

    private Actions() {
    }

    /**
     * @return an action that arms {@code trigger} when the trigger it is added to fires
     */
    public static TriggerAction armTrigger(final Trigger trigger) {
        return (session, fired, cause) -> trigger.setArmed(true);
    }

    /**
     * @return an action that disarms {@code trigger} when the trigger it is added to fires
     */
    public static TriggerAction disarmTrigger(final Trigger trigger) {
        return (session, fired, cause) -> trigger.setArmed(false);
    }
}
