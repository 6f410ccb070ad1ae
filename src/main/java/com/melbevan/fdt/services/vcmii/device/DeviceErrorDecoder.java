/*
 * Holds the device layer's catalogue of ErrorCode constants, grouped by area (config, file,
 * connection, pendant, temperature, SD, app management, configuration management, WiFi), and turns
 * codes into them in two ways. lookUp takes a raw device code carried as an unsigned 32-bit value
 * in a long and resolves it through a map that only mapCode fills at run time, falling back to a
 * fresh "Unknown Error" code. mapFromVcmiiRuntime instead translates an ErrorCode from the core
 * ErrorDecoder by comparing code numbers against a fixed chain of that decoder's constants.
 * Everything is static; the one piece of shared mutable state is the map, which mapCode and lookUp
 * guard by locking on it.
 */
package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.core.ErrorCode;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;

import java.util.HashMap;
import java.util.Map;

public class DeviceErrorDecoder
{
    /**
     * Map from numeric code to ErrorCode. It is created in the static block below and starts
     * empty, and entries are only ever added through mapCode. The "= null" here runs before that
     * block because static initializers run in textual order; moving the block above this
     * declaration would let this null overwrite the new map, and mapCode and lookUp would then
     * throw NullPointerException.
     */
    private static Map<Integer, ErrorCode> errorLookup = null;

