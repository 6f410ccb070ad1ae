/*
 * Exposes a JavaScript function in an SWT browser that, on each call, reloads the VSCS XML into
 * the shared view and returns JSON listing the virtual network modules that have ECU details
 * there. A module is kept when its address, prefixed with "0x", matches an ECU header address and
 * that ECU has at least one detail entry. Names and addresses go into two separate ordered sets.
 * If the XML loads as null, both lists are empty; if serialization fails, null is returned.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUInfo;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ShowVSCS;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class is used to get ModuleNames and addresses from the virtual network,
 * limited to modules that have ECU details in the loaded VSCS XML
 */
public class GetModuleNames extends BrowserFunction {
  private static final Logger LOG = LoggerFactory.getLogger(GetModuleNames.class);
  /**
   * Page scripts call the function by this name.
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetModuleNames";
  private ProgramParamApplicationView programParamAppView;

  public GetModuleNames(final Browser browser, final ProgramParamApplicationView programParamAppView) {
    super(browser, JS_FUNCTION_NAME);
    this.programParamAppView = programParamAppView;
    LOG.info("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
  }

  @Override
  public Object function(final Object[] arguments) {
    String finalJson = null;
    final ObjectMapper mapper = new ObjectMapper();
    // The XML is reloaded on every call, and the parsed result is stored on the view for other
    // callers to reuse.
    programParamAppView.setParsedXmlObject(ShowVSCS.loadVscsXml());
    final List<BaseModule> modulesList = VirtualNetwork.getInstance().getModules();
    // Insertion-ordered sets keep first-seen order and drop repeats, each set on its own, so the
    // two lists can differ in length.
    final LinkedHashSet<String> moduleNames = new LinkedHashSet<>();
    final LinkedHashSet<String> moduleAddress = new LinkedHashSet<>();
    final Map<String, LinkedHashSet<String>> moduleMap = new HashMap<>();

    if (programParamAppView.getParsedXmlObject() != null) {
      for (final BaseModule modules : modulesList) {
        for (final ECUInfo ecuInfo : programParamAppView.getParsedXmlObject().getDataArea().getEcuConfig()
            .getEcuInfoList()) {
          // Address "1A" becomes "0x1A" and matches a header value of "0x1a", since the comparison
          // ignores case.
          if (("0x" + modules.getAddressAsString())
              .equalsIgnoreCase(ecuInfo.getConfigData().getEcuHeader().getModuleAdress())
              && !ecuInfo.getConfigData().getEcuDetailList().isEmpty()) {
            moduleNames.add(modules.getName());
            moduleAddress.add(modules.getAddressAsString());
          }
        }
      }
    }
    moduleMap.put("moduleNames", moduleNames);
    moduleMap.put("moduleAddress", moduleAddress);
    try {
      // The output looks like {"moduleNames":["A"],"moduleAddress":["1A"]}; HashMap does not fix
      // the order of the two keys.
      finalJson = mapper.writeValueAsString(moduleMap);
    } catch (final JsonProcessingException exception) {
      LOG.error("error getting modules from virtual network:{}", exception);
    }
    return finalJson;
  }

}
