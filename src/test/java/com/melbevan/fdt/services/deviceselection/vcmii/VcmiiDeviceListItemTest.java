/*
 * Builds a VcmiiDeviceListItem over a proxy Device whose getters return fixed values from a map,
 * and checks the description the item derives. The test expects module type 46 to give the VCMIII
 * device type and the exact registry key string shown.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.core.ModuleState;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;

public class VcmiiDeviceListItemTest {

    @Test
    public void aModuleType46DeviceIsDescribedAsVcm3() {
        // This invoker is static state on VcmiiDeviceSelection and is shared with any other test
        // in the same JVM; each run replaces it with a fresh invoker that has no bundle context.
        VcmiiDeviceSelection.setInvoker(new DefaultCommandInvoker(null));
        // Keys are Device method names, and the proxy answers any method not listed with null;
        // Map.of rejects null values and duplicate keys.
        Map<String, Object> answers = Map.of("getModuleType", 46L, "getSerialNumber", 7L, "getConnectionStatus", 1L,
                "getInterfaceType", InterfaceTypes.USB, "getModuleState", ModuleState.OK, "getSoftwareVersion", "1");
        Device dev = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> answers.get(method.getName()));

        DeviceDescription descr = new VcmiiDeviceListItem(dev).getDescription();

        assertEquals(DeviceDescription.DeviceType.VCMIII, descr.getDeviceType());
        assertEquals("HKEY_LOCAL_MACHINE\\SOFTWARE\\PassThruSupport.04.04\\Bosch - VCM3", descr.getJ2534RegKeyEntry());
    }
}
