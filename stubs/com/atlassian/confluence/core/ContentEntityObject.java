/* Stand-in for Confluence's API, not part of the plugin: a piece of content with an id and a body
 * in storage format. */
package com.atlassian.confluence.core;

public abstract class ContentEntityObject {
    private final long id;
    private String bodyAsString;

    protected ContentEntityObject(long id, String bodyAsString) {
        this.id = id;
        this.bodyAsString = bodyAsString;
    }

    public long getId() {
        return id;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }
}
