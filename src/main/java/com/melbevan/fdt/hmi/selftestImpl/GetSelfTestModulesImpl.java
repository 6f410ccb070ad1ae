/*
 * Builds the self-test module list as compressed text. Each module from the application becomes
 * one selection holding its acronym, title, network type, test id and test/subtest map, taken from
 * a ModulesAndSystems helper. The list is serialized as pretty-printed JSON, gzipped from UTF-8
 * bytes and Base64-encoded. The selection list is an instance field that each call clears and
 * refills. Failures are logged and give null.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.otx.services.vehicle.model.Module;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the self test module list as gzipped, Base64 encoded JSON.
 */
public class GetSelfTestModulesImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(GetSelfTestModulesImpl.class);
    /**
     * Kept across calls; parseModulesAndTestsAsJson clears it before filling, so it holds only the
     * latest module list.
     */
    private List<SelfTestSelection> selfTestSelections = new ArrayList<>();
    private final SelfTestHmiApplication selfTestHmiApplication;
    private final ModulesAndSystems modulesSystems;

    public GetSelfTestModulesImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
        // Built once per instance from the application's bundle and reused for every module.
        modulesSystems = new ModulesAndSystems(selfTestHmiApplication.getBundleApplication());
    }

    public Object function(Object[] arguments) {
        LOG.debug("Getting self test module list.");

        String results = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();

           parseModulesAndTestsAsJson(selfTestHmiApplication.getSelfTestModules());

            mapper.writeValue(jg, selfTestSelections);

            results = sw.toString();
            byte[] compressed;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Try-with-resources closes the gzip stream, which writes the gzip trailer; the bytes
            // are read from out only after this block.
            try (GZIPOutputStream gzipStream = new GZIPOutputStream(out)) {
                gzipStream.write(results.getBytes(StandardCharsets.UTF_8));
            }

            compressed = out.toByteArray();

            // Convert binary data into a text
            results = Base64.getEncoder().encodeToString(compressed);

            LOG.debug(results);

        } catch (IOException e) {
            LOG.error("{} failed", "GetSelfTestModulesImpl ", e);
        }

        return results;
    }

    /**
     * Public, so it can refill the list outside function; an empty module list leaves it empty,
     * which serializes as [].
     */
    public void parseModulesAndTestsAsJson(List<Module> modules) {
        selfTestSelections.clear();
        for (Module module : modules) {
            Map<String, String> testAndSubTestMap;
            SelfTestSelection selfTestsel = new SelfTestSelection();
            selfTestsel.setModuleAcronym(module.getAcronym());
            selfTestsel.setModuleName(module.getTitle());
            // getTestAndSubtestMap takes no module argument and is read right after the test-id
            // call for this module, so keep the two calls together and in this order.
            String testID = modulesSystems.getValidModuleTestIds(module);
            testAndSubTestMap = modulesSystems.getTestAndSubtestMap();
            selfTestsel.setTestID(testID);
            selfTestsel.setTestAndSubtestMap(testAndSubTestMap);
            selfTestsel.setNetworkType(module.getNetworkType());
            selfTestSelections.add(selfTestsel);
        }
    }
}
