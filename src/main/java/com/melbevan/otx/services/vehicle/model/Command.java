package com.melbevan.otx.services.vehicle.model;

/**
 * A diagnostic command of a module as the vehicle's definition (MDL) describes it: an item a tool
 * sends to the module rather than reads from it.
 */
public class Command extends MDLItem {
}
