/* Stand-in for Confluence's API, not part of the plugin: a Bandana context: a space key, null for the global one. */
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {
    private final String spaceKey;

    public ConfluenceBandanaContext(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
