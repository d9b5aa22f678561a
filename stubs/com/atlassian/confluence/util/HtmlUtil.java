/* Stand-in for Confluence's API, not part of the plugin: HTML escaping. */
package com.atlassian.confluence.util;

public class HtmlUtil {
    public static String htmlEncode(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
