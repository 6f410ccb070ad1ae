/*
 * Sets and reads back both properties of a ProxySettingType, using the first ProxyType constant so
 * no particular enum value is assumed; the timeout fails the test if either accessor blocks.
 */
package com.melbevan.fdt.hmi.core.network;

import static org.junit.Assert.assertEquals;

import com.melbevan.otx.services.config.ProxySettings;
import org.junit.Test;

public class ProxySettingTypeTest {

    /** The network settings form reads the type and mnemonic of each choice. */
    @Test(timeout = 5000)
    public void typeAndMnemonicAreReturned() {
        ProxySettingType setting = new ProxySettingType();
        setting.setProxyType(ProxySettings.ProxyType.values()[0]);
        setting.setMnemonic("none");
        assertEquals(ProxySettings.ProxyType.values()[0], setting.getProxyType());
        assertEquals("none", setting.getMnemonic());
    }
}
