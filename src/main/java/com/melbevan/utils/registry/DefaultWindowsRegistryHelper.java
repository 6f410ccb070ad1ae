/*
 * Reads one registry value by running "reg query <key> /v <name>" through the command-line
 * executor and picking the matching line out of its output. A failing command and output with no
 * matching line both end in a WindowsRegistryHelperException.
 */
package com.melbevan.utils.registry;

import com.melbevan.utils.cmdline.WindowsCommandLineExecutor;

import java.io.IOException;

/**
 * Reads registry values through the "reg query" command.
 */
public class DefaultWindowsRegistryHelper implements WindowsRegistryHelper {

    private final WindowsCommandLineExecutor commandLineExecutor;

    public DefaultWindowsRegistryHelper(WindowsCommandLineExecutor commandLineExecutor) {
        this.commandLineExecutor = commandLineExecutor;
    }

    @Override
    public String getStringValue(String key, String valueName) throws WindowsRegistryHelperException {
        String output;
        try {
            output = commandLineExecutor.execute("reg", "query", key, "/v", valueName);
        } catch (IOException e) {
            throw new WindowsRegistryHelperException("Unable to query " + key + "\\" + valueName, e);
        }
        // A value line reads "    <name>    REG_SZ    <data>".
        for (String line : output.split("\\r?\\n")) {
            // Splits on a tab or on two or more spaces, into at most three parts. Single spaces
            // inside the data survive, e.g. "Path    REG_SZ    C:\Program Files" keeps "C:\Program
            // Files" whole.
            String[] parts = line.trim().split("\\s{2,}|\\t", 3);
            // The name is matched case-insensitively, and the first matching line wins.
            if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName) && parts[1].startsWith("REG_")) {
                return parts[2].trim();
            }
        }
        throw new WindowsRegistryHelperException("No value " + valueName + " under " + key);
    }
}
