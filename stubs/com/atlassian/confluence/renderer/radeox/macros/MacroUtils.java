/* Stand-in for Confluence's API, not part of the plugin: a macro's Velocity context. */
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<String, Object>();
    }
}
