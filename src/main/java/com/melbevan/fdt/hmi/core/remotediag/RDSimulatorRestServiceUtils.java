/*
 * Sends diagnostic command batches to a local REST simulator and fetches their results.
 * sendRDRequest POSTs the commands as JSON under a batch id and returns the raw reply body;
 * getResponses later GETs that batch id and parses the reply into RDCommandResponse. The two calls
 * are linked only by the batch id the caller passes to both. Each call opens and closes its own
 * HTTP client, so no connection state is shared, and I/O failures come back as unchecked
 * RuntimeException.
 */
package com.melbevan.fdt.hmi.core.remotediag;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.rest.DiagCommandsRequest;
import com.melbevan.utils.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDSimulatorRestServiceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(RDSimulatorRestServiceUtils.class);

    /**
     * Fixed base address: POSTs go to it as is, and GETs append the batch id to it.
     */
    private static final String RDURI = "http://localhost:9999/commands/";

    public static List<DiagCommandStatus> getResponses(String inBatchRequestId) {

        try {
            // The batch id is appended without URL encoding, so an id such as "42" becomes
            // ".../commands/42".
            HttpGet httpGetResponse = new HttpGet(RDURI + inBatchRequestId);
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpClient.execute(httpGetResponse, HttpClientContext.create())) {
            HttpEntity entity = response.getEntity();
            String aResponse =
                    IOUtils.toString(entity.getContent());

            RDCommandResponse rdcResponse =
                    JsonUtil.objectMapper().readValue(aResponse, RDCommandResponse.class);
            // Arrays.asList gives a fixed-size list backed by the parsed array; if the reply has
            // no responses array, this throws NullPointerException, which is not caught below.
            return Arrays.asList(rdcResponse.getResponses());
            }

        } catch (IOException a_Exception) {
            // The error is logged and rethrown unchecked, so callers get no partial list.
            LOG.error("Parsing RD Response Error : {}", a_Exception.getMessage());
            throw new RuntimeException(a_Exception);
        }
    }

    @SuppressWarnings("deprecation")
    public static String sendRDRequest(List<DiagCommand> inDiagCommands, String inBatchRequestId) {

        HttpPost httpPostRequest = new HttpPost(RDURI);

        try {
            DiagCommandsRequest aDiagCommandsRequest =
                    new DiagCommandsRequest(inBatchRequestId, null, inDiagCommands);

            // Serialized with a new ObjectMapper and pretty printing, not the shared JsonUtil
            // mapper used when reading replies.
            String aRequestJsonBody =
                    new ObjectMapper()
                    .writer()
                    .withDefaultPrettyPrinter()
                    .writeValueAsString(aDiagCommandsRequest);

            httpPostRequest.addHeader("content-type", "application/json");
            httpPostRequest.setEntity(new StringEntity(aRequestJsonBody, StandardCharsets.UTF_8));

            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpClient.execute(httpPostRequest, HttpClientContext.create())) {

            // Any status other than 200 (a 201, for example) returns null without reading the
            // body, so callers must check for null.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            // The body is decoded with the platform default charset, although the request was sent
            // as UTF-8.
            return IOUtils.toString(entity.getContent());
            }
        } catch (JsonProcessingException a_Exception) {
            LOG.error("Json Parsing Error while sending RD Command : {}", a_Exception.getMessage());
            throw new RuntimeException(a_Exception);
        } catch (UnsupportedEncodingException a_Exception) {
            LOG.error("Encoding Error while sending RD Command : {}", a_Exception.getMessage());
            throw new RuntimeException(a_Exception);
        } catch (ClientProtocolException a_Exception) {
            LOG.error("Client Protocol Error while sending RD Command : {}", a_Exception.getMessage());
            throw new RuntimeException(a_Exception);
        } catch (IOException a_Exception) {
            LOG.error("IO Error while sending RD Command : {}", a_Exception.getMessage());
            throw new RuntimeException(a_Exception);
        }

    }
}
