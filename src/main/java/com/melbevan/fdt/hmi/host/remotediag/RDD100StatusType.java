/*
 * Possible results of RemoteDiagUtils.checkRDVINStatus and its status polling.
 */
package com.melbevan.fdt.hmi.host.remotediag;

public enum RDD100StatusType {
    SUCCESS, FAILED, ABORT, AUTHORIZATION_PRIVACY_FAILED;
}
