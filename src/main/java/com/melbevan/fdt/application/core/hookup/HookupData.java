package com.melbevan.fdt.application.core.hookup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The content of one hookup screen: title, text lines, graphic and help link, read from the
 * resource /hookup/&lt;id&gt;.json. Text fields hold a string or a list of strings.
 */
public class HookupData {

    private static final Logger LOG = LoggerFactory.getLogger(HookupData.class);

    private final String hookupId;
    private JsonNode data;

    public HookupData(final String hookupId) {
        this.hookupId = hookupId;
    }

    /** @return true when the hookup's content was found and read */
    public boolean load() {
        try (InputStream in = HookupData.class.getResourceAsStream("/hookup/" + hookupId + ".json")) {
            if (in == null) {
                return false;
            }
            data = new ObjectMapper().readTree(in);
            return true;
        } catch (IOException e) {
            LOG.error("Hookup data {} unreadable", hookupId, e);
            return false;
        }
    }

    /** @return the text of that field, or null when it is not there */
    public String getString(final String field) {
        final JsonNode node = data == null ? null : data.get(field);
        return node == null || node.isNull() ? null : node.asText();
    }

    /** @return the lines of that field, or null when it is not there */
    public List<TextItem> getTextItems(final String field) {
        final JsonNode node = data == null ? null : data.get(field);
        if (node == null || node.isNull()) {
            return null;
        }
        final List<TextItem> items = new ArrayList<>();
        if (node.isArray()) {
            for (final JsonNode line : node) {
                items.add(new TextItem(line.asText()));
            }
        } else {
            items.add(new TextItem(node.asText()));
        }
        return items;
    }
}
