package com.melbevan.fdt.application.jv.bev.batthealth.template;

/**
 * Thrown when a battery configuration JSON file is missing or lacks a parameter; the message tells
 * which ("JSON File Not Found" or "Config Param Missing From JSON File").
 */
public class JSONParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONParserException(String message) {
        super(message);
    }
}
