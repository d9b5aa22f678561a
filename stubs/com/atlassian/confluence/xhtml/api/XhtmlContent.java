/* Stand-in for Confluence's API, not part of the plugin: reads and rewrites the macros of a body in
 * storage format, <ac:structured-macro ac:name="..."> with <ac:parameter ac:name="..."> values. */
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.util.HtmlUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XhtmlContent {
    /**
     * A nested macro ends the outer match at its own closing tag, unlike a real parser.
     */
    private static final Pattern MACRO = Pattern.compile(
            "<ac:structured-macro\\s+ac:name=\"([^\"]*)\"[^>]*?(?:/>|>(.*?)</ac:structured-macro>)", Pattern.DOTALL);
    private static final Pattern PARAMETER = Pattern.compile(
            "<ac:parameter\\s+ac:name=\"([^\"]*)\"[^>]*?(?:/>|>(.*?)</ac:parameter>)", Pattern.DOTALL);

    /** Puts in place of each macro of the body what the function makes of its definition. */
    public String replaceMacros(String storage, Function<MacroDefinition, String> replacement) {
        Matcher macro = MACRO.matcher(storage);
        StringBuffer out = new StringBuffer();
        while (macro.find()) {
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            Matcher parameter = PARAMETER.matcher(macro.group(2) == null ? "" : macro.group(2));
            while (parameter.find()) {
                parameters.put(parameter.group(1), unescape(parameter.group(2) == null ? "" : parameter.group(2)));
            }
            String replaced = replacement.apply(new MacroDefinition(macro.group(1), parameters));
            macro.appendReplacement(out, Matcher.quoteReplacement(replaced));
        }
        macro.appendTail(out);
        return out.toString();
    }

    /**
     * The context is unused, and each macro is written back with only its name and parameters,
     * losing its body and other attributes.
     */
    public String updateMacroDefinitions(String storage, ConversionContext context, MacroDefinitionUpdater updater) {
        return replaceMacros(storage, definition -> toStorage(updater.update(definition)));
    }

    private static String toStorage(MacroDefinition definition) {
        StringBuilder out = new StringBuilder("<ac:structured-macro ac:name=\"" + HtmlUtil.htmlEncode(definition.getName()) + "\">");
        for (Map.Entry<String, String> parameter : definition.getParameters().entrySet()) {
            out.append("<ac:parameter ac:name=\"").append(HtmlUtil.htmlEncode(parameter.getKey())).append("\">")
                    .append(HtmlUtil.htmlEncode(parameter.getValue())).append("</ac:parameter>");
        }
        return out.append("</ac:structured-macro>").toString();
    }

    private static String unescape(String xml) {
        return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
