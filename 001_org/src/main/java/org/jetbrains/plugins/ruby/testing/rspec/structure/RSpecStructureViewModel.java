/*
 * Builds the structure-view model for an RSpec Ruby file. getRoot wraps the root PSI element in an
 * RSpecStructureViewElement that also receives this model, and the tree shows file, class,
 * block-call and method nodes. Four filters share BaseFilter, which lets every non-block-call node
 * through and asks each subclass whether a given block call stays visible. A grouper that never
 * groups acts only as a toggle named LIST_VIEW_GROUPER; isListViewEnabled reads that toggle from
 * the TreeActionsOwner, so setTreeActionsOwner must be called first or list view reads as off.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.execution.testframework.PoolOfTestIcons;
import com.intellij.icons.AllIcons;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.structureView.newStructureView.TreeActionsOwner;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Group;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider {
  /**
   * Element types handed to the base class through getSuitableClasses; other PSI types are not
   * treated as structure nodes.
   */
  private static final Class[] suitableClasses = {RFile.class, RClass.class, RBlockCall.class, RMethod.class};

  private final Filter[] filters;
  private final Grouper[] groupers;
  private final RPsiElement rootElement;

  /**
   * Stays null until setTreeActionsOwner is called, and while null isListViewEnabled returns
   * false.
   */
  @Nullable
  private TreeActionsOwner treeActionsOwner;

  /**
   * The same string is the grouper's name and the key isListViewEnabled asks the owner about, so
   * both sides stay in step only through this constant.
   */
  static final String LIST_VIEW_GROUPER = "FakeListViewGrouper";

  public RSpecStructureViewModel(RPsiElement rootElement, @Nullable Editor editor) {
    super(editor, rootElement.getContainingFile());
    this.rootElement = rootElement;

    // The order here is the order getFilters returns, since the same array is handed out on every
    // call.
    filters = new Filter[]{new HideBeforeAfterCallsFilter(), new HideActiveExamplesFilter(), new HidePendingExamplesFilter(), new HideDisabledExamplesFilter()};

    groupers = new Grouper[]{new FakeListViewGrouper()};
  }

  @NotNull
  @Override
  public Filter[] getFilters() {
    return filters;
  }

  @NotNull
  @Override
  public Sorter[] getSorters() {
    // Builds a new one-element array on each call, so alphabetical sorting is the only sorter
    // offered.
    return new Sorter[]{Sorter.ALPHA_SORTER};
  }

  @NotNull
  @Override
  public Grouper[] getGroupers() {
    return groupers;
  }

  @NotNull
  @Override
  public StructureViewTreeElement getRoot() {
    // Builds a fresh root element for rootElement on every call and passes this model along with
    // it.
    return new RSpecStructureViewElement(rootElement, true, this);
  }

  /**
   * True only when an owner has been set and it reports the LIST_VIEW_GROUPER action as active;
   * either check failing gives false.
   */
  public boolean isListViewEnabled() {
    if (treeActionsOwner == null) {
      return false;
    }

    if (!treeActionsOwner.isActionActive(LIST_VIEW_GROUPER)) {
      return false;
    }

    return true;
  }

  public void setTreeActionsOwner(TreeActionsOwner treeActionsOwner) {
    this.treeActionsOwner = treeActionsOwner;
  }

  /**
   * Re-reads the file from rootElement on each call; the constructor passed the same file to the
   * base class.
   */
  protected PsiFile getPsiFile() {
    return rootElement.getContainingFile();
  }

  @NotNull
  protected Class[] getSuitableClasses() {
    return suitableClasses;
  }

  /**
   * A file always shows an expand marker, and a do-block call shows one only when RSpecUtil treats
   * its call as an example group. Every other value, including brace-style block calls, returns
   * false.
   */
  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    Object value = element.getValue();

    if (value instanceof RFile) {
      return true;
    }
    else if (value instanceof RDoBlockCall) {
      return RSpecUtil.isExampleGroupCall(((RDoBlockCall)value).getCall());
    }

    return false;
  }

  /**
   * Do-block calls that are before/after hooks or examples are fixed as leaves; all other values,
   * including brace-style block calls, may still have children.
   */
  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    Object value = element.getValue();
    if (value instanceof RDoBlockCall) {
      RPossibleCall call = ((RDoBlockCall)value).getCall();
      return RSpecUtil.isExampleBeforeAfterCall(call) || RSpecUtil.isExampleCall(call);
    }
    return false;
  }

  /**
   * group always returns an empty list, so the tree is never regrouped. The class only supplies a
   * named, titled, iconed toggle whose state isListViewEnabled reads.
   */
  private static class FakeListViewGrouper implements Grouper {
    public @NotNull Collection<Group> group(@NotNull AbstractTreeNode parent, @NotNull Collection<TreeElement> children) {
      return Collections.emptyList();
    }

    public @NotNull ActionPresentation getPresentation() {
      return new ActionPresentationData(RBundle.message("rspec.structure.view.actions.list.view.title"),
          RBundle.message("rspec.structure.view.actions.list.view.description"), RubyIcons.Rspec.Structure_list_view);
    }

    public @NotNull String getName() {
      return LIST_VIEW_GROUPER;
    }
  }

  private static class HideActiveExamplesFilter extends BaseFilter {
    private HideActiveExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.active.title"),
          RBundle.message("rspec.structure.view.filters.examples.active.description"),
          RubyIcons.Rspec.Rspec_example, HideActiveExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(RBlockCall call) {
      // Keeps any non-example call, plus examples that are disabled or pending, so only active
      // examples are hidden. For example, a disabled example survives this filter and is hidden
      // only by HideDisabledExamplesFilter.
      return !RSpecUtil.isExampleCall(call) || RSpecUtil.isDisabledExampleCall(call) || RSpecUtil.isPendingExampleCall(call);
    }
  }

  private static class HidePendingExamplesFilter extends BaseFilter {
    private HidePendingExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.pending.title"),
          RBundle.message("rspec.structure.view.filters.examples.pending.description"), PoolOfTestIcons.IGNORED_ICON,
          HidePendingExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(RBlockCall call) {
      return !RSpecUtil.isPendingExampleCall(call);
    }
  }

  private static class HideDisabledExamplesFilter extends BaseFilter {
    private HideDisabledExamplesFilter() {
      super(RBundle.message("rspec.structure.view.filters.examples.disabled.title"),
          RBundle.message("rspec.structure.view.filters.examples.disabled.description"), RubyIcons.Rspec.Rspec_example_disabled,
          HideDisabledExamplesFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(RBlockCall call) {
      return !RSpecUtil.isDisabledExampleCall(call);
    }
  }

  private static class HideBeforeAfterCallsFilter extends BaseFilter {
    private HideBeforeAfterCallsFilter() {
      super(RBundle.message("rspec.structure.view.filters.before.after.calls.title"),
          RBundle.message("rspec.structure.view.filters.before.after.calls.description"),
          AllIcons.Nodes.Method,
          HideBeforeAfterCallsFilter.class.getName());
    }

    @Override
    protected boolean isBlockCallVisible(RBlockCall call) {
      return !RSpecUtil.isExampleBeforeAfterCall(call);
    }
  }

  /**
   * Common base for the four filters. isReverted is false, so turning a filter on hides exactly
   * the block calls its isBlockCallVisible rejects.
   */
  private static abstract class BaseFilter implements Filter {
    private final ActionPresentationData presentationData;
    private final String filterName;

    protected abstract boolean isBlockCallVisible(RBlockCall call);

    protected BaseFilter(String title, String description, Icon icon, String filterName) {
      presentationData = new ActionPresentationData(title, description, icon);
      this.filterName = filterName;
    }

    public boolean isVisible(TreeElement element) {
      // The cast assumes every element reaching this filter is an RSpecStructureViewElement; any
      // other TreeElement would throw ClassCastException.
      RSpecStructureViewElement rspecElement = ((RSpecStructureViewElement)element);
      RPsiElement psiElement = rspecElement.getValue();
      if (psiElement instanceof RBlockCall) {
        return isBlockCallVisible((RBlockCall)psiElement);
      }

      // Files, classes, methods and any other non-block value always pass, so these filters only
      // ever remove block-call nodes.
      return true;
    }

    public @NotNull ActionPresentation getPresentation() {
      return presentationData;
    }

    public boolean isReverted() {
      return false;
    }

    public @NotNull String getName() {
      return filterName;
    }
  }
}