    /**
     * Assigns every blank static final ErrorCode declared further down. Java allows these
     * assignments before the declarations because each name is only written here, never read, and
     * each final must be assigned exactly once in this block or the class will not compile. The
     * first constructor argument equals the group's *_ERROR_BASE value, e.g. 0x01000 ==
     * CONFIG_ERROR_BASE 0x1000. Apart from the group-0 entries, the second argument counts up from
     * 1 within each group.
     */
    static
    {
        errorLookup = new HashMap<Integer, ErrorCode>();

        // success
        OK                          = new ErrorCode(0x00000, 0  , "No Error"   );
        // Within group 0, FAILURE uses -1 and NOT_INITIALIZED uses 3. FAILURE is also what
        // mapFromVcmiiRuntime returns when nothing matches.
        FAILURE                     = new ErrorCode(0x00000, -1 , "Failure"    );
        NOT_INITIALIZED             = new ErrorCode(0x00000, 3  , "Not initialized");
        //config
        MULTIPLE_USB_DEVICES        = new ErrorCode(0x01000, 1  , "Multiple USB devices connected.  Only 1 is allowed"  );
        USB_UNINITIALIZED           = new ErrorCode(0x01000, 2  , "USB unsigned interface has not been initialized"       );
        USB_MISCONFIGURED           = new ErrorCode(0x01000, 3  , "USB unsigned interface is not configured correctly"    );
        INVALID_MODULE_TYPE         = new ErrorCode(0x01000, 4  , "Device is not the same as product installed on PC"      );
        NOT_ADMIN_USER              = new ErrorCode(0x01000, 5  , "Must be admin user (usually occurs when configuring USB)"       );
        DEVICE_LOCKED               = new ErrorCode(0x01000, 6  , "Device is in use by another process"                    );
        ALREADY_CONNECTED           = new ErrorCode(0x01000, 7  ,      "Device is already connected"                      );
        BUFFER_TOO_SMALL            = new ErrorCode(0x01000, 8  , "Buffer length is not large enough for buffer"          );
        QUEUE_EMPTY                 = new ErrorCode(0x01000, 9  , "Event queue is empty"                                  );
        INVALID_HANDLE              = new ErrorCode(0x01000, 10 , "Device handle was invalid"                             );
        WIFI_UNINITIALISED          = new ErrorCode(0x01000, 11 , "WiFI interface has not been initialized"               );
        EXTERNAL_POWER              = new ErrorCode(0x01000, 12 , "Ran self test on external power"                       );
        INVALID_TEMP_RANGE          = new ErrorCode(0x01000, 13 , "Invalid temperature range for Self Test"               );
        DEVICE_IF_IN_USE            = new ErrorCode(0x01000, 14 , "Device is in use by another application"               );
        TRANSPORT_ERROR             = new ErrorCode(0x01000, 15 , "Transport Error"                                       );
        CONFIG_IN_PROGRESS          = new ErrorCode(0x01000, 16 , "Configuration in progress"                             );
        GENERAL_ERROR               = new ErrorCode(0x01000, 17 , "General / Unknown Error"                               );
        DEVICE_INTERNAL_ERROR       = new ErrorCode(0x01000, 18 , "Device internal error"                                 );
        INVALID_ARG_ERROR           = new ErrorCode(0x01000, 19 , "Invalid Argument"                                      );
        UNKNOWN_USB                 = new ErrorCode(0x01000, 20 , "Unknown USB device"                                    );
        DEVICE_NOT_AVAILABLE        = new ErrorCode(0x01000, 21 , "Device Not Available"                                  );
        // file management
        INVALID_FILE                = new ErrorCode(0x02000, 1  , "File does not exist on device"                         );
        // connection management
        ERR_DEVICE_NOT_CONNECTED    = new ErrorCode(0x03000, 1  , "Device Not Connected"                                  );
        ERR_CON_MGT_FAILED          = new ErrorCode(0x03000, 2  , "Connection Mgt Failed"                                 );
        ERR_VCI_SN_NOT_FOUND        = new ErrorCode(0x03000, 3  , "Serial No Not Found"                                   );
        ERR_IF_NOT_FOUND            = new ErrorCode(0x03000, 4  , "Interface not found"                                   );
        // Pendant
        ERR_PENDANT_NOT_INSTALLED   = new ErrorCode(0x05000, 1  , "Pendant not installed"                                 );
        ERR_PENDANT_NOT_IN_BOOT     = new ErrorCode(0x05000, 2  , "Pendant not in boot"                                   );
        ERR_PENDANT_REPRO_ERROR     = new ErrorCode(0x05000, 3  , "Pendant repor error"                                   );
        // Temperature
        ERR_TEMP_NOT_READY          = new ErrorCode(0x06000, 1  , "Temperature not ready"                                 );
        // SD
        ERR_EXCEEDED_STORAGE_SPACE  = new ErrorCode(0xA000, 1, "Exceeded storage space"                          );
        // Application Management
        ERR_SYSTEM_FW_UP_TO_DATE    = new ErrorCode(0xE000, 1, "System FW up to date"                              );
        // The SD and app-management groups above and the configuration-management and WiFi groups
        // below use four hex digits. These are the same numbers as the five-digit style, e.g.
        // 0xA000 == 0x0A000 == SD_ERROR_BASE.
        ERR_REPRO_IN_PROCESS        = new ErrorCode(0xE000, 2, "Repro in progress"                                 );
        ERR_CONNECT_USB             = new ErrorCode(0xE000, 3, "Connect USB"                                       );
        ERR_UNLICENSED_APP          = new ErrorCode(0xE000, 4, "Unlicensed app"                                    );
        ERR_STARTING_APP            = new ErrorCode(0xE000, 5, "Starting app"                                      );
        ERR_SD                      = new ErrorCode(0xE000, 6, "Error with SD"                                     );
        // Configuration Management
        ERR_INVALID_CFG_ITEM        = new ErrorCode(0xC000, 1, "Invalid config item"                               );
        ERR_INVALID_CFG_VALUE       = new ErrorCode(0xC000, 2, "Invalid config value"                              );
        ERR_WIFI_STATS_UNAVAILABLE  = new ErrorCode(0xC000, 3, "WiFi stats unavailable"                            );
        ERR_EXTERNAL_POWER_REQUIRED = new ErrorCode(0xC000, 4, "External power required"                           );
        ERR_TEMP_EXTREME_CONDITION  = new ErrorCode(0xC000, 5, "Temperature - extreme condition"                   );
        ERR_DEVICE_NOT_READY        = new ErrorCode(0xC000, 6, "Device not ready"                                  );
        // WIFI
        ERR_WIFI_GENERAL            = new ErrorCode(0xF000, 1, "General WiFi Error"                                );
        ERR_WIFI_NOT_SUPPORTED      = new ErrorCode(0xF000, 2, "WiFi not supported"                                );
        ERR_WIFI_EXISTING_CONNECTION= new ErrorCode(0xF000, 3, "WiFi existing connection"                          );
        ERR_WIFI_IN_USE             = new ErrorCode(0xF000, 4, "WiFi in use"                                       );
        ERR_WIFI_NOT_PAIRED         = new ErrorCode(0xF000, 5, "WiFi not paired"                                   );
    }

