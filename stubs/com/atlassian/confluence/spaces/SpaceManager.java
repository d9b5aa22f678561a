/* Stand-in for Confluence's API, not part of the plugin: the spaces, in memory. */
package com.atlassian.confluence.spaces;

import java.util.HashMap;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new HashMap<String, Space>();

    public Space createSpace(String key) {
        Space space = new Space(key);
        spaces.put(key, space);
        return space;
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }
}
