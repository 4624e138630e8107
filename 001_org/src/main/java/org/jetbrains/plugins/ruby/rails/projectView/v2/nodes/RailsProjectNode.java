/*
 * Builds the root node of a Rails project view, whose children are one RailsModuleNode per module
 * that RailsUtil reports as having Rails support. The node is always expanded and cannot be
 * deleted. Module groups and single modules are wrapped in further RailsProjectNode instances
 * through the inherited createTreeNode helper. Both sort weights are read from the SortInfo
 * returned by getSortInformation.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ModuleGroup;
import com.intellij.ide.projectView.impl.nodes.AbstractProjectNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class RailsProjectNode extends AbstractProjectNode implements RailsNodeDescriptor {

    public RailsProjectNode(Project project, ViewSettings viewSettings) {
        // The project is passed both as the owning project and as the node's value.
        super(project, project, viewSettings);
    }

    @Override
    @NotNull
    public Collection<? extends AbstractTreeNode> getChildren() {
        assert myProject != null;
        // A project with no Rails-enabled modules yields an empty list, not null.
        final Module[] modules = RailsUtil.getAllModulesWithRailsSupport(myProject);
        final List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
        for (Module module : modules) {
            result.add(new RailsModuleNode(module, getSettings()));
        }
        return result;
    }

    @Override
    public boolean isAlwaysExpand() {
        return true;
    }

    @Override
    protected AbstractTreeNode createModuleGroup(Module module) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        // The reflection exceptions declared here come from createTreeNode and propagate to the
        // caller unchanged.
        return createTreeNode(RailsProjectNode.class, getProject(), module, getSettings());
    }

    @Override
    protected AbstractTreeNode createModuleGroupNode(ModuleGroup group) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        return createTreeNode(RailsProjectNode.class, getProject(), group, getSettings());
    }

    @Override
    @Nullable
    @NonNls
    public Condition<AnAction> getPreselectNewActionCondition() {
        return null;
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.DEFAULT_NODE;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public int getWeight() {
        // Weight and type-sort weight both derive from getSortInformation, so overriding that one
        // method changes both orderings.
        return getSortInformation().getWeight();
    }

    @Override
    public int getTypeSortWeight(boolean sortByType) {
        return getSortInformation().getTypeSortWeight(sortByType);
    }
}
