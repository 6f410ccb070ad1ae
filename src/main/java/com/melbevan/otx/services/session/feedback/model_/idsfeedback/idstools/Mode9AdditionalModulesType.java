package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode 9 data of the modules after the main one in the session feedback.
 */
public class Mode9AdditionalModulesType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Mode9ModuleDataType> mode9ModuleData = new ArrayList<>();

    public List<Mode9ModuleDataType> getMode9ModuleData() {
        return mode9ModuleData;
    }
}
