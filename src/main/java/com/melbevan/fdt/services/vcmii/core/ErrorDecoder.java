/*
 * Holds the registry of known error codes and the constants that fill it. Each ErrorCode constant
 * below is created during class initialization, and its constructor calls mapCode, so by the time
 * any lookUp runs every constant is already in the map under its 32-bit code. lookUp turns a raw
 * status number back into that ErrorCode, or builds and registers an "Unknown Error" code when no
 * constant matches. The map is shared static state, and both methods guard it with the map's own
 * monitor.
 */
package com.melbevan.fdt.services.vcmii.core;

import java.util.HashMap;
import java.util.Map;

public class ErrorDecoder {
    /**
     * Keyed by the summed code (category plus detail); the values are the ErrorCode objects that
     * registered themselves.
     */
    private static Map<Integer,ErrorCode> errorLookup = null;
    
    static{
        // This block must stay above the ErrorCode constants: static initializers run in textual
        // order, and each constant's constructor calls mapCode, which would fail on a null map if
        // it ran first.
        ErrorDecoder.errorLookup = new HashMap<Integer,ErrorCode>();
    }
    
    /**
     * Description given to codes that lookUp cannot find.
     */
    public static final String  UNKNOWN_ERROR       = "Unknown Error";
   
    /**
     * Category headers step by 0x1000 above this base, so a detail value below 0x1000 adds into
     * the low twelve bits without reaching the next category; for example SDCARD 0x5000A000 plus 1
     * gives 0x5000A001.
     */
    public static final int BASE_ERR                = 0x50000000;
    
    // Error code header offsets
    public static final int INITIALIZATION          = 0x50001000;
    public static final int CONNECTION_MANAGEMENT   = 0x50002000;
    public static final int VERSION                 = 0x50003000;
    public static final int POWER                   = 0x50004000;
    public static final int PENDANT                 = 0x50005000;
    public static final int TEMP                    = 0x50006000;
    public static final int SELF_TEST               = 0x50007000;
    public static final int UI                      = 0x50008000;
    public static final int VCI_CONNECTION_MANAGEMENT   = 0x50009000;
    public static final int SDCARD                  = 0x5000A000;
    public static final int AD                      = 0x5000B000;
    public static final int CONFIGURATION           = 0x5000C000;
    public static final int AP                      = 0x5000D000;
    public static final int APP_MANAGEMENT          = 0x5000E000;
    public static final int WIFI                    = 0x5000F000;
    public static final int SG_LOCK                 = 0x50010000;
    
    // Generic API Errors
    public static final ErrorCode NO_ERROR                  = new ErrorCode( 0x00000000 , 0x00000000 , "No error");
    /**
     * Generic codes sit directly on BASE_ERR, so NOT_CONSTRUCTED is 0x50000001 and prints as
     * "50000001 : Not constructed"; NO_ERROR above is 0 + 0 = 0.
     */
    public static final ErrorCode NOT_CONSTRUCTED           = new ErrorCode( BASE_ERR    , 0x00000001 , "Not constructed");
    public static final ErrorCode INVALID_HANDLE            = new ErrorCode( BASE_ERR    , 0x00000002 , "Invalid handle");
    public static final ErrorCode INVALID_ARGUMENT          = new ErrorCode( BASE_ERR    , 0x00000003 , "Invalid argument");
    public static final ErrorCode INSUFFICIENT_BUFFER_SIZE  = new ErrorCode( BASE_ERR    , 0x00000004 , "Insufficient buffer size");
    public static final ErrorCode GENERAL                   = new ErrorCode( BASE_ERR    , 0x00000005 , "Generic error");
    public static final ErrorCode INTERNAL                  = new ErrorCode( BASE_ERR    , 0x00000006 , "Internal error");
    public static final ErrorCode API_NOT_AVAILABLE         = new ErrorCode( BASE_ERR    , 0x00000007 , "API not available");
    public static final ErrorCode STATUS_QUEUE_EMPTY        = new ErrorCode( BASE_ERR    , 0x00000008 , "Status queue empty");
    
