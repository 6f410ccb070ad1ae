package com.melbevan.fdt.application.highpressurefueltest.common;

/**
 * Determines the type of feedback for HPFT page.
 * This pertains to ROUTINEPARAM, INJFLOWRESULT and STOPTEST. 
 */
public enum FeedbackPacketType {
  /**
   * Declaration order fixes the ordinal values. Reordering changes them.
   */
  ROUTINEPARAM,
  INJFLOWRESULT,
  STOPTEST
}
