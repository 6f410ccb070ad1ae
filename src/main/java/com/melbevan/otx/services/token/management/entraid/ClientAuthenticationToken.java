package com.melbevan.otx.services.token.management.entraid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields the program authenticates itself with when it asks the sign-in service for a token.
 */
public class ClientAuthenticationToken {

    private final Map<String, String> fields;

    public ClientAuthenticationToken(Map<String, String> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    /**
     * @return the fields as an application/x-www-form-urlencoded body
     */
    public String toFormData() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
