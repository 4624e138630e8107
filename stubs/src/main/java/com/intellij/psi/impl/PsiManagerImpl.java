// Stand-in of the host platform: the PSI manager of a project, which tells its listeners of tree changes.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;

public class PsiManagerImpl extends PsiManagerEx {
    public PsiManagerImpl(Project project) {
        super(project);
    }
}
