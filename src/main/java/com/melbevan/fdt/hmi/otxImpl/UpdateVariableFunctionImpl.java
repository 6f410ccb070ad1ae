package com.melbevan.fdt.hmi.otxImpl;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;
import com.melbevan.otx.services.ui.command.CreateScreenArgumentFromJson;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define IF function to update variable
 */
public class UpdateVariableFunctionImpl {

  private static final Logger LOG = LoggerFactory.getLogger(UpdateVariableFunctionImpl.class);
  private OtxHmiWebApplication otxHmiWebApplication;

  /**
   * Constructor
   * 
   * @param otxHmiWebApplication
   *        the screen application
   */
  public UpdateVariableFunctionImpl(OtxHmiWebApplication otxHmiWebApplication) {
    this.otxHmiWebApplication = otxHmiWebApplication;
  }

  /**
   * Provide an implementation of the OTX function UpdateVariable.
   * This function creates a screen argument from the JSON string
   * representation of the argument type and value as well as the variable name.
   * 
   * @param args
   *        The first argument is unused. The second argument should
   *        represent the screen/window id in which to find the UiVariable to
   *        search for. The third represents the fully qualified UiArgument
   *        type. The fourth argument is the display name of the UiVariable
   *        to look for in the screen. The fifth argument represents a JSON
   *        representation of the UiArgument object including its type (which
   *        is typically the same as the fully qualified class name of the
   *        argument). All other arguments are ignored.
   * @return null
   */
  public Object function(Object[] args) {
    // These casts and indexes sit outside the try, so fewer than five arguments or a non-String
    // value throws to the caller instead of being logged.
    String screenId = (String) args[1];
    String argumentType = (String) args[2];
    String varName = (String) args[3];
    String jsonRep = (String) args[4]; // json representation of the type
    // given in the third argument

    try {
      CreateScreenArgumentFromJson cmd = new CreateScreenArgumentFromJson(
          argumentType, jsonRep);
      // The JSON is turned into a screen argument by the command invoker before any screen is
      // touched, so a failure here leaves the variable unchanged.
      Object screenArg = CommandHelper.getCommandInvoker().invoke(cmd);
      otxHmiWebApplication.updateVariable(screenId, varName, screenArg);
    } catch (IOException e) {
      // Failures are logged and swallowed. The method still returns null.
      LOG.error("{} failed", "UpdateVariableFunctionImpl ", e);

    } catch (UnsupportedOperationException uoe) {
      LOG.error("Unsupported variable type: {}", uoe);
    }
    return null;
  }
}
