// Stand-in of the host platform: makes URLs from their text.
package com.intellij.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Urls {
    private static final Pattern URL = Pattern.compile("^([a-zA-Z][\\w+.-]*)://([^/?#]*)([^?#]*)(.*)$");

    private Urls() {
    }

    /** The URL the text spells ("http://localhost:3000/users?x=1"), or null when it spells none. */
    public static Url parseFromIdea(CharSequence text) {
        final Matcher matcher = URL.matcher(text);
        if (!matcher.matches()) return null;
        final String scheme = matcher.group(1);
        final String authority = matcher.group(2);
        final String path = matcher.group(3);
        final String parameters = matcher.group(4);
        return new Url() {
            public String getScheme() {
                return scheme;
            }

            public String getAuthority() {
                return authority;
            }

            public String getPath() {
                return path;
            }

            public String getParameters() {
                return parameters;
            }

            public String toExternalForm() {
                return scheme + "://" + authority + path + parameters;
            }

            @Override
            public String toString() {
                return toExternalForm();
            }
        };
    }
}
