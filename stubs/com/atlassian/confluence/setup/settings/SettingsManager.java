/* Stand-in for Confluence's API, not part of the plugin: holds the site's settings. */
package com.atlassian.confluence.setup.settings;

public class SettingsManager {
    private final Settings globalSettings;

    public SettingsManager(String baseUrl) {
        this.globalSettings = new Settings(baseUrl);
    }

    public Settings getGlobalSettings() {
        return globalSettings;
    }
}
