// Stand-in of the host platform: runs live templates in editors.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.project.Project;

public abstract class TemplateManager {
    public static TemplateManager getInstance(Project project) {
        return new TemplateManagerImpl(project);
    }
}
