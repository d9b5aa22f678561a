/* Stand-in for Confluence's API, not part of the plugin: an action on a space. */
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public abstract class AbstractSpaceAction extends ConfluenceActionSupport {
}
