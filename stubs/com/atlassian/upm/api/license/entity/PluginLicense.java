/* Stand-in for UPM's API, not part of the plugin: an installed licence, which UPM alone hands in. */
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();
}
