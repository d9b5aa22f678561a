/* Stand-in for Confluence's API, not part of the plugin: the conversion context of a page. */
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;

public class DefaultConversionContext implements ConversionContext {
    private final PageContext pageContext;

    public DefaultConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public String getSpaceKey() {
        return pageContext.getEntity().getSpaceKey();
    }

    public Page getEntity() {
        return pageContext.getEntity();
    }
}
