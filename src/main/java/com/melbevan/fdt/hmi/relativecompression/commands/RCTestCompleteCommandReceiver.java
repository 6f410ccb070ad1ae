/*
 * Contract for accepting finished relative compression test data.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.fdt.hmi.relativecompression.RCTestData;

public interface RCTestCompleteCommandReceiver {
    void addResults(final RCTestData rcTestData);
}
