/*
 * Deserializes the alertedUsers and alerts lists from JSON into private fields; no accessors are
 * declared.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VHAlert {

    @JsonProperty ("alertedUsers")
    private List <AlertedUsers> alertedUsers;

    @JsonProperty ("alerts")
    private List <Alerts> alerts;

}
