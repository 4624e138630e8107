// Stand-in of the host platform: the host's own user-visible messages.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class IdeBundle {
    private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.IdeBundle");

    public static String message(String key, Object... params) {
        String value = ourBundle.getString(key);
        return params.length == 0 ? value : MessageFormat.format(value, params);
    }
}
