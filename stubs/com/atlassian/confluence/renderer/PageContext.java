/* Stand-in for Confluence's API, not part of the plugin: the page being rendered. */
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.pages.Page;

public class PageContext {
    private final Page page;

    public PageContext(Page page) {
        this.page = page;
    }

    public Page getEntity() {
        return page;
    }
}