    /**
     * Description lookUp attaches to any code missing from the map, together with group 0 and the
     * masked code number.
     */
    public static final String UNKNOWN_ERROR = "Unknown Error";
    /**
     * Each of these blank finals receives its value in the static block above; any outside access
     * to one first triggers that block, so callers never see it unassigned.
     */
    public static final ErrorCode OK                          ;
    public static final ErrorCode FAILURE                     ;
    public static final ErrorCode NOT_INITIALIZED             ;
    /**
     * Like the other *_ERROR_BASE ints, this holds the value passed as the first ErrorCode
     * argument for its group. This class only declares these ints and never reads them itself.
     */
    public static final int CONFIG_ERROR_BASE = 0x1000;
    public static final ErrorCode MULTIPLE_USB_DEVICES        ;
    public static final ErrorCode USB_UNINITIALIZED           ;
    public static final ErrorCode USB_MISCONFIGURED           ;
    public static final ErrorCode INVALID_MODULE_TYPE         ;
    public static final ErrorCode NOT_ADMIN_USER              ;
    public static final ErrorCode DEVICE_LOCKED               ;
    public static final ErrorCode ALREADY_CONNECTED           ;
    public static final ErrorCode BUFFER_TOO_SMALL            ;
    public static final ErrorCode QUEUE_EMPTY                 ;
    public static final ErrorCode INVALID_HANDLE              ;
    public static final ErrorCode WIFI_UNINITIALISED          ;
    public static final ErrorCode EXTERNAL_POWER              ;
    public static final ErrorCode INVALID_TEMP_RANGE          ;
    public static final ErrorCode DEVICE_IF_IN_USE            ;
    public static final ErrorCode TRANSPORT_ERROR             ;
    public static final ErrorCode CONFIG_IN_PROGRESS          ;
    public static final ErrorCode GENERAL_ERROR               ;
    public static final ErrorCode DEVICE_INTERNAL_ERROR       ;
    public static final ErrorCode INVALID_ARG_ERROR           ;
    public static final ErrorCode UNKNOWN_USB                 ;
    public static final ErrorCode DEVICE_NOT_AVAILABLE        ;
    /**
     * INVALID_FILE is the only member of this group, and no branch of mapFromVcmiiRuntime returns
     * it.
     */
    public static final int FILE_ERROR_BASE = 0x2000;
    public static final ErrorCode INVALID_FILE                ;
    public static final int CONN_MGT_ERROR_BASE = 0x3000;
    public static final ErrorCode ERR_DEVICE_NOT_CONNECTED    ;
    public static final ErrorCode ERR_CON_MGT_FAILED          ;
    public static final ErrorCode ERR_VCI_SN_NOT_FOUND        ;
    public static final ErrorCode ERR_IF_NOT_FOUND            ;
    public static final int PENDANT_ERROR_BASE = 0x5000;
    public static final ErrorCode ERR_PENDANT_NOT_INSTALLED   ;
    public static final ErrorCode ERR_PENDANT_NOT_IN_BOOT     ;
    public static final ErrorCode ERR_PENDANT_REPRO_ERROR     ;
    public static final int TEMPERATURE_ERROR_BASE = 0x6000;
    public static final ErrorCode ERR_TEMP_NOT_READY          ;
    public static final int SD_ERROR_BASE = 0xA000;
    public static final ErrorCode ERR_EXCEEDED_STORAGE_SPACE  ;
    public static final int APP_MGT_ERROR_BASE = 0xE000;
    public static final ErrorCode ERR_SYSTEM_FW_UP_TO_DATE    ;
    public static final ErrorCode ERR_REPRO_IN_PROCESS        ;
    public static final ErrorCode ERR_CONNECT_USB             ;
    public static final ErrorCode ERR_UNLICENSED_APP          ;
    public static final ErrorCode ERR_STARTING_APP            ;
    public static final ErrorCode ERR_SD                      ;
    public static final int CFG_MGT_ERROR_BASE = 0xC000;
    public static final ErrorCode ERR_INVALID_CFG_ITEM        ;
    public static final ErrorCode ERR_INVALID_CFG_VALUE       ;
    public static final ErrorCode ERR_WIFI_STATS_UNAVAILABLE  ;
    public static final ErrorCode ERR_EXTERNAL_POWER_REQUIRED ;
    public static final ErrorCode ERR_TEMP_EXTREME_CONDITION  ;
    public static final ErrorCode ERR_DEVICE_NOT_READY        ;
    /**
     * ERR_WIFI_STATS_UNAVAILABLE is not in this group; it belongs to the configuration-management
     * group 0xC000.
     */
    public static final int WIFI_ERROR_BASE = 0xF000;
    public static final ErrorCode ERR_WIFI_GENERAL            ;
    public static final ErrorCode ERR_WIFI_NOT_SUPPORTED      ;
    public static final ErrorCode ERR_WIFI_EXISTING_CONNECTION;
    public static final ErrorCode ERR_WIFI_IN_USE             ;
    public static final ErrorCode ERR_WIFI_NOT_PAIRED         ;

