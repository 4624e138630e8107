// Stand-in of the host platform: runs live templates in editors; an editor has at most one running at a time.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class TemplateManagerImpl extends TemplateManager {
    private static final Map<Editor, TemplateState> ourStates = new WeakHashMap<>();
    private final Project myProject;

    public TemplateManagerImpl(Project project) {
        myProject = project;
    }

    /** Whether templates are left out, as they are in unit tests of the host. */
    public boolean shouldSkipInTests() {
        return ApplicationManager.getApplication() != null && ApplicationManager.getApplication().isUnitTestMode();
    }

    public static TemplateState getTemplateState(Editor editor) {
        synchronized (ourStates) {
            return ourStates.get(editor);
        }
    }

    /**
     * Starts a template whose segments all take the text typed into the primary one; the listener hears whether
     * it was finished (true) or broken off.
     */
    public TemplateState startTemplate(Editor editor, List<TextRange> segments, int primary, Consumer<Boolean> listener) {
        final TemplateState state = new TemplateState(myProject, editor, segments, primary, finished -> {
            try {
                listener.accept(finished);
            } finally {
                synchronized (ourStates) {
                    ourStates.remove(editor);
                }
            }
        });
        synchronized (ourStates) {
            ourStates.put(editor, state);
        }
        return state;
    }
}
