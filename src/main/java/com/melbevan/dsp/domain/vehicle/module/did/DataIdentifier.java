package com.melbevan.dsp.domain.vehicle.module.did;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DID as its definition describes it (number, size in bytes, subfields) with the data a module
 * last gave for it.
 */
public class DataIdentifier {

    private final int id;

    private int size;

    private final List<Subfield> subfields = new ArrayList<>();

    private byte[] data;

    public DataIdentifier(int id, int size, List<Subfield> subfields) {
        this.id = id;
        this.size = size;
        for (Subfield subfield : subfields) {
            subfield.setDid(this);
            this.subfields.add(subfield);
        }
    }

    public int getId() {
        return id;
    }

    /** The number as four hex digits, for example "F40C". */
    public String getIdAsString() {
        return String.format("%04X", id);
    }

    /** The size of the DID's data in bytes. */
    public int getSize() {
        return size;
    }

    /** Whether the definition gives the DID's size, so that its data can be checked against it. */
    public boolean hasMDLData() {
        return size > 0;
    }

    public List<Subfield> getSubfields() {
        return Collections.unmodifiableList(subfields);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** The data as upper-case hex, two digits a byte, for example "0C1A"; "" when there is none. */
    public String getDataAsString() {
        StringBuilder text = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                text.append(String.format("%02X", b & 0xFF));
            }
        }
        return text.toString();
    }

    /** Sets the data of a DID whose size depends on its content; the size becomes the data's. */
    public void setDataForVariableLengthDid(byte[] data) {
        this.data = data;
        this.size = data.length;
    }
}
