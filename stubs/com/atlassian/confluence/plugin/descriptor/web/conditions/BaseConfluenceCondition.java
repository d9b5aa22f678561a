/* Stand-in for Confluence's API, not part of the plugin: a web item's condition. */
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Map;

public abstract class BaseConfluenceCondition {
    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);

    /** What Confluence calls, with the space of the page the item would be shown on under "space". */
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new WebInterfaceContext((Space) context.get("space")));
    }
}
