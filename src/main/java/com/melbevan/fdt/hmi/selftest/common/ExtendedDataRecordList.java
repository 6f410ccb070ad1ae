package com.melbevan.fdt.hmi.selftest.common;

import java.util.List;

/**
 * Easy retrieval of ExtendedDataRecord List. This class stores the unique ExtendedDataRecord List(did info)
 */

public class ExtendedDataRecordList {
	
	/**
	 * Id Number For an Extended Data Record
	 */
	private int recordNum;
	
	/**
	 * Extended Data Record List For an dtc
	 */
	private List<ExtendedDataRecord> listExtendedDataRecord;

	/**
	 * Leaves recordNum at 0 and the list null, for callers that fill the record through setters.
	 */
	public ExtendedDataRecordList() {
		
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public ExtendedDataRecordList(int recordNum,
			List<ExtendedDataRecord> listExtendedDataRecord) {
		super();
		this.recordNum = recordNum;
		this.listExtendedDataRecord = listExtendedDataRecord;
	}

	public List<ExtendedDataRecord> getExtendedDataRecordList() {
		return listExtendedDataRecord;
	}

	public void setExtendedDataRecordList(
			List<ExtendedDataRecord> listExtendedDataRecord) {
		this.listExtendedDataRecord = listExtendedDataRecord;
	}

}
