package com.melbevan.fdt.services.vcmii;

/**
 * One wireless adapter entry from AdaptInfoList.getAdaptInfoList(); vendor and product ids are
 * returned as long.
 */
public interface AdaptInfoItem {

	/**
	 * 
	 * @return the vendor id
	 */
	public long getVid();

	/**
	 * 
	 * @return the product id
	 */
	public long getPid();

	/**
	 * 
	 * @return TRUE if the adapter is inserted into the VCM II, otherwise
	 *         FALSE if it is not inserted in the VCM II
	 */
	public boolean isInserted();

	/**
	 * 
	 * @return name of the card
	 */
	public String getCardName();

}
