package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

/**
 * This class gives the capability to the user to sort the Live Display Configuration table rows.
 * 
 */
class LiveDisplayConfigurationComaparator implements Comparator<LiveDisplayConfiguration>, Serializable
{
   
	/**
	 * Fixed version id because the comparator is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Over-ridden method to sort Live Display Configurations based on time in ascending order
     * 
     * @param config1 first Live Display configuration to be compared
     * @param config2 second Live Display Configuration to be compared     
     */
    @Override
    public int compare(LiveDisplayConfiguration config1, LiveDisplayConfiguration config2)
    {
        // Times are numeric strings.
        String time1 = config1.getTime();
        String time2 = config2.getTime();
           
        
        // Blank times sort before numeric times; two blank times count as equal.
        if(!StringUtils.isBlank(time1) && !StringUtils.isBlank(time2)){
            // Parsed as numbers so "100" sorts after "20"; a string compare would put it first.
            // Non-numeric text, including padded values like " 20", throws NumberFormatException.
            long timeL1 = Long.parseLong(time1);
            long timeL2 = Long.parseLong(time2);
            		
            // Long.compare avoids overflow that subtracting two longs could cause.
            return Long.compare(timeL1, timeL2);
        }
        else
        {
            return Boolean.compare(StringUtils.isBlank(time2), StringUtils.isBlank(time1));
        }
        
    }

}
