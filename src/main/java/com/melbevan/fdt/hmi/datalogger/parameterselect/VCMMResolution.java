package com.melbevan.fdt.hmi.datalogger.parameterselect;

/**
 * Enum representing VCMM resolutions
 * 
 */
public enum VCMMResolution
{
    /**
     * Each resolution is kept as a string, so lookups compare text and not numeric value.
     */
    LOW("1000"), MEDIUM("10000"), HIGH("100000"), EXTREME("4000000");
	
	// Instance variable
	private final String resolution;

	/**
	 * Constructor
	 */
    private VCMMResolution(String resolution)
    {
    	this.resolution = resolution;
    }
    
    /**
     * Get the real value of enum as string representation
     * @return The real resolution value
     */
    public String getResolution()
    {
    	return resolution;
    }

    /**
     * Get the enum for the given resolution value
     * @return the matching enum, or {@code null} if none matches
     */
    public static VCMMResolution name(final String resolution)
    {
		for (VCMMResolution vcmmResolution : values()) {
			if (vcmmResolution.getResolution().equals(resolution)) return vcmmResolution;
		}
		
		return null;
    }
}
