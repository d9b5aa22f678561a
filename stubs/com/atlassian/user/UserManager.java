/* Stand-in for Confluence's API, not part of the plugin: the user directory, in memory. */
package com.atlassian.user;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserManager {
    private final Map<String, User> users = new LinkedHashMap<String, User>();

    public void addUser(User user) {
        users.put(user.getName(), user);
    }

    /** Null for an unknown name. */
    public User getUser(String name) throws EntityException {
        return users.get(name);
    }
}
