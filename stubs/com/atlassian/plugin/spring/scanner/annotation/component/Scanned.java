/* Stand-in for the spring scanner's annotation, not part of the plugin: a class built by the host. */
package com.atlassian.plugin.spring.scanner.annotation.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scanned {
}
