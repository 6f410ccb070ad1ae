package com.melbevan.fdt.application.core.Signal;

/**
 * The latest decoded values of an application's signals; a tool's signal processor may hold one.
 */
public class ApplicationSignalValueCache {
}
