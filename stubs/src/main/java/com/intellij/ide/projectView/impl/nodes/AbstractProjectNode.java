// Stand-in of the host platform: the root node of a project view; its module and group nodes are made by
// the subclass.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ModuleGroup;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Subclasses supply the module and group nodes. createTreeNode builds any node class by
 * reflection: it takes the first public constructor with three parameters whose first two accept
 * the project and value, and it does not check the third.
 */
public abstract class AbstractProjectNode extends ProjectViewNode<Project> {
    protected AbstractProjectNode(Project project, Project value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    protected abstract AbstractTreeNode createModuleGroup(Module module)
        throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException;

    protected abstract AbstractTreeNode createModuleGroupNode(ModuleGroup moduleGroup)
        throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException;

    /** Makes a node of the class through its (Project, value's class, ViewSettings) constructor. */
    public static AbstractTreeNode createTreeNode(Class<? extends AbstractTreeNode> nodeClass, Project project, Object value,
                                                  ViewSettings settings)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        for (Constructor<?> constructor : nodeClass.getConstructors()) {
            final Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 3 && types[0].isInstance(project) && types[1].isInstance(value)) {
                return (AbstractTreeNode) constructor.newInstance(project, value, settings);
            }
        }
        throw new NoSuchMethodException(nodeClass.getName() + "(Project, " + value.getClass().getName() + ", ViewSettings)");
    }

    @Override
    protected void update(PresentationData presentation) {
        presentation.setPresentableText(getProject().getName());
    }

    /** Files under the project's folder. */
    @Override
    public boolean contains(VirtualFile file) {
        final VirtualFile baseDir = getProject().getBaseDir();
        return baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false);
    }
}
