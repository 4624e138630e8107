// Stand-in of the host platform: the platform's messages about languages and references.
package com.intellij.lang;

import java.text.MessageFormat;
import java.util.Map;

public class LangBundle {
    private static final Map<String, String> MESSAGES = Map.of(
        "error.cannot.resolve", "Cannot resolve",
        "terms.file", "file",
        "terms.directory", "directory");

    private LangBundle() {
    }

    public static String message(String key, Object... params) {
        final String pattern = MESSAGES.get(key);
        return pattern == null ? key : MessageFormat.format(pattern, params);
    }
}
