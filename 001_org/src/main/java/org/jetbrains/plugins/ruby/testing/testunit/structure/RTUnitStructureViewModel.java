/*
 * Structure-view model for Test::Unit files. The tree starts from a node for the file, test
 * closures and setup/teardown calls are leaves, and containers open automatically. Block calls are
 * accepted as tree elements only when test-closure syntax is allowed.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewModel;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewModel extends RubyStructureViewModel {

  /**
   * Holds the same types as SUITABLE_CLASSES plus one free last slot; with n base types the copy
   * has n+1 entries, and index n stays null until the static block runs.
   */
  protected static final Class[] TUNIT_SUITABLE_CLASSES = Arrays.copyOf(SUITABLE_CLASSES, SUITABLE_CLASSES.length + 1, Class[].class);

  static {
    // Fills that last slot with RBlockCall, so block calls can be picked as structure elements.
    TUNIT_SUITABLE_CLASSES[SUITABLE_CLASSES.length] = RBlockCall.class;
  }

  private final boolean allowTestClosureSyntax;

  public RTUnitStructureViewModel(RFile psiFile, @Nullable Editor editor, boolean allowTestClosureSyntax) {
    super(psiFile, editor);

    this.allowTestClosureSyntax = allowTestClosureSyntax;
  }

  @Override
  @NotNull
  public StructureViewTreeElement getRoot() {
    // The file itself is the root element, created with isTreeRoot false.
    return new RTUnitStructureViewElement(getPsiFile(), false);
  }

  @Override
  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    if (super.isAlwaysLeaf(element)) {
      return true;
    }

    Object value = element.getValue();

    if (value instanceof RPossibleCall) {
      // Test closures and setup/teardown calls never show children in the tree.
      if (TestUnitUtil.isTestClosureCall((RPossibleCall) value)) {
        return true;
      } else if (TestUnitUtil.isTestClosureSetupTeardownCall((RPossibleCall) value)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isAutoExpand(@NotNull StructureViewTreeElement element) {
    if (super.isAutoExpand(element)) {
      return true;
    } else if (element.getValue() instanceof RContainer) {
      return true;
    }

    return false;
  }

  @Override
  @NotNull
  protected Class[] getSuitableClasses() {
    // Set from the provider's activesupport check; without it, block calls are not suitable
    // elements.
    if (allowTestClosureSyntax) {
      return TUNIT_SUITABLE_CLASSES;
    }

    return SUITABLE_CLASSES;
  }

}
