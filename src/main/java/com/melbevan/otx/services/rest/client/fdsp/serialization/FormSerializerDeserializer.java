/*
 * Turns a map into an application/x-www-form-urlencoded string, encoding keys and values as UTF-8
 * in the map's iteration order.
 */
package com.melbevan.otx.services.rest.client.fdsp.serialization;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Writes name-value pairs as an HTML form body ("a=1&b=2", each part URL-encoded).
 */
public class FormSerializerDeserializer {

    public String writeValueAsString(Map<String, ?> values) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // The separator goes before every pair except the first, so an empty map yields an
            // empty string.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            // A null value still writes its key and '=': {a="1 2", b=null} gives "a=1+2&b=". Other
            // values are turned into text with toString() before encoding.
            if (entry.getValue() != null) {
                form.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
