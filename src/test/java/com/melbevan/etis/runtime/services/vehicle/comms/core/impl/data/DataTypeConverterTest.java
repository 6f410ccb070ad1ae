/*
 * Parses a small MDX document with one DID holding a 12-bit signed sub-field. It checks that
 * DataTypeConverter decodes and encodes negative values through two's complement and the
 * resolution.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.services.mdx.MdxHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * A SIGNED sub-field of the MDX is two's complement over its own bits, scaled by its resolution.
 */
public class DataTypeConverterTest {

    /**
     * DID 4660 is 0x1234. TRIM covers bits 0 to 11, is SIGNED, and has resolution 1/2 with offset
     * 0.
     */
    private static final String MDX = "<MDX><DID NUMBER=\"4660\"><NAME>1234</NAME><BYTE_SIZE>2</BYTE_SIZE>"
            + "<SUB_FIELD><NAME>TRIM</NAME><LEAST_SIG_BIT>0</LEAST_SIG_BIT><MOST_SIG_BIT>11</MOST_SIG_BIT>"
            + "<DATA_DEFINITION><DATA_TYPE>SIGNED</DATA_TYPE><NUMERIC_PARAMETERS><RESOLUTION><NUMERATOR>1</NUMERATOR>"
            + "<DENOMINATOR>2</DENOMINATOR></RESOLUTION><OFFSET>0</OFFSET><UNITS>PERCENT</UNITS></NUMERIC_PARAMETERS>"
            + "</DATA_DEFINITION></SUB_FIELD></DID></MDX>";

    @Test
    public void signedSubFieldDecodesAndEncodesNegativeValues() throws Exception {
        // DID 0x1234 with bits 0 to 11 selects the TRIM sub-field.
        SubField trim = new MdxHelper("TEST", DefaultNodeInfoService.xmlResolver(DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new ByteArrayInputStream(MDX.getBytes(StandardCharsets.UTF_8)))))
                .getSubField(0x1234, 0, 11);
        DataTypeConverter<Double> converter = new DataTypeConverter<>(trim, Double.class, null);
        // 0xFFE in 12 bits is -2, the four bits above belong to another sub-field
        assertEquals(-1.0, converter.decode(ByteCollection.parse("5FFE")), 0);
        // Encoding reverses it: -1.0 ÷ 1/2 = -2, which in 12 bits is 0xFFE. Written into two bytes
        // that is 0F FE, with the upper four bits zero.
        assertEquals("[0F,FE]", converter.encode(-1.0, 2).toString());
    }
}
