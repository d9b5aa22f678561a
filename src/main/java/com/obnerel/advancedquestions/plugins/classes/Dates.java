/*
 * Formats dates for display using the current user's Confluence date preferences. Stored dates are
 * plain "yyyy-MM-dd HH:mm" strings. getDateFormattedIso produces them, and the string overloads
 * parse that pattern back before passing the Date to the preference-based formatter, optionally
 * adding a start time.
 */
package com.obnerel.advancedquestions.plugins.classes;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dates {

    public static final Logger log = LoggerFactory.getLogger("com.atlassian.confluence.lifecycle");
   
	private UserAccessor userAccessor;
    private FormatSettingsManager formatSettingsManager;
    private LocaleManager localeManager;
   
    public Dates(UserAccessor userAccessor, FormatSettingsManager formatSettingsManager, LocaleManager localeManager ) {
        this.userAccessor = userAccessor;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
    }
   
    public static String getDateFormattedIso(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
		
	}
    public String getDateFormatted(Date date)
	{
		String res = "";
	    ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		ConfluenceUserPreferences preferences =  userAccessor.getConfluenceUserPreferences(user);
		
		// The formatter follows the current user's date preferences together with the site format
		// settings and locale.
		DateFormatter dateFormatter =  preferences.getDateFormatter(formatSettingsManager, localeManager);

		res = dateFormatter.formatDateTime(date);
		// Removing " 00:00" makes a midnight timestamp show the date alone; any other time of day
		// is kept.
		return res.replace(" 00:00", "");
	}
    public String getDateFormatted(String date)
	{
		DateFormat formatter_iso;  
	    formatter_iso = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		
		String res = "";
		try {
			// The input must match the pattern getDateFormattedIso writes; on a parse failure the
			// stack trace is printed and an empty string is returned.
			Date ddate = formatter_iso.parse(date);
			res = getDateFormatted(ddate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return res;
	}
    public String getDateFormatted(String date, String starttime)
	{
		String res = getDateFormatted(date);
		// starttime must be non-null; when the date fails to parse, the result is just a space
		// followed by starttime.
		if(! starttime.isEmpty()) {
			res += " " + starttime;
		}
		return res;
	}

   
}
