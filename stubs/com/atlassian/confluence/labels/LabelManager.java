/* Stand-in for Confluence's API, not part of the plugin: handed in, never called. */
package com.atlassian.confluence.labels;

public class LabelManager {
}
