/*
 * Tree node for the Test::Unit structure view. It lists a container's statements and keeps
 * whatever the base Ruby node accepts, plus test-closure and setup/teardown calls. It gives test
 * calls and public test methods an example icon. Child nodes are created as this same class, so
 * the same filtering and icons apply at every depth of the tree.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;

import icons.RubyIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewElement extends RubyStructureViewElement {

  private static final Logger log = Logger.getInstance(RTUnitStructureViewElement.class.getName());

  public RTUnitStructureViewElement(RPsiElement value, boolean isTreeRoot) {
    super(value, isTreeRoot);
  }

  @Override
  protected List<? extends RPsiElement> getElementPsiChildren() {
    // Assumes that any node asked for its children holds an RContainer; any other value would fail
    // this cast.
    return ((RContainer) getValue()).getStatements();
  }

  @Override
  protected boolean processPsiChild(@NotNull RPsiElement child, @NotNull List<RPsiElement> elements) {
    // The base rules run first; only children they reject are checked as test calls.
    if (super.processPsiChild(child, elements)) {
      return true;
    } else if (!(child instanceof RCall || child instanceof RBlockCall)) {
      return false;
    }
    final RPossibleCall call = (RPossibleCall) child;

    if (TestUnitUtil.isTestClosureCall(call) ||
        TestUnitUtil.isTestClosureSetupTeardownCall(call)) {
      // Returning true marks the child as kept.
      elements.add(child);
      return true;
    }
    return false;
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement psiElement, boolean root) {
    return new RTUnitStructureViewElement(psiElement, root);
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    RPsiElement value = getValue();
    ItemPresentation presentationData = null;

    if (value instanceof RPossibleCall) {
      final RPossibleCall call = (RPossibleCall) value;
      // Both halves of each pair hold the same icon, and only the second is read below.
      Pair<Icon, Icon> icons = null;

      if (TestUnitUtil.isTestClosureCall(call)) {
        icons = Pair.<Icon, Icon>create(RubyIcons.Rspec.Rspec_example,
            RubyIcons.Rspec.Rspec_example);
      } else if (TestUnitUtil.isTestClosureSetupTeardownCall(call)) {
        icons = Pair.<Icon, Icon>create(AllIcons.Nodes.Method,
            AllIcons.Nodes.Method);
      }

      if (icons != null) {
        // The element's own text is kept; only the icon is replaced.
        ItemPresentation originalPresentation = getElementPresentation(value);
        presentationData = new PresentationData(originalPresentation.getPresentableText(), null,
            icons.second, null);
      }
    } else if (value instanceof RMethod) {
      RMethod method = (RMethod) value;
      // Only public methods that the test utility treats as unit tests get the example icon; other
      // methods fall back to the base presentation.
      if (TestUnitUtil.isUnitTestMethod(method) &&
          method.getVisibility() == Visibility.PUBLIC) {
        ItemPresentation originalPresentation = getElementPresentation(value);
        presentationData = new PresentationData(originalPresentation.getPresentableText(), null,
            RubyIcons.Rspec.Rspec_example, null);
      }
    }

    if (presentationData == null) {
      // Any other element, or a call that is not test-related, gets the base Ruby presentation.
      presentationData = super.getPresentation();
    }

    return presentationData;
  }

  private ItemPresentation getElementPresentation(RPsiElement child) {
    ItemPresentation originalPresentation = child.getPresentation();
    if (originalPresentation == null) {
      // Logs the element's class and source text when it has no presentation, then still returns
      // null.
      log.error("Presentation isn't defined for " + child.getClass().getName() + ".\n" + child.getText());
    }
    return originalPresentation;
  }

}
