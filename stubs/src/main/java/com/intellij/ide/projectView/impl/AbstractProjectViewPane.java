// Stand-in of the host platform: one view of the project view tool window (Project, Packages, ...): a tree with
// its title and icon.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;

public abstract class AbstractProjectViewPane implements Disposable {
    protected final Project myProject;
    protected JTree myTree;

    protected AbstractProjectViewPane(Project project) {
        myProject = project;
    }

    public abstract String getTitle();

    public abstract Icon getIcon();

    public abstract String getId();

    /** Orders the panes in the tool window: lighter first. */
    public abstract int getWeight();

    public abstract JComponent createComponent();

    public JTree getTree() {
        return myTree;
    }

    public Project getProject() {
        return myProject;
    }

    @Override
    public void dispose() {
    }
}
