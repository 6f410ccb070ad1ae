/*
 * Groups metadata lists read from JSON: authorized users, warnings and DTC entries under the dtcs
 * key. Of these, only the DTC list has a getter.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VHMetadata {

    @JsonProperty ("authorizedUsers")
    private List <AuthorizedUsers> authorizedUsers;

    @JsonProperty ("warnings")
    private List <Warnings> warnings;

    @JsonProperty ("dtcs")
    private List <DtcModuleInfo> dtcModuleInfo;

	/**
	 * @return the moduleDtcInfo
	 */
	public List<DtcModuleInfo> getDtcModuleInfo () {
		return dtcModuleInfo;
	}

}
