/* Stand-in for Confluence's API, not part of the plugin: a content template's context provider. */
package com.atlassian.confluence.plugins.createcontent.api.contextproviders;

import java.util.Map;

public abstract class AbstractBlueprintContextProvider {
    protected abstract BlueprintContext updateBlueprintContext(BlueprintContext blueprintContext);

    /** What Confluence's create dialog calls, with the values it has, spaceKey among them. */
    public Map<String, Object> getContextMap(Map<String, Object> context) {
        return updateBlueprintContext(new BlueprintContext(context));
    }
}
