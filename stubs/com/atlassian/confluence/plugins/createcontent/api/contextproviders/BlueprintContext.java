/* Stand-in for Confluence's API, not part of the plugin: the values a blueprint's page is made with. */
package com.atlassian.confluence.plugins.createcontent.api.contextproviders;

import java.util.HashMap;
import java.util.Map;

public class BlueprintContext extends HashMap<String, Object> {
    public BlueprintContext(Map<String, Object> context) {
        super(context);
    }
}
