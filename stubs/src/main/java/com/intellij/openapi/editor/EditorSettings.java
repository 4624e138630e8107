// Stand-in of the host platform: the settings of one editor, as the right margin where lines are to wrap.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class EditorSettings {
    /** The right margin code is formatted to; the stand-in has no code style settings that change it. */
    public static final int DEFAULT_RIGHT_MARGIN = 120;

    public int getRightMargin(Project project) {
        return DEFAULT_RIGHT_MARGIN;
    }
}
