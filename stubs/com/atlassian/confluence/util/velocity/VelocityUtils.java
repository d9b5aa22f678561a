/* Stand-in for Confluence's API, not part of the plugin: renders Velocity templates of the classpath. */
package com.atlassian.confluence.util.velocity;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class VelocityUtils {
    private static VelocityEngine engine;

    private static synchronized VelocityEngine engine() {
        if (engine == null) {
            engine = new VelocityEngine();
            engine.setProperty("resource.loader", "class");
            engine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
            engine.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
            engine.init();
        }
        return engine;
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        // There is no HTML escaping of references here, so @HtmlSafe changes nothing; Confluence
        // escapes the references it does not mark.
        engine().getTemplate(templateName, "UTF-8").merge(new VelocityContext(new HashMap<String, Object>(context)), out);
        return out.toString();
    }

    public static String getRenderedContent(String template, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        engine().evaluate(new VelocityContext(new HashMap<String, Object>(context)), out, "content", template);
        return out.toString();
    }
}
