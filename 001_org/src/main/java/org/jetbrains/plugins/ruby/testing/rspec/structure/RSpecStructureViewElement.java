/*
 * Builds one node of a spec file's structure view and decides which statements become its
 * children. processPsiChild first lets the Ruby structure view take classes, modules and methods,
 * then adds RSpec groups, examples and hooks. In list mode it recurses through nested groups and
 * adds their contents flat. createTreeElement passes the same model to every child, so the whole
 * tree follows one list-view setting. getPresentation replaces the icon for RSpec calls and keeps
 * the text.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.execution.testframework.PoolOfTestIcons;
import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

/**
 * A node of a spec file's structure view: besides classes, modules and methods it shows the example groups
 * (describe, context, shared groups) with their examples and before/after hooks. In the model's list view
 * the nested groups are left out and their examples and hooks shown in the enclosing node.
 */
public class RSpecStructureViewElement extends RubyStructureViewElement {
  /**
   * Shared by every node of one tree; processPsiChild asks it whether list view is on.
   */
  private final RSpecStructureViewModel model;

  public RSpecStructureViewElement(@NotNull final RPsiElement value, final boolean isTreeRoot,
                                   @NotNull final RSpecStructureViewModel model) {
    super(value, isTreeRoot);
    this.model = model;
  }

  @Override
  protected boolean canElementHaveChildren() {
    // Groups are block calls that the Ruby structure view would not expand, so they are marked as
    // able to have children.
    return super.canElementHaveChildren() || isGroup(getValue());
  }

  @Override
  protected List<? extends RPsiElement> getElementPsiChildren() {
    // Children come from a container's statements or from a group block's body; anything else has
    // none.
    return getStatements(getValue());
  }

  @Override
  protected boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final List<RPsiElement> elements) {
    // Classes, modules and methods are handled by the Ruby structure view first; RSpec rules apply
    // only to what it rejects.
    if (super.processPsiChild(child, elements)) {
      return true;
    }
    if (!(child instanceof RCall || child instanceof RBlockCall)) {
      return false;
    }
    final RPossibleCall call = (RPossibleCall)child;
    if (isGroup(child)) {
      // Tree mode: the group becomes a node of its own, and its examples appear later as its own
      // children.
      if (!model.isListViewEnabled()) {
        elements.add(child);
        return true;
      }
      // List mode: the group's statements are added in its place, recursing into nested groups.
      // The result is true only if something was added, so a group holding just let calls adds
      // nothing and returns false.
      final int oldSize = elements.size();
      for (RPsiElement statement : getStatements(child)) {
        processPsiChild(statement, elements);
      }
      return oldSize != elements.size();
    }
    // Examples and before/after hooks become leaf nodes; other calls, such as let, are skipped.
    if (RSpecUtil.isExampleCall(call) || RSpecUtil.isExampleBeforeAfterCall(call)) {
      elements.add(child);
      return true;
    }
    return false;
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean root) {
    // Children share this node's model.
    return new RSpecStructureViewElement(psiElement, root, model);
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    final RPsiElement value = getValue();
    final Icon icon = value instanceof RPossibleCall ? getCallIcon((RPossibleCall)value) : null;
    final ItemPresentation presentation = value.getPresentation();
    // Falls back to the Ruby presentation when the call has no RSpec icon or its element gives no
    // presentation.
    if (icon == null || presentation == null) {
      return super.getPresentation();
    }
    // Keeps the element's text, drops the location string, and uses the RSpec icon.
    return new PresentationData(presentation.getPresentableText(), null, icon, null);
  }

  @Nullable
  private static Icon getCallIcon(@NotNull final RPossibleCall call) {
    // The first test that matches decides the icon, so a call that passes more than one test gets
    // the earlier icon.
    if (isGroup(call)) return RubyIcons.Rspec.Rspec_example_group_closed;
    if (RSpecUtil.isDisabledExampleCall(call)) return RubyIcons.Rspec.Rspec_example_disabled;
    if (RSpecUtil.isPendingExampleCall(call)) return PoolOfTestIcons.IGNORED_ICON;
    if (RSpecUtil.isExampleCall(call)) return RubyIcons.Rspec.Rspec_example;
    if (RSpecUtil.isExampleBeforeAfterCall(call)) return AllIcons.Nodes.Method;
    return null;
  }

  private static boolean isGroup(@NotNull final RPsiElement element) {
    // A group must be a block call, so a describe call with no block is treated as an ordinary
    // call.
    return element instanceof RBlockCall &&
           (RSpecUtil.isExampleGroupCall((RPossibleCall)element) || RSpecUtil.isSharedExampleGroup((RPossibleCall)element));
  }

  @NotNull
  private static List<? extends RPsiElement> getStatements(@NotNull final RPsiElement element) {
    if (element instanceof RContainer) {
      return ((RContainer)element).getStatements();
    }
    // A block call whose block is null yields no statements instead of failing.
    if (element instanceof RBlockCall && ((RBlockCall)element).getBlock() != null) {
      return ((RBlockCall)element).getBlock().getCompoundStatement().getStatements();
    }
    return Collections.emptyList();
  }
}
