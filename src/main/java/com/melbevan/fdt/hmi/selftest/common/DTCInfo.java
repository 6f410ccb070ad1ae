/*
 * Carries what is shown for one diagnostic trouble code: the MDX Dtc, a status byte, a failure
 * type, SAE code, snapshot, TSB and extended data records, diagnostic procedure links, server
 * failure flags and a counter map. The failure type can be given directly or built lazily from a
 * numeric code. Equality rests on SAE code, status byte and failure type id and description;
 * hashing uses only the first two, and ordering only the SAE code.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTCInfo implements Comparable<DTCInfo> {
	private Dtc dtc;

	/**
	 * failure type of the dtc
	 */
	private DtcFailureType failureType;

	/**
	 * Stays 0 unless setDtcNum is called.
	 */
	private int dtcNum = 0;

	/**
	 * status byte of the dtc
	 */
	private int statusByteDesc;

	/**
	 * have snapshot information for dtc
	 */
	private List<SnapShotDID> dtcSnapshot;
	/**
	 * TSB information for dtc
	 */
	private List<TSBDid> tsbDid;

	/**
	 * Diagnostic procedure link value
	 */
	private List<DiagnosticProcedureData> diagnosticProcedureLink;

	/**
	 * PTS Server commnication fails
	 */
	private boolean ptsServerCommunicationFail;

	/**
	 * Diagnostic procedure link commnication failure
	 */
	private boolean diagProceLinkServerCommunicationFail;

	/**
	 * Diagnostic procedure link server failure (VIN not supported)
	 */
	private boolean diagProceLinkVinNotSupported;

	/**
	 * failure type code of a dtc
	 */
	private int failureTypeCode = -1;

	private String specificationCategory;

	/**
	 * saeCode
	 */
	private String saeCode;

	private String dtcFormat;
	/**
	 * Starts as an empty map so getCounterValueMap returns non-null until setCounterValueMap
	 * replaces it; the map itself is returned, so callers add entries to it directly.
	 */
	private Map<Integer, Integer> counterValueMap = new HashMap<Integer, Integer>();

	/**
	 * have Extended DataRecord information for dtc
	 */
	private List<ExtendedDataRecordList> extendedDataRecord;

	public int getFailureTypeCode() {
		return failureTypeCode;
	}

	public void setFailureTypeCode(int failureTypeCode) {
		this.failureTypeCode = failureTypeCode;
	}

	public void setDtc(Dtc dtc) {
		this.dtc = dtc;
	}

	public Dtc getDtc() {
		return dtc;
	}

	public void setDtcNum(int ndtc) {
		this.dtcNum = ndtc;
	}

	public int getDtcNum() {
		return dtcNum;
	}

	public int getStatusByteDesc() {
		return statusByteDesc;
	}

	public void setStatusByteDesc(int statusByteDesc) {
		this.statusByteDesc = statusByteDesc;
	}

	public String getDtcFormat() {
		return dtcFormat;
	}

	public void setDtcFormat(String dtcFormat) {
		this.dtcFormat = dtcFormat;
	}

	/**
	 * Builds the failure type on first call when none was set and failureTypeCode is not the -1
	 * default, then caches it: code 7 yields a proxy numbered 7. Later setFailureTypeCode calls
	 * have no effect once a failure type exists; with code -1 and nothing set, null is returned.
	 */
	public DtcFailureType getFailureType() {
		if (failureType == null && failureTypeCode != -1) {
			failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
			// The cast keeps only the low 16 bits, so a code of 70000 becomes 4464.
			failureType.setNumber((short) failureTypeCode);
		}

		return failureType;
	}

	public void setFailureType(DtcFailureType failureType) {
		this.failureType = failureType;
	}

	public boolean isPtsServerCommunicationFail() {
		return ptsServerCommunicationFail;
	}

	public void setPtsServerCommunicationFail(
			boolean ptsServerCommunicationFail) {
		this.ptsServerCommunicationFail = ptsServerCommunicationFail;
	}

	public boolean isDiagProceLinkServerCommunicationFail() {
		return diagProceLinkServerCommunicationFail;
	}

	public void setDiagProceLinkServerCommunicationFail(
			boolean diagProceLinkServerCommunicationFail) {
		this.diagProceLinkServerCommunicationFail = diagProceLinkServerCommunicationFail;
	}

	public boolean isDiagProceLinkVinNotSupported() {
		return diagProceLinkVinNotSupported;
	}

	public void setDiagProceLinkVinNotSupported(
			boolean diagProceLinkVinNotSupported) {
		this.diagProceLinkVinNotSupported = diagProceLinkVinNotSupported;
	}

	public String getSaeCode() {
		return saeCode;
	}

	public void setSaeCode(String saeCode) {
		this.saeCode = saeCode;
	}

	public void setDtcSnapshot(List<SnapShotDID> dtcSnapshot) {
		this.dtcSnapshot = dtcSnapshot;
	}

	public List<SnapShotDID> getDtcSnapshot() {
		return dtcSnapshot;
	}

	public List<TSBDid> getTsbDid() {
		return tsbDid;
	}

	public void setTsbDid(List<TSBDid> tsbDid) {
		this.tsbDid = tsbDid;
	}

	public List<ExtendedDataRecordList> getExtendedDataRecord() {
		return extendedDataRecord;
	}

	public void setExtendedDataRecord(
			List<ExtendedDataRecordList> listExtendedDataRecord) {
		this.extendedDataRecord = listExtendedDataRecord;
	}

	public List<DiagnosticProcedureData> getDiagnosticProcedureLink() {
		return diagnosticProcedureLink;
	}

	public void setDiagnosticProcedureLink(
			List<DiagnosticProcedureData> diagnosticProcedureLink) {
		this.diagnosticProcedureLink = diagnosticProcedureLink;
	}

	public String getSpecificationCategory() {
		return specificationCategory;
	}

	public void setSpecificationCategory(String specificationCategory) {
		this.specificationCategory = specificationCategory;
	}

	/**
	 * Uses only SAE code and status byte, both of which equals also requires to match, so equal
	 * infos always share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((saeCode == null) ? 0 : saeCode.hashCode());
		result = prime * result + statusByteDesc;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DTCInfo other = (DTCInfo) obj;
		// Two distinct infos are never equal when either lacks an SAE code or a failure type, or
		// when any failure type id or description is null, even if every other field matches.
		// Because getFailureType is used, comparing can create and cache a failure type on both
		// sides.
		if (other.getSaeCode() != null && other.getFailureType() != null
				&& this.getSaeCode() != null && this.getFailureType() != null) {
			if (this.getSaeCode().equals(other.getSaeCode())
					&& this.getStatusByteDesc() == other.getStatusByteDesc()
					&& other.getFailureType().getId() != null
					&& other.getFailureType().getDescription() != null
					&& this.getFailureType().getId() != null
					&& this.getFailureType().getDescription() != null
					&& this.getFailureType().getId()
							.equals(other.getFailureType().getId())
					&& this.getFailureType().getDescription()
							.equals(other.getFailureType().getDescription())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int compareTo(DTCInfo dtc1) {
		// Orders by SAE code alone, so infos with equal codes but different status bytes compare
		// as 0; a null SAE code on either side throws NullPointerException.
		return this.getSaeCode().compareTo(dtc1.getSaeCode());
	}

	public Map<Integer, Integer> getCounterValueMap() {
		return counterValueMap;
	}

	public void setCounterValueMap(Map<Integer, Integer> counterValueMap) {
		this.counterValueMap = counterValueMap;
	}

}
