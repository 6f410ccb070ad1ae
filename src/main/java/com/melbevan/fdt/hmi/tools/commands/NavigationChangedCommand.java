/*
 * Command that carries one navigation target. Executing it passes that target to the receiver's
 * selectedNavigation. Two commands are equal exactly when they hold the same target, and hashing
 * and logging are also based on the target.
 */
package com.melbevan.fdt.hmi.tools.commands;

import com.melbevan.otx.command.AbstractCommand;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class NavigationChangedCommand extends AbstractCommand<NavigationChangedCommandReceiver, Void, RuntimeException> {

    private NavigationChangedCommandReceiver.NavigationId selectedNavigation;

    public NavigationChangedCommand(NavigationChangedCommandReceiver.NavigationId selectedNavigation) {
        this.selectedNavigation = selectedNavigation;
    }

    /**
     * @return Returns the selectedNavigation.
     */
    public NavigationChangedCommandReceiver.NavigationId getSelectedNavigation() {
        return this.selectedNavigation;
    }

    /**
     * @param selectedNavigation
     *            The selectedNavigation to set.
     */
    public void setSelectedNavigation(NavigationChangedCommandReceiver.NavigationId selectedNavigation) {
        this.selectedNavigation = selectedNavigation;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public int hashCode() {
        // Needs a non-null navigation, because a null target throws here.
        return getSelectedNavigation().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        final NavigationChangedCommand other = (NavigationChangedCommand) obj;
        // Enum constants are single instances, so reference comparison is enough. Two null targets
        // also compare equal.
        return getSelectedNavigation() == other.getSelectedNavigation();
    }

    @Override
    public String getLoggingDetails() {
        // String.valueOf keeps logging working for a null target and prints null.
        return String.valueOf(getSelectedNavigation());
    }

    @Override
    public Void execute(NavigationChangedCommandReceiver navigationChangedCommandReceiver) {
        // The target is read at execute time, so calling setSelectedNavigation before execution
        // changes what the receiver gets.
        navigationChangedCommandReceiver.selectedNavigation(this.selectedNavigation);
        return null;
    }
}
