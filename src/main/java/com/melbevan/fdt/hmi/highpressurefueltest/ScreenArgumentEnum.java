package com.melbevan.fdt.hmi.highpressurefueltest;

/**
 * Names of the screen arguments that the high-pressure fuel test passes to its pages.
 */
public enum ScreenArgumentEnum {
    HPFT_COUNTDOWN_TIME,
    HPFT_ROUTINE_PARAM,
    HPFT_TEST_RESULTS
}
