package com.melbevan.otx.services.mdx;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.File;

import org.junit.Test;

import simulation.server.BackendServer;

/**
 * A tool gets a module's MDX through Common.getMDXHelper from the MDX service the platform's
 * activator registers: the vehicle's manifest on the back-end stand-in
 * (stubs/server-data/example-backend.json) names the module's MDX, delivered into the resource cache.
 */
public class DefaultMdxServiceTest {

    @Test
    public void aToolGetsThePcmsMdxOfTheExampleVehicle() throws Exception {
        BackendServer backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        try {
            System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
            ServiceHelper.setBundleContext(CorePlatform.start());
            // the data logger, whose own manifest the back end does not hold
            Application tool = new ApplicationBuilder("G1823197").buildComplexToolApplication();

            MdxHelper pcm = Common.getMDXHelper(0x7E0, tool);
            assertEquals("MDX_PCM_EXAMPLE", pcm.getProcUID());
            assertEquals(DataType.UNSIGNED, pcm.getDidDataType(0xF405, 0, 7));
            assertEquals(Units.RPM, pcm.getMdxUnits(0xF40C, 0, 15));
            assertTrue(new File(System.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY.getKey()),
                    "data/rnd/MDX/MDX_PCM_EXAMPLE.mdx").isFile());
            // a module the vehicle's manifest does not map has no MDX
            assertNull(Common.getMDXHelper(0x7E2, tool));
            // a DID read is valued by its MDX definition: scaling and offset, or ASCII text
            assertEquals("50.0", new DSPReadPIDData(0x7E0, 0xF405, new byte[] {0x5A}, null).getConvertedValue());
            assertEquals("AB12-12A650-CA", new DSPReadPIDData(0x7E0, 0xF110,
                    "AB12-12A650-CA".getBytes(StandardCharsets.US_ASCII), null).getConvertedValue());
        } finally {
            backend.stop();
        }
    }
}
