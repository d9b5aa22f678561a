/* Stand-in for Confluence's API, not part of the plugin: Bandana, an in-memory key-value store per context. */
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandanaManager {
    private final Map<String, Object> values = new HashMap<String, Object>();

    // A list is copied in and out, as a store that serialises its values would do.
    private static Object copy(Object value) {
        return value instanceof List ? new ArrayList<Object>((List<?>) value) : value;
    }

    public synchronized Object getValue(ConfluenceBandanaContext context, String key) {
        return copy(values.get(context.getSpaceKey() + "\u0000" + key));
    }

    public synchronized void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.put(context.getSpaceKey() + "\u0000" + key, copy(value));
    }
}
