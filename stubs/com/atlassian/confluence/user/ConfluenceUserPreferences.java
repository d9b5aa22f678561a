/* Stand-in for Confluence's API, not part of the plugin: one user's display preferences. */
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.user.User;

public class ConfluenceUserPreferences {
    private final User user;

    public ConfluenceUserPreferences(User user) {
        this.user = user;
    }

    /**
     * Unlike Confluence, ignores the user's time zone; the JVM default applies.
     */
    public DateFormatter getDateFormatter(FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
        return new DateFormatter(formatSettingsManager.getDateTimeFormat(), localeManager.getLocale(user));
    }
}