    /**
     * Adds an error code ErrorCode lookup, unless the code is already mapped
     *
     * @param code
     * @param value
     */
    public static void mapCode(int code, ErrorCode value)
    {
        // Locking makes the containsKey test and the put one step with respect to lookUp and other
        // mapCode calls. Locking on the map object itself works because the field is never
        // reassigned after class initialization.
        synchronized (errorLookup)
        {
            // First registration wins: mapCode(5, a) followed by mapCode(5, b) leaves 5 mapped to
            // a, and the second call has no effect. A null value is stored as given, and lookUp
            // then returns null for that code.
            if(!errorLookup.containsKey(code))
            {
                // The int key is autoboxed to Integer, the same key type lookUp builds, so keys
                // match by value.
                errorLookup.put(code, value);
            }
        }
    }

    /**
     * This takes device error codes as they appear in a long as an unsigned int and looks up an ErrorCode based on
     * the that error code.  If it is missing, it returns a generic error with the appropriate number, labelled
     * as an unknown error
     *
     * @param code
     * @return
     */
    public static ErrorCode lookUp(long code)
    {
        // Takes the same lock as mapCode, so a lookup never interleaves with an insert.
        synchronized (errorLookup)
        {
            // Keeps only the low 32 bits and reinterprets them as a signed int, the form in which
            // mapCode keys are stored. For example, 0x80000005L becomes -2147483643, 0x100000005L
            // drops bit 32 and becomes 5, and -1L becomes -1.
            int myCode = (int) (code&0xFFFFFFFFL);

            // Testing containsKey before calling get means that a code mapped to null returns null
            // rather than the unknown-error fallback.
            if(errorLookup.containsKey(myCode))
            {
                return errorLookup.get(myCode);
            }

            // Each miss builds a new ErrorCode, so two misses for the same code return two
            // separate instances, not the same object.
            return new ErrorCode(0,myCode,UNKNOWN_ERROR);
        }
    }


