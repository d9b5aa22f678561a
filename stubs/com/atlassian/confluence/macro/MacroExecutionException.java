/* Stand-in for Confluence's API, not part of the plugin: a macro that could not render. */
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
    public MacroExecutionException(String message) {
        super(message);
    }
}
