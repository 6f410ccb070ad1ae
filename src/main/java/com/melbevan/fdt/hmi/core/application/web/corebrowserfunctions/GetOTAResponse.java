/*
 * Fetches an OTA estimation on a background HmiThread and hands it as JSON to the page's
 * __fdtGetOTAResponseHandler callback; the script call itself returns null. A static busy flag,
 * guarded by the class lock, lets at most one request run across all instances.
 * getOTAResponseAsync stores the result in message and clears the flag once the callback script
 * has run inside DisplayUtils.syncExec.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.rest.client.fdsp.command.GetOTAEstimation;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.OTAEstimation;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the BrowserFunction class providing the means for HTML GUI content to
 * request Get OTA Response from the REST API.
 */
@SuppressWarnings("javadoc")
public class GetOTAResponse extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(GetOTAResponse.class);

	private static final String JS_FUNCTION_NAME = "__fdtCoreGetOtaResponse";
	private String message = " ";
	/**
	 * Static, so it is shared by every instance: a request from one browser holds off new ones
	 * from all others until its callback has run.
	 */
	private static volatile boolean isGetOTAEstimation = false;

	/**
	 * Constructor
	 *
	 * @param browser
	 */
	public GetOTAResponse(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.info("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public String function(Object[] arguments) {
		new HmiThread(new Runnable() {
			@Override
			public void run() {
				// Test and set under the class lock; a call arriving while the flag is set returns
				// here and gets no callback.
				synchronized (GetOTAResponse.class) {
					if (isGetOTAEstimation) {
						return;
					}
					isGetOTAEstimation = true;
				}
				getOTAResponseAsync();

			}
		}).start();

		return null;
	}

	/**
	 * Requests the OTA estimation and passes it as JSON to the page handler.
	 */
	public void getOTAResponseAsync() {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		String responseJson = null;
		try {
			OTAEstimation otaEstimation = CommandHelper.getCommandInvoker().invoke(new GetOTAEstimation());
			StringWriter jsonWriter = new StringWriter();
			JsonGenerator jsonGenerator = jf.createGenerator(jsonWriter);
			jsonGenerator.useDefaultPrettyPrinter();
			objectMapper.writeValue(jsonGenerator, otaEstimation);
			responseJson = jsonWriter.toString();
		} catch (IOException e) {
			LOG.info("{} failed", JS_FUNCTION_NAME, e);
		} catch (ClientException e) {
			LOG.warn("Exception occured while requesting OTA Response : {}", e);
		}

		LOG.debug("Response from OTA: {}", responseJson);
		// On either caught exception responseJson stays null and the page gets an empty string. A
		// null estimation is written by Jackson as null, which the handler receives as the string
		// "null".
		message = responseJson == null ? "" : responseJson;

		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				String script;
				// Only a JSON object is inlined as an object literal; an empty or other message is
				// passed as a quoted string.
				if (message.startsWith("{") && message.endsWith("}")) {
					script = String.format("__fdtGetOTAResponseHandler(%s)", message);
				} else {
					script = String.format("__fdtGetOTAResponseHandler(\"%s\")", message);
				}
				BrowserHelper.executeJsFromBrowserFunction(GetOTAResponse.this, script);
				isGetOTAEstimation = false;
			}
		});
	}

}
