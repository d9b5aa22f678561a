/* Stand-in for Confluence's API, not part of the plugin: changes a macro of a body. */
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {
    MacroDefinition update(MacroDefinition macroDefinition);
}
