/* Stand-in for Confluence's API, not part of the plugin: a macro of a page body. */
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {
    /**
     * Confluence also has PLAIN_TEXT and RICH_TEXT bodies and INLINE output.
     */
    enum BodyType { NONE }

    enum OutputType { BLOCK }

    String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();
}
