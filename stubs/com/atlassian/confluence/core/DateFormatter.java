/* Stand-in for Confluence's API, not part of the plugin: formats dates with a pattern and locale. */
package com.atlassian.confluence.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    private final String dateTimePattern;
    private final Locale locale;

    public DateFormatter(String dateTimePattern, Locale locale) {
        this.dateTimePattern = dateTimePattern;
        this.locale = locale;
    }

    public String formatDateTime(Date date) {
        return new SimpleDateFormat(dateTimePattern, locale).format(date);
    }
}
