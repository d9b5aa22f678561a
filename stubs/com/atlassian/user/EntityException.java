/* Stand-in for Confluence's API, not part of the plugin: a failed user lookup. */
package com.atlassian.user;

public class EntityException extends Exception {
    public EntityException(String message) {
        super(message);
    }
}
