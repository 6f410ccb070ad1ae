package com.melbevan.utils.registry;

/**
 * Reads values from the Windows registry.
 */
public interface WindowsRegistryHelper {

    /**
     * @param key the full key, such as "HKEY_LOCAL_MACHINE\\SOFTWARE\\Vendor"
     * @param valueName the value's name under that key
     * @return the value's data
     */
    String getStringValue(String key, String valueName) throws WindowsRegistryHelperException;
}
