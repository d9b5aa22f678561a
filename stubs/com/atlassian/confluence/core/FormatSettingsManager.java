/* Stand-in for Confluence's API, not part of the plugin: the site's date-time pattern. */
package com.atlassian.confluence.core;

public class FormatSettingsManager {
    private String dateTimeFormat = "MMM dd, yyyy HH:mm";

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }
}
