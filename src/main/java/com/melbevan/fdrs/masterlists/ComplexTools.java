package com.melbevan.fdrs.masterlists;

import java.util.ArrayList;
import java.util.List;

/**
 * The complex tools a signal of the master lists is used by.
 */
public class ComplexTools {

    private List<ComplexTool> complexTools = new ArrayList<>();

    public List<ComplexTool> getComplexTools() {
        return complexTools;
    }

    public void setComplexTools(List<ComplexTool> complexTools) {
        this.complexTools = complexTools;
    }
}