    //Connection Management
    public static final ErrorCode CONNECTION_MANAGEMENT_FAILED     = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000001 , "Connection management failed");
    /**
     * Connection codes add their detail to CONNECTION_MANAGEMENT; for instance IF_NOT_FOUND is
     * 0x50002000 + 4 = 0x50002004, and DEVICE_NOT_AVAILABLE is 0x50002000 + 0x10 = 0x50002010.
     */
    public static final ErrorCode ALREADY_CONNECTED_SAME_IF         = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000002 , "Already connected on same interface");
    public static final ErrorCode SERIAL_NUMBER_NOT_FOUND           = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000003 , "Serial number not found");
    public static final ErrorCode IF_NOT_FOUND                      = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000004 , "Interface not found");
    public static final ErrorCode DEVICE_IN_USE                     = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000005 , "Device in use");
    public static final ErrorCode DEVICE_NOT_CONNECTED              = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000006 , "Device not connected");
    public static final ErrorCode MULTIPLE_USB                      = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000007 , "Multiple USB connections");
    public static final ErrorCode UNINITIALIZED_USB                 = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000008 , "USB is uninitialized");
    public static final ErrorCode NOT_ADMIN                         = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000009 , "No adminstrative privileges");
    public static final ErrorCode MISCONFIGURED_USB                 = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000A , "USB is configured incorrectly");
    public static final ErrorCode UNKNOWN_USB                       = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000B , "USB is unknown");
    public static final ErrorCode INVALID_MODULE_TYPE               = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000C , "Invalid module type");
    public static final ErrorCode UNINITIALIZED_WIFI                = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000D , "WiFi is uninitialized");
    public static final ErrorCode TRANSPORT_ERROR                   = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000E , "Transport Error");
    public static final ErrorCode CONFIG_IN_PROGRESS                = new ErrorCode( CONNECTION_MANAGEMENT  , 0x0000000F , "Configuration in progress");
    public static final ErrorCode DEVICE_NOT_AVAILABLE              = new ErrorCode( CONNECTION_MANAGEMENT  , 0x00000010 , "Device is not available");
    
    // SDCard
    public static final ErrorCode EXCEEDED_STORAGE_SPACE            = new ErrorCode( SDCARD                 , 0x00000001 , "Exceeded storage base");
    
    // Application Management
    public static final ErrorCode SYSTEM_FW_UP_TO_DATE              = new ErrorCode( APP_MANAGEMENT         , 0x00000001 , "System firmware up to date");
    /**
     * Registration follows declaration order, and mapCode keeps the first object for a number, so
     * two constants with the same category and detail would make lookUp return only the earlier
     * one.
     */
    public static final ErrorCode REPRO_IN_PROCESS                  = new ErrorCode( APP_MANAGEMENT         , 0x00000002 , "Reprogramming in progress");
    public static final ErrorCode CONNECT_USB                       = new ErrorCode( APP_MANAGEMENT         , 0x00000003 , "Connect to USB");
    public static final ErrorCode UNLICENSED_APP                    = new ErrorCode( APP_MANAGEMENT         , 0x00000004 , "Unlicensed app");
    public static final ErrorCode STARTING_APP                      = new ErrorCode( APP_MANAGEMENT         , 0x00000005 , "Starting app");
    public static final ErrorCode SD                                = new ErrorCode( APP_MANAGEMENT         , 0x00000006 , "SD error");
    
    // Configuration
    public static final ErrorCode INVALID_CFG_ITEM                  = new ErrorCode( CONFIGURATION          , 0x00000001 , "Invalid configuration item");
    /**
     * Details may repeat across categories: INVALID_CFG_ITEM and PENDANT_NOT_INSTALLED both use
     * detail 1 but give 0x5000C001 and 0x50005001, so they do not clash.
     */
    public static final ErrorCode INVALID_CFG_VALUE                 = new ErrorCode( CONFIGURATION          , 0x00000002 , "Invalid configuration value");
    public static final ErrorCode WIFI_STATS_UNAVAILABLE            = new ErrorCode( CONFIGURATION          , 0x00000003 , "WiFi statistics unavailable");
    public static final ErrorCode EXTERNAL_POWER_REQUIRED           = new ErrorCode( CONFIGURATION          , 0x00000004 , "External power required");
    public static final ErrorCode TEMP_EXTREME_CONDITION            = new ErrorCode( CONFIGURATION          , 0x00000005 , "Temperature at extreme condition");
    public static final ErrorCode DEVICE_NOT_READY                  = new ErrorCode( CONFIGURATION          , 0x00000006 , "Device is not ready");
    
    // Pendant
    public static final ErrorCode PENDANT_NOT_INSTALLED             = new ErrorCode( PENDANT                , 0x00000001 , "Pendant not installed");
    public static final ErrorCode PENDANT_NOT_IN_BOOT               = new ErrorCode( PENDANT                , 0x00000002 , "Pendant not in boot");
    public static final ErrorCode PENDANT_REPRO_ERROR               = new ErrorCode( PENDANT                , 0x00000003 , "Reprogramming Error");
    
    //WiFi
    public static final ErrorCode WIFI_GENERAL                      = new ErrorCode( WIFI                   , 0x00000001 , "WiFi general error");
    public static final ErrorCode WIFI_NOT_SUPPORTED                = new ErrorCode( WIFI                   , 0x00000002 , "WiFi not supported");
    public static final ErrorCode WIFI_EXISTING_CONNECTION          = new ErrorCode( WIFI                   , 0x00000003 , "WiFi existing connection");
    public static final ErrorCode WIFI_IN_USE                       = new ErrorCode( WIFI                   , 0x00000004 , "WiFi in use");
    public static final ErrorCode WIFI_NOT_PAIRED                   = new ErrorCode( WIFI                   , 0x00000005 , "WiFi not paired");
    
    // Temperature
    public static final ErrorCode TEMP_NOT_READY                    = new ErrorCode( TEMP                   , 0x00000001 , "Not ready");
    
    
    // Self Test
    public static final ErrorCode ST_EXT_POWER                      = new ErrorCode( SELF_TEST              , 0x00000001 , "External power");
    public static final ErrorCode ST_INVALID_TEMP_RANGE             = new ErrorCode( SELF_TEST              , 0x00000002 , "Invalid temperature range");
    
    
    /**
     * Adds a code to the lookup only when the number is not yet present, so the first ErrorCode
     * built for a number stays the one returned and later duplicates are ignored. The lock is
     * needed because HashMap is not thread-safe and lookUp can add entries at any time.
     */
    public static void mapCode(final int code, ErrorCode value){
        synchronized(errorLookup){
            if (!errorLookup.containsKey(code)){
                errorLookup.put(code, value);
            }
        }
    }
    
    /**
     * Takes a long so that status values held as unsigned 32-bit numbers can be passed in; only
     * the low 32 bits are used. A miss builds a new ErrorCode, whose constructor calls mapCode
     * while this lock is held; Java monitors are reentrant, so the nested lock succeeds and the
     * unknown code is stored, and later lookups of the same number return that same object.
     */
    public static ErrorCode lookUp(long code){
        synchronized(errorLookup){
            // Masking then casting keeps the low 32-bit pattern: 0x150002004L becomes 0x50002004
            // and finds IF_NOT_FOUND, while 0xD0000001L becomes a negative int with the same bits
            // as the stored int key would have.
            final int myCode = (int)(code&0x00000000FFFFFFFFL);
            
            if (errorLookup.containsKey(myCode)){
                return errorLookup.get(myCode);
            }
            else {
                // Category 0 makes the stored number equal myCode, so lookUp(0x50002099L) yields
                // "50002099 : Unknown Error".
                return new ErrorCode( 0x00000000, myCode, UNKNOWN_ERROR);
            }
        }
    }
}
