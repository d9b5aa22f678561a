/* Stand-in for Confluence's API, not part of the plugin: a webwork action, run through execute. */
package com.atlassian.confluence.core;

public class ConfluenceActionSupport {
    public String execute() throws Exception {
        return "success";
    }
}
