package com.melbevan.fdrs.comms.rnd.model.mdl2.api;

/**
 * How an ASCII value of an MDL2 signal is laid out in its field: the fill value of unused bytes
 * (e.g. "0x00") and the justification ("left" or "right").
 */
public interface AsciiParameters {

    String getAsciiFillValue();

    void setAsciiFillValue(String asciiFillValue);

    String getJustification();

    void setJustification(String justification);
}
