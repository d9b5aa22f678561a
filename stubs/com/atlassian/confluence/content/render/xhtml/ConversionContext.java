/* Stand-in for Confluence's API, not part of the plugin: what a macro is rendered within. */
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Declares only two methods; Confluence's interface has more, such as getPageContext.
 */
public interface ConversionContext {
    String getSpaceKey();

    ContentEntityObject getEntity();
}
