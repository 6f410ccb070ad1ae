package com.melbevan.otx.services.unit.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.unit.UnitService;
import com.melbevan.otx.services.unit.UnitsAndGroups;

/**
 * Returns the unit groups and systems of units the user chooses from.
 */
public class GetAvailableUnitsAndGroups extends AbstractCommand<UnitService, UnitsAndGroups, RuntimeException> {

    @Override
    public UnitsAndGroups execute(UnitService receiver) {
        return receiver.getAvailableUnitsAndGroups();
    }
}
