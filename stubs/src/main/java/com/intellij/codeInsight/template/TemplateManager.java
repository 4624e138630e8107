// Stand-in of the host platform: runs live templates in editors.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.project.Project;

public abstract class TemplateManager {
    public static TemplateManager getInstance(Project project) {
        return new TemplateManagerImpl(project);
    }

    public Template createTemplate(String key, String group) {
        return new Template();
    }

    /** Puts the template's text in at the caret, which then stands at the end of it. */
    public void startTemplate(com.intellij.openapi.editor.Editor editor, Template template) {
        final int offset = editor.getCaretModel().getOffset();
        editor.getDocument().insertString(offset, template.getTemplateText());
        editor.getCaretModel().moveToOffset(offset + template.getTemplateText().length());
    }
}
