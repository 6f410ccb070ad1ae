package com.melbevan.fdt.hmi.datalogger;

/**
 * VO class for holding signal information.
 */
public class SelectedSignalData {

	/** acronym string. */
	private String acronym;

	/** gNumber string. */
	private String gNumber;

	/** module acronym string. */
	private String moduleAcronym;
	
    /** isSelected flag for checked/unCheck. */
    private boolean isSelected = false;
    

    /** isTableSelected flag to check for checked/unCheck in table. */
    private boolean isTableSelected = false;

    /**
     * Get the acronym.
     * @return String acronym string.
     */
    public final String getAcronym() {
        // Null until setAcronym is called; there is no default.
        return acronym;
    }

    /**
     * Set the acronym. 
     * @param acronym Signal acronym .
     */
    public final void setAcronym(final String acronym) {
        this.acronym = acronym;
    }
    /**
     * Get the gNumber.
     * @return String gNumber string.
     */
    public final String getgNumber() {
        // The accessors keep the field's lowercase g directly after get/set.
        return gNumber;
    }

    /**
     * Set the gNumber. 
     * @param gNumber gNumber string.
     */
    public final void setgNumber(final String gNumber) {
        this.gNumber = gNumber;
    }

    /**
     * Get the module acronym.
     * @return String module acronym string.
     */
    public final String getModuleAcronym() {
        return moduleAcronym;
    }

    /**
     * Set the module acronym. 
     * @param moduleAcronym module acronym string.
     */
    public final void setmoduleAcronym(final String moduleAcronym) {
        // Callers use this exact name, with its lowercase m.
        this.moduleAcronym = moduleAcronym;
    }
    
    /**
     * Get isSelected flag for checked/unCheck .
     * @return boolean isSelected.
     */
    public final boolean isSelected() {
        return isSelected;
    }
    /**
     * Set isSelected flag for checked/unCheck.
     * @param isSelected isSelected.
     */
    public final void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }
    
	/**
	 * Independent of isSelected: setting one never changes the other. Both start false.
	 */
	public final boolean isTableSelected() {
		return isTableSelected;
	}

	public final void setTableSelected(boolean isTableSelected) {
		this.isTableSelected = isTableSelected;
	}  
}
