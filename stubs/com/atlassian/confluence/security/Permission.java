/* Stand-in for Confluence's API, not part of the plugin: the permissions asked for. */
package com.atlassian.confluence.security;

public enum Permission {
    ADMINISTER, EDIT
}
