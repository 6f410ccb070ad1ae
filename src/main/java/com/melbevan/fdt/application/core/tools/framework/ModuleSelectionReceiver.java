package com.melbevan.fdt.application.core.tools.framework;

import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool that is handed the modules, module groups and system groups chosen on its system select
 * screen.
 */
public interface ModuleSelectionReceiver {

    void setSelectedModules(List<Module> selectedModules);

    void setSelectedModuleGroups(List<Object> selectedModuleGroups);

    void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups);
}
