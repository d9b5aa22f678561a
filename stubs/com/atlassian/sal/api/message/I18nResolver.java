/* Stand-in for SAL's API, not part of the plugin: texts from the plugin's i18n properties resource. */
package com.atlassian.sal.api.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class I18nResolver {
    private final Properties texts = new Properties();

    /** location: the resource's base name, as the descriptor gives it, such as "advancedquestions". */
    public I18nResolver(String location) {
        try (InputStream in = I18nResolver.class.getClassLoader().getResourceAsStream(location.replace('.', '/') + ".properties")) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of a key, or the key itself where there is none. */
    public String getText(String key) {
        return texts.getProperty(key, key);
    }
}
