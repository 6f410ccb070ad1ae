package com.melbevan.otx.resource.data;

/**
 * Kind of a resource the resource service delivers; an application is delivered as one of these.
 */
public enum ResourceType {
    OTX_APP,
    OTX_APP_COMPILED,
    COMPLEX_TOOL,
    VEHICLE_ID,
    APPLICATION_MANIFEST,
    VEHICLE,
    VEHICLE_GRAPHIC,
    GRAPHIC,
    GRAPHIC_JPG,
    MDX,
    ODX,
    MASTER_MODULE_LIST,
    MASTER_DID_LIST2
}
