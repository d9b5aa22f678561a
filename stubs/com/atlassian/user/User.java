/* Stand-in for Confluence's API, not part of the plugin: a user. */
package com.atlassian.user;

public interface User {
    String getName();

    String getFullName();
}
