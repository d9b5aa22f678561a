/* Stand-in for Confluence's API, not part of the plugin: marks a value Velocity need not escape. */
package com.atlassian.confluence.velocity.htmlsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlSafe {
}
