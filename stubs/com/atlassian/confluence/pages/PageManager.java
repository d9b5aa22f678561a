/* Stand-in for Confluence's API, not part of the plugin: the pages of all spaces, in memory. */
package com.atlassian.confluence.pages;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageManager {
    private final Map<Long, Page> pages = new LinkedHashMap<Long, Page>();

    public synchronized Page createPage(String spaceKey, String title, String bodyAsString) {
        Page page = new Page(pages.size() + 1, spaceKey, title, bodyAsString);
        pages.put(page.getId(), page);
        return page;
    }

    /** The page, in the trash or not; null when there is none of that id. */
    public synchronized Page getPage(long id) {
        return pages.get(id);
    }

    /** The page of that title in the space, not counting those in the trash. */
    public synchronized Page getPage(String spaceKey, String title) {
        for (Page page : pages.values()) {
            if (!page.isDeleted() && page.getSpaceKey().equals(spaceKey) && page.getDisplayTitle().equals(title)) {
                return page;
            }
        }
        return null;
    }

    public synchronized void movePageAsChild(Page page, Page newParent) {
        page.setParent(newParent);
    }

    public synchronized void trashPage(Page page) {
        page.setDeleted(true);
    }
}
