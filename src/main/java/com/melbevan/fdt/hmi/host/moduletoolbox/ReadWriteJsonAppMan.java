/*
 * Patches cached application manifest JSON files on disk. readVin stores the current vehicle's VIN
 * together with the translator's language and country codes in fields, and every public method
 * calls it first to build the path dataDir\application_manifest\<uid>\<vin>_<lang>_<country>.json.
 * readAndWritetoJsonObd adds an MDX resource and its OBD mappings when the node "2015" text is
 * absent. writeCTtoAM adds a COMPLEX_TOOL resource when that text is absent. Both rewrite the same
 * file in place. appManNetworkTest only requests a manifest through the command invoker when the
 * file is missing.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadWriteJsonAppMan {


    /**
     * One shared mapper parses every manifest and serializes the patched tree back to disk.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private static final transient Logger LOG = LoggerFactory.getLogger(ReadWriteJsonAppMan.class);

    /**
     * These three fields hold the path parts; they keep the values from the most recent readVin
     * call.
     */
    private String vin;
    private String langCode;
    private String countryCode;

    /**
     * Refreshes all three path parts, which is why each public method calls it before building a
     * file name.
     */
    public void readVin() {
        setVin(GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin());
        setLangCode(Translator.getLanguageCode().toString());
        setCountryCode(Translator.getCountryCode().getTwoCharacterCode());
    }

    /**
     * Attempts to add OBD data to an application manifest
     */

    @SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "known null")
    public void readAndWritetoJsonObd(String procuid) throws IOException {
            readVin();
            // For example, procuid G1, VIN ABC, language en and country US give
            // <dataDir>\application_manifest\G1\ABC_en_US.json.
            String file = Installation.getDataDirectory().toString() + "\\application_manifest\\"+ procuid
                + "\\" + vin + "_" + getLangCode() + "_" + getCountryCode() + ".json";

            FileInputStream objJsonFile = null;
            BufferedWriter objJsonOut = null;
            JsonNode jsonTree;
            try {
                objJsonFile = new FileInputStream(file);
                jsonTree = mapper.readTree(objJsonFile);

                    // The check runs on the serialized text of nodeToMdxMappings, so "2015"
                    // anywhere in it, as a key or a value, counts as present; that field must
                    // exist in the file.
                    if (jsonTree.get("nodeToMdxMappings").toString().contains("2015")) {
                        LOG.info("Has OBD data in application manifest");
                        objJsonFile.close();
                    } else {
                        LOG.info("Doesn't have OBD data in application manifest");

                        // path() returns a missing node rather than null when the field is absent.
                        JsonNode applicationResources = jsonTree.path("applicationResources");

                        ObjectNode appResourceNode;
                        ObjectNode guidedCheckNode;
                        ObjectNode childUidNode;

                        String resourceType = "MDX";
                        String uid = "G1873791";
                        // The null locale fields and the null md5 are written as JSON nulls.
                        String languageCode = null;
                        String countryCode = null;
                        String remoteURI = "https://diagnostics.example/FdspUiWeb/pub/diagnosticResource/diagnosticResource.faces?RID=G1873791&Lang=EN&Country=USA&PRType=PROCEDURE&RType=MDX";
                        String version = "8.000";
                        String md5 = null;
                        String subuid = "G1873791";
                        String protocol = "SAE_J1979";
                        String odxProcrefUid = "G1873807";

                        //creates The resource key node
                        guidedCheckNode = mapper.createObjectNode();
                        guidedCheckNode.put("resourceType", resourceType);
                        guidedCheckNode.put("uid", uid);
                        guidedCheckNode.put("languageCode", languageCode);
                        guidedCheckNode.put("countryCode", countryCode);
                        guidedCheckNode.put("remoteURI", remoteURI);

                        //creates the application resource entry holding the resource key
                        appResourceNode = mapper.createObjectNode();
                        appResourceNode.put("resourceKey", guidedCheckNode);
                        appResourceNode.put("version", version);
                        appResourceNode.put("md5", md5);

                        //appends the entry to the second element of the application resources
                        ArrayNode appResourcePath = (ArrayNode) applicationResources.get(1);
                        // applicationResources must have at least two elements, and the one at
                        // index 1 must be an array.
                        appResourcePath.add(appResourceNode);

                        //creates the OBD protocol mapping
                        childUidNode = mapper.createObjectNode();
                        childUidNode.put("protocol", protocol);
                        childUidNode.put("odxProcrefUid", odxProcrefUid);

                        //standalone copy of the mapping, not added to the manifest
                         ObjectNode obdMappingNode = mapper.createObjectNode();
                         obdMappingNode.put(subuid, childUidNode);

                        //adds the mapping to the mdxToOdx mappings
                        JsonNode mdxOdxMappings = jsonTree.path(("mdxOdxMappings"));
                        // findPath returns the first field named mdxToOdx at any depth under
                        // mdxOdxMappings.
                        JsonNode mdxToOdx = mdxOdxMappings.findPath("mdxToOdx");
                        // The element at index 1 must be a JSON object so it can take the new
                        // entry.
                        ObjectNode guidedCheckBlob = (ObjectNode) mdxToOdx.path(1);
                        // Any existing entry under the same key is replaced, so a rerun adds no
                        // duplicate.
                        guidedCheckBlob.put(subuid, childUidNode);

                        //maps node 2015 to the OBD resource
                        JsonNode nodeToMdxMappings = jsonTree.path(("nodeToMdxMappings"));
                        ObjectNode nodeToMdxMapping = (ObjectNode) nodeToMdxMappings.get(1);
                        // Adding key "2015" makes the check above pass on later calls, so the
                        // patch is applied at most once per file.
                        nodeToMdxMapping.put("2015", subuid);

                        File fOut = new File(file);
                        // The output stream truncates the same file that was read; this is
                        // possible because readTree has already consumed the input.
                        objJsonOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fOut), StandardCharsets.UTF_8));

                        // The tree is written in compact form without indentation, and the
                        // buffered data reaches disk when the writer is closed in the finally
                        // block.
                        objJsonOut.write(mapper.writeValueAsString(jsonTree));
                        objJsonFile.close();
                    }
            } catch (IOException e) {
                if (objJsonFile != null) {
                    objJsonFile.close();
                }
                // The IOException is rethrown unchanged after the finally block closes both
                // streams.
                throw e;
            } finally {
                // The writer is only non-null on the patch branch; closing it flushes the buffered
                // JSON.
                if (objJsonOut != null) {
                    objJsonOut.close();
                }
                if (objJsonFile != null) {
                    objJsonFile.close();
                }
            }
        }

    /**
     * Adds a COMPLEX_TOOL resource to the manifest of a folder chosen from procuid. For example,
     * G2123875 maps to folder G2123873, and any unlisted id maps to G1962102.
     */
    @SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "known null")
    public void writeCTtoAM(String procuid) throws IOException {
        readVin();

        //check to see what we should set as uid
        String uid;
        // procuid must be non-null, because equals is called on it.
        if (procuid.equals("G1847348")){
            uid = "G1906413";
        }
        else if (procuid.equals("G2123875")){
            uid = "G2123873";
        }
        else if (procuid.equals("G2124959")){
            uid = "G2124957";
        }
        else{
            uid = "G1962102";
        }

        // The folder comes from the mapped uid, not from procuid.
        String file = Installation.getDataDirectory().toString() + "\\application_manifest\\"+ uid
                + "\\" + vin + "_" + getLangCode() + "_" + getCountryCode() + ".json";

        FileInputStream objJsonFile = null;
        BufferedWriter objJsonOut = null;
        JsonNode jsonTree;
        try {
            objJsonFile = new FileInputStream(file);
            jsonTree = mapper.readTree(objJsonFile);

            // The check is a substring test on the serialized applicationResources, which must be
            // present.
            if (jsonTree.get("applicationResources").toString().contains("COMPLEX_TOOL")) {
                LOG.info("Has the Complex Tool AppMan Data");
                objJsonFile.close();

            } else {
                LOG.info("Missing Complex Tool AppMan Data");
                JsonNode applicationResources = jsonTree.path("applicationResources");

                ObjectNode appResourceNode;
                ObjectNode guidedCheckNode;

                String resourceType = "COMPLEX_TOOL";
                // The resource key records the caller's procuid, not the mapped folder uid.
                String resourceUid = procuid;
                // The locale inside the resource is fixed; the readVin values only select the file
                // name.
                String languageCode = "en";
                String countryCode = "US";
                String remoteURI = "https://diagnostics.example/FdspUiWeb/pub/diagnosticResource/diagnosticResource.faces?RID=G1962104&Lang=EN&Country=USA&RType=ComplexTool&PRType=APPLICATION";
                String version = "1.000";
                String md5 = null;

                //creates The resource key node
                guidedCheckNode = mapper.createObjectNode();
                guidedCheckNode.put("resourceType", resourceType);
                guidedCheckNode.put("uid", resourceUid);
                guidedCheckNode.put("languageCode", languageCode);
                guidedCheckNode.put("countryCode", countryCode);
                guidedCheckNode.put("remoteURI", remoteURI);

                //creates the application resource entry holding the resource key
                appResourceNode = mapper.createObjectNode();
                appResourceNode.put("resourceKey", guidedCheckNode);
                appResourceNode.put("version", version);
                appResourceNode.put("md5", md5);

                //appends the entry to the second element of the application resources
                ArrayNode appResourcePath = (ArrayNode) applicationResources.get(1);
                // Same rule as the OBD patch: element 1 of applicationResources must be an array.
                appResourcePath.add(appResourceNode);

                File fOut = new File(file);
                objJsonOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fOut), StandardCharsets.UTF_8));
                // Compact JSON overwrites the file; it is flushed when the writer closes in
                // finally.
                objJsonOut.write(mapper.writeValueAsString(jsonTree));
                objJsonFile.close();
            }
        } catch (IOException e) {

            if (objJsonFile != null) {
                objJsonFile.close();
            }
            throw e;
        } finally {
            if (objJsonOut != null) {
                objJsonOut.close();
            }
            if (objJsonFile != null) {
                objJsonFile.close();
            }
        }
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Requests a manifest for a fixed procuid only when the expected file is absent, using model
     * year 2016, reason "OTX" and no location; the returned manifest is discarded.
     */
    public void appManNetworkTest() {
        try {
            readVin();
            LOG.info("vin is: " + vin);
            String procuid = "G1591249";
            String file = Installation.getDataDirectory().toString() + "\\application_manifest\\" + procuid
                    + "\\" + vin + "_" + getLangCode() + "_" + getCountryCode() + ".json";
            // Files.notExists returns false when existence cannot be determined, so no request is
            // made in that case.
            if (Files.notExists(Paths.get(file))) {
                getApplicationManifest(vin, 2016, procuid, "OTX", null);
            }
        } catch (FordEtisRuntimeException e) {
            // Only this runtime exception type is caught and logged; any other exception
            // propagates to the caller.
            LOG.info("Unable to write the vehicle ID manifest");
        }
    }

    /**
     * Turns the checked manifest-service exception into a runtime exception that keeps it as the
     * cause; ssdi fills the command's third argument.
     */
    private ApplicationManifest getApplicationManifest(String vin, int modelYear, String ssdi, String obdReason, URI appManLocation)
            throws FordEtisRuntimeException {

        try {
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            LOG.info("TRY TRY AGAIN");
            return invoker.invoke(new GetApplicationManifest(vin, modelYear, ssdi, obdReason,
                    appManLocation));

        } catch (ApplicationManifestServiceException e) {
            throw new FordEtisRuntimeException("Unable to get the Application Manifest for current running app", e);
        }
    }

}
