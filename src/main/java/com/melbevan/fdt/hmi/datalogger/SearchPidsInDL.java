/*
 * Exposes a JavaScript function through which the page searches the data logger's signals by text
 * and gets the matches back as JSON. Each call fetches all module signals again through the
 * SearchFilterForSignals singleton, flattens the id-grouped map into one list, and sorts it with
 * SignalInfoListComparator. It then keeps the entries whose pid name or description contains the
 * trimmed text, ignoring case. A non-empty search also records a tool action event.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfoListComparator;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchPidsInDL extends BrowserFunction {

	/**
	 * The name the page calls; the BrowserFunction constructor registers it with the browser.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtSearchPidsInDlTesting";
	private static final Logger LOG = LoggerFactory.getLogger(SearchPidsInDL.class);

	private DataLoggerHmiApplication dataloggerHmiApplication;

	/**
	 * 
	 * @param browser
	 *            reference of the SWT browser
	 * @param dataloggerHmiApplication
	 *            reference of the HmiApplication
	 */
	public SearchPidsInDL(final Browser browser, final DataLoggerHmiApplication dataloggerHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.dataloggerHmiApplication = dataloggerHmiApplication;
	}

	/**
	 * This method is invoked from the Java Script and returns, as JSON, the signals whose name or description
	 * contains the given search text.
	 * 
	 * @param arguments
	 *            parameters passed by JS function.
	 * 
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {

		// Stays empty when no search text is given, so the page then receives an empty JSON array.
		final List<SignalInfo> searchData = new ArrayList<>();
		// The full fetch runs synchronously in this call, every time, before any filtering.
		final Map<String , List<SignalInfo>> signalList = SearchFilterForSignals.getSingleton().getAllModuleSignals();
		final List<SignalInfo> signalInfoList = new ArrayList<>();
		setSignalInfoList(signalList, signalInfoList);
		// Sorting happens before filtering, so the matches keep the comparator's order.
		Collections.sort(signalInfoList, new SignalInfoListComparator());

		if (arguments != null) {
			// Only the first argument is read, and it is cast to String.
			final String value = (String) arguments[0];
			if (value != null && !value.isEmpty()) {

				logToolActionEvent("Datalogger PID Search", "G1823197");
				// Trimming lets text such as " rpm " match a pid named "EngineRPM".
				addSignalInfoToSearchData(value.trim(), signalInfoList, searchData);							
			}
		}

		// The page receives null if serialisation fails.
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		try {
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);
			// The JSON is written indented.
			jg.useDefaultPrettyPrinter();
			mapper.writeValue(jg, searchData);
			jsonString = sw.toString();
			LOG.trace(jsonString);
		} catch (IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}
		return jsonString;
	}

	private void setSignalInfoList(final Map<String , List<SignalInfo>> signalList, final List<SignalInfo> signalInfoList) {

		for (Map.Entry<String , List<SignalInfo>> entry : signalList.entrySet()) {
			List<SignalInfo> allData = entry.getValue();
			for(final SignalInfo data : allData) {
				signalInfoList.add(data);
			}
		}
	}

	private void addSignalInfoToSearchData(final String value, final List<SignalInfo> signalInfoList, final List<SignalInfo> searchData) {

		for (final SignalInfo signalInfo : signalInfoList) {
			// Both sides are uppercased with Locale.US, so case is ignored the same way under any
			// default locale. A null description is skipped, but the pid name is read without a
			// null check.
			if (signalInfo.getPidName().toUpperCase(Locale.US).contains(value.toUpperCase(Locale.US)) || (signalInfo.getPidDesc() != null && 
					signalInfo.getPidDesc().toUpperCase(Locale.US).contains(value.toUpperCase(Locale.US)))) {
				searchData.add(signalInfo);
			}
		}
	}
	
	/**
	 * The tool name is always "Datalogger", and the given key is passed on to
	 * ToolActionEventLogger.
	 */
	private void logToolActionEvent(final String actionType, String toolGnumber) {
		
		final ToolActionType toolActionType = new ToolActionType();
		toolActionType.setActionType(actionType);
		toolActionType.setToolName("Datalogger");
		ToolActionEventLogger.generateEventForToolAction(toolActionType, toolGnumber);
	}
}
