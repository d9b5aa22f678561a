/* Stand-in for Confluence's API, not part of the plugin: a page of a space, under a parent page or
 * none, and in the trash once deleted. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public class Page extends ContentEntityObject {
    private final String spaceKey;
    private final String title;
    private Page parent;
    private boolean deleted;

    public Page(long id, String spaceKey, String title, String bodyAsString) {
        super(id, bodyAsString);
        this.spaceKey = spaceKey;
        this.title = title;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getDisplayTitle() {
        return title;
    }

    /** The path, below the base URL, at which the host shows the page. */
    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + getId();
    }

    public Page getParent() {
        return parent;
    }

    void setParent(Page parent) {
        this.parent = parent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }
}
