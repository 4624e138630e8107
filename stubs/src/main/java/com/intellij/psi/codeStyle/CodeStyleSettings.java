// Stand-in of the host platform: a project's code style: the common settings of each language and the
// plug-ins' own.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
    /** Calls written with parentheses around their arguments: foo(a, b). */
    public boolean PARENTHESES_AROUND_METHOD_ARGUMENTS = true;

    private final Map<String, CommonCodeStyleSettings> myCommonSettings = new HashMap<>();

    public synchronized CommonCodeStyleSettings getCommonSettings(Language language) {
        return myCommonSettings.computeIfAbsent(language.getID(), id -> new CommonCodeStyleSettings());
    }
}
