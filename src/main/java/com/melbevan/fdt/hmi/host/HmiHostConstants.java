package com.melbevan.fdt.hmi.host;

/**
 * Authentication paths are relative. The v2 forms only prefix "/v2", for example
 * "/v2/DealerLogin".
 */
public interface HmiHostConstants {

    // URL to the ADFS authentication
    String ADFS_AUTH_URL = "/DealerLogin";
    //URL to the Non Dealer authentication
    String ADFS_NON_DEALER_AUTH_URL = "/NonDealerLogin";

    /**
     * Bootstrap id used for the main tabbed vehicle-ID application.
     */
    String VEHICLE_ID_APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP";

    // the names of the main menu tabs used to group apps
    String VEHICLE_SELECT_TAB_ID = "VEHICLE_SELECT_TAB";
    String VEHICLE_HISTORY_TAB_ID = "VEHICLE_HISTORY_TAB";
    String VEHICLE_INFO_TAB_ID = "VEHICLE_INFO_TAB";
    String RD_VEHICLE_SELECT_TAB_ID = "RD_VEHICLE_SELECT_TAB";

    //URL to v2 authentication
    String ADFS_V2_AUTH_URL = "/v2" + ADFS_AUTH_URL;
    //URL to v2 Non Dealer authentication
    String ADFS_V2_NON_DEALER_AUTH_URL = "/v2" + ADFS_NON_DEALER_AUTH_URL;

}
