/*
 * Passes a routine parameter command from the HMI to the high pressure fuel test. executeHPFT logs
 * the raw argument string and hands it unchanged to executeHPFTWithRoutineParamOverride on the
 * impl given at construction.
 */
package com.melbevan.fdt.application.highpressurefueltest.commands;

import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RoutineParamCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPFTRoutineParamCommandReceiver implements RoutineParamCommandReceiver {

  private static final Logger LOG = LoggerFactory
          .getLogger(HPFTRoutineParamCommandReceiver.class);

  /**
   * This reference is the only state the receiver holds.
   */
  private final HighPressureFuelTestImpl highPressureFuelTestImpl;

  public HPFTRoutineParamCommandReceiver(HighPressureFuelTestImpl highPressureFuelTestImpl) {
    this.highPressureFuelTestImpl = highPressureFuelTestImpl;
  }

  public void executeHPFT(String routineParamOverrideArguments) {
    LOG.info("Execute HPFT Called");
    LOG.info("Routine Param Arguments: " + routineParamOverrideArguments);
    highPressureFuelTestImpl.executeHPFTWithRoutineParamOverride(routineParamOverrideArguments);
  }
}
