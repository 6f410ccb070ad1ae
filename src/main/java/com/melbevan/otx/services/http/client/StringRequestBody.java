package com.melbevan.otx.services.http.client;

import java.nio.charset.StandardCharsets;

/**
 * A request body made of text, sent as UTF-8.
 */
public class StringRequestBody {

    private final String content;

    public StringRequestBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public byte[] getBytes() {
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
