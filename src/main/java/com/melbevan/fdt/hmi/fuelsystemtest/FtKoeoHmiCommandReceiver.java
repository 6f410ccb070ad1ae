/*
 * Declares an empty class with no fields or methods.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

public class FtKoeoHmiCommandReceiver {
}
