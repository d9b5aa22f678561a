/* Stand-in for Confluence's API, not part of the plugin: a Confluence user. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public class ConfluenceUser implements User {
    private final String name;
    private final String fullName;

    public ConfluenceUser(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}