    /**
     * Translates by code number alone. The argument's getCode() is tested against each
     * ErrorDecoder constant's getCode() in the order written, and the first equal one decides the
     * result. A code that matches nothing yields FAILURE, and a null argument throws
     * NullPointerException at the getCode call. Every result is one of this class's static
     * constants, so callers can compare it with ==. No branch returns NOT_INITIALIZED,
     * DEVICE_LOCKED, INVALID_FILE, ERR_INVALID_CFG_ITEM or ERR_INVALID_CFG_VALUE. If two
     * ErrorDecoder constants share a code number, the earlier branch wins.
     */
    public static ErrorCode mapFromVcmiiRuntime(ErrorCode vcmiiErrorCode)
    {
        /*
          NOTE: this needs to be changed to true table lookups later on when the error code
                stuff is being replaced
         */

        ErrorCode ret = FAILURE;

        // Only getCode() is read from the argument; it is read once and reused by every comparison
        // below.
        int vcmiiCode = vcmiiErrorCode.getCode();

        // For example, an argument whose code equals ErrorDecoder.NO_ERROR's code returns OK, and
        // none of the later tests are evaluated.
        if(vcmiiCode == ErrorDecoder.NO_ERROR.getCode())
        {
            ret = OK;
        }
        else if(vcmiiCode == ErrorDecoder.MULTIPLE_USB.getCode())
        {
            ret = MULTIPLE_USB_DEVICES;
        }
        else if(vcmiiCode == ErrorDecoder.UNKNOWN_USB.getCode())
        {
            ret = UNKNOWN_USB;
        }
        else if(vcmiiCode == ErrorDecoder.UNINITIALIZED_USB.getCode())
        {
            ret = USB_UNINITIALIZED;
        }
        else if(vcmiiCode == ErrorDecoder.MISCONFIGURED_USB.getCode())
        {
            ret = USB_MISCONFIGURED;
        }
        else if(vcmiiCode == ErrorDecoder.INVALID_MODULE_TYPE.getCode())
        {
            ret = INVALID_MODULE_TYPE;
        }
        else if(vcmiiCode == ErrorDecoder.NOT_ADMIN.getCode())
        {
            ret = NOT_ADMIN_USER;
        }
        else if(vcmiiCode == ErrorDecoder.INSUFFICIENT_BUFFER_SIZE.getCode())
        {
            ret = BUFFER_TOO_SMALL;
        }
        else if(vcmiiCode == ErrorDecoder.ALREADY_CONNECTED_SAME_IF.getCode())
        {
            ret = ALREADY_CONNECTED;
        }
        else if(vcmiiCode == ErrorDecoder.STATUS_QUEUE_EMPTY.getCode())
        {
            ret = QUEUE_EMPTY;
        }
        else if(vcmiiCode == ErrorDecoder.INVALID_HANDLE.getCode())
        {
            ret = INVALID_HANDLE;
        }
        else if(vcmiiCode == ErrorDecoder.UNINITIALIZED_WIFI.getCode())
        {
            ret = WIFI_UNINITIALISED;
        }
        else if(vcmiiCode == ErrorDecoder.ST_EXT_POWER.getCode())
        {
            // ST_EXT_POWER maps to the config-group EXTERNAL_POWER ("Ran self test on external
            // power"). The separate EXTERNAL_POWER_REQUIRED code maps further down to
            // ERR_EXTERNAL_POWER_REQUIRED in group 0xC000.
            ret = EXTERNAL_POWER;
        }
        else if(vcmiiCode == ErrorDecoder.ST_INVALID_TEMP_RANGE.getCode())
        {
            ret = INVALID_TEMP_RANGE;
        }
        else if(vcmiiCode == ErrorDecoder.DEVICE_IN_USE.getCode())
        {
            // The result is DEVICE_IF_IN_USE (config code 14), not DEVICE_LOCKED (code 6), which
            // has no branch.
            ret = DEVICE_IF_IN_USE;
        }
        else if(vcmiiCode == ErrorDecoder.TRANSPORT_ERROR.getCode())
        {
            ret = TRANSPORT_ERROR;
        }
        else if(vcmiiCode == ErrorDecoder.CONFIG_IN_PROGRESS.getCode())
        {
            ret = CONFIG_IN_PROGRESS;
        }
        else if(vcmiiCode == ErrorDecoder.DEVICE_NOT_CONNECTED.getCode())
        {
            // Although this branch sits among config-group branches, its result is in the
            // connection-management group 0x03000.
            ret = ERR_DEVICE_NOT_CONNECTED;
        }
        else if(vcmiiCode == ErrorDecoder.GENERAL.getCode())
        {
            ret = GENERAL_ERROR;
        }
        else if(vcmiiCode == ErrorDecoder.INTERNAL.getCode())
        {
            ret = DEVICE_INTERNAL_ERROR;
        }
        else if(vcmiiCode == ErrorDecoder.INVALID_ARGUMENT.getCode())
        {
            ret = INVALID_ARG_ERROR;
        }
        else if(vcmiiCode == ErrorDecoder.CONNECTION_MANAGEMENT_FAILED.getCode())
        {
            ret = ERR_CON_MGT_FAILED;
        }
        else if(vcmiiCode == ErrorDecoder.SERIAL_NUMBER_NOT_FOUND.getCode())
        {
            ret = ERR_VCI_SN_NOT_FOUND;
        }
        else if(vcmiiCode == ErrorDecoder.IF_NOT_FOUND.getCode())
        {
            ret = ERR_IF_NOT_FOUND;
        }
        else if(vcmiiCode == ErrorDecoder.EXCEEDED_STORAGE_SPACE.getCode())
        {
            ret = ERR_EXCEEDED_STORAGE_SPACE;
        }
        else if(vcmiiCode == ErrorDecoder.SYSTEM_FW_UP_TO_DATE.getCode())
        {
            ret = ERR_SYSTEM_FW_UP_TO_DATE;
        }
        else if(vcmiiCode == ErrorDecoder.REPRO_IN_PROCESS.getCode())
        {
            ret = ERR_REPRO_IN_PROCESS;
        }
        else if(vcmiiCode == ErrorDecoder.CONNECT_USB.getCode())
        {
            ret = ERR_CONNECT_USB;
        }
        else if(vcmiiCode == ErrorDecoder.UNLICENSED_APP.getCode())
        {
            ret = ERR_UNLICENSED_APP;
        }
        else if(vcmiiCode == ErrorDecoder.STARTING_APP.getCode())
        {
            ret = ERR_STARTING_APP;
        }
        else if(vcmiiCode == ErrorDecoder.SD.getCode())
        {
            ret = ERR_SD;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_STATS_UNAVAILABLE.getCode())
        {
            // The result lands in the configuration-management group 0xC000, not the WiFi group
            // 0xF000.
            ret = ERR_WIFI_STATS_UNAVAILABLE;
        }
        else if(vcmiiCode == ErrorDecoder.EXTERNAL_POWER_REQUIRED.getCode())
        {
            ret = ERR_EXTERNAL_POWER_REQUIRED;
        }
        else if(vcmiiCode == ErrorDecoder.TEMP_EXTREME_CONDITION.getCode())
        {
            ret = ERR_TEMP_EXTREME_CONDITION;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_GENERAL.getCode())
        {
            ret = ERR_WIFI_GENERAL;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_NOT_SUPPORTED.getCode())
        {
            ret = ERR_WIFI_NOT_SUPPORTED;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_EXISTING_CONNECTION.getCode())
        {
            ret = ERR_WIFI_EXISTING_CONNECTION;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_IN_USE.getCode())
        {
            ret = ERR_WIFI_IN_USE;
        }
        else if(vcmiiCode == ErrorDecoder.PENDANT_NOT_INSTALLED.getCode())
        {
            ret = ERR_PENDANT_NOT_INSTALLED;
        }
        else if(vcmiiCode == ErrorDecoder.PENDANT_NOT_IN_BOOT.getCode())
        {
            ret = ERR_PENDANT_NOT_IN_BOOT;
        }
        else if(vcmiiCode == ErrorDecoder.PENDANT_REPRO_ERROR.getCode())
        {
            ret = ERR_PENDANT_REPRO_ERROR;
        }
        else if(vcmiiCode == ErrorDecoder.TEMP_NOT_READY.getCode())
        {
            // TEMP_NOT_READY maps into the temperature group 0x06000, whereas
            // TEMP_EXTREME_CONDITION above maps into the configuration-management group.
            ret = ERR_TEMP_NOT_READY;
        }
        else if(vcmiiCode == ErrorDecoder.WIFI_NOT_PAIRED.getCode())
        {
            ret = ERR_WIFI_NOT_PAIRED;
        }
        else if(vcmiiCode == ErrorDecoder.DEVICE_NOT_AVAILABLE.getCode())
        {
            // Although this branch comes near the end, the result is a config-group constant
            // (0x01000, 21).
            ret = DEVICE_NOT_AVAILABLE;
        }
        else if(vcmiiCode == ErrorDecoder.DEVICE_NOT_READY.getCode())
        {
            ret = ERR_DEVICE_NOT_READY;
        }

        // ret is still FAILURE when no branch matched, for example for a code number added to
        // ErrorDecoder that has no branch above.
        return ret;
    }
}
