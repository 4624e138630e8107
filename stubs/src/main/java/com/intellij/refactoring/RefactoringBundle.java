// Stand-in of the host platform: the refactorings' user-visible messages.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RefactoringBundle {
    private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.RefactoringBundle");

    public static String message(String key, Object... params) {
        String value = ourBundle.getString(key);
        return params.length == 0 ? value : MessageFormat.format(value, params);
    }
}
