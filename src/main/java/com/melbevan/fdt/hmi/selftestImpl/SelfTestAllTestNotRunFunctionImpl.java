/*
 * Answers a front end query with the self test application's all-tests-not-run flag, which Jackson
 * writes as pretty-printed JSON text. The arguments are ignored, and if writing fails the error is
 * logged and null is returned instead of JSON.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function implementation that reports whether all tests were not run.
 *
 **/
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SelfTestAllTestNotRunFunctionImpl {

	/** The logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestAllTestNotRunFunctionImpl.class);

	private SelfTestHmiApplication selfTestHmiApplication;

	public SelfTestAllTestNotRunFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
		this.selfTestHmiApplication = selfTestHmiApplication;
	}

	/**
	 * Returns the all test not run flag of the self test application as JSON.
	 *
	 * @param arguments
	 *            arguments
	 * @return the object
	 **/
	@JsonIgnoreProperties(ignoreUnknown = true)
	public Object function(Object[] arguments) {
		LOG.debug("SelfTestAllTestNotRunFunction Getting test results.");
		// Stays null unless writing completes, and that null is the value returned on failure.
		String jsonString = null;

		final ObjectMapper mapper = new ObjectMapper();
		final JsonFactory jf = new JsonFactory();

		try {
			final StringWriter sw = new StringWriter();
			final JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			// The flag is written as a bare JSON value such as true, not as an object wrapping it,
			// so the page receives only the boolean.
			final Boolean allTestNotRun = this.selfTestHmiApplication.isAllTestNotRun();
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			mapper.writeValue(jg, allTestNotRun);

			jsonString = sw.toString();
			LOG.debug(jsonString);
		} catch (JsonGenerationException ex) {
			LOG.error("Failed", ex);
		} catch (JsonMappingException ex) {
			LOG.error("Failed", ex);
		} catch (IOException ex) {
			LOG.error("Failed", ex);
		}
		return jsonString;
	}
}
