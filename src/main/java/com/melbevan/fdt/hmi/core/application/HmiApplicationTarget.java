package com.melbevan.fdt.hmi.core.application;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Enum used to determine who should receive commands
 * 
 *         Area
 *         <ul>
 *         <li>THIS - {@link HmiApplication} that resides within the host frame</li>
 *         <li>OTHERS - All {@link HmiApplication}s that are Running that do not
 *         reside within the host frame</li>
 *         <li>ALL -{@link HmiApplication} that resides within the host frame
 *         and all Running {@link HmiApplication}s that do not reside within the
 *         host frame</li>
 *         <li>WITH_ID - Only the {@link HmiApplication} that has id equal to
 *         targetApplicationId</li>
 *         </ul>
 * 
 *         Notes
 *         <ul>
 *         <li>none</li>
 *         </ul>
 * 
 */
public enum HmiApplicationTarget
{
	THIS, OTHERS, ALL, WITH_ID;

	/**
	 * Each enum constant is one shared instance, so this id is global. Setting it on WITH_ID
	 * changes it for every holder of WITH_ID until it is set again.
	 */
	private String targetApplicationId = null;

	public String getTargetApplicationId()
	{
		return targetApplicationId;
	}

	@SuppressFBWarnings("ME_ENUM_FIELD_SETTER")
	public void setTargetApplicationId(String targetApplicationId)
	{
		this.targetApplicationId = targetApplicationId;
	}

	@Override
	public String toString()
	{
		final String text = "";
		// Only WITH_ID shows the id, as in WITH_ID "app1". The other constants print their plain
		// names.
		return (this == WITH_ID) ? String.format("WITH_ID \"%s\"", targetApplicationId) : super.toString();
	}
}
