/* Stand-in for Confluence's API, not part of the plugin: a space and its administrators. */
package com.atlassian.confluence.spaces;

import java.util.HashSet;
import java.util.Set;

public class Space {
    private final String key;
    private final Set<String> administrators = new HashSet<String>();

    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Set<String> getAdministrators() {
        return administrators;
    }
}
