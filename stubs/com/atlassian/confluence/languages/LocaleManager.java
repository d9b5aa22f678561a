/* Stand-in for Confluence's API, not part of the plugin: every user reads in the site's locale. */
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

public class LocaleManager {
    private Locale siteLocale = Locale.ENGLISH;

    public Locale getLocale(User user) {
        return siteLocale;
    }
}
