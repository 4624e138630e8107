/*
 * Builds structure-view nodes for Rake files. On top of what the Ruby base element shows, it lists
 * task definitions, namespaces, task descriptions and `...::Task.new` / `...::RakeTask.new`
 * instantiations. processPsiChild is the hook the base calls for each child; collectTaskElements
 * walks that child recursively and appends matches to the shared list. createTreeElement wraps
 * each match in another node of this class, and getPresentation picks a name and icon by the kind
 * of call.
 */
package org.jetbrains.plugins.ruby.tasks.rake.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;

public class RakeStructureViewElement extends RubyStructureViewElement {
  private static final Logger LOG = Logger.getInstance(RakeStructureViewElement.class.getName());

  public RakeStructureViewElement(final RPsiElement psiElement) {
    super(psiElement);
  }

  @Override
  protected boolean canElementHaveChildren() {
    // Block calls such as a namespace block can have children, so the tasks inside them appear
    // nested.
    return super.canElementHaveChildren() || getValue() instanceof RBlockCall;
  }

  @Override
  protected List<? extends RPsiElement> getElementPsiChildren() {
    final RPsiElement psi = getValue();
    if (psi instanceof RContainer) {
      return ((RContainer)psi).getStatements();
    }
    else if (psi instanceof RBlockCall) {
      // For a block call, the children are the statements of its block body.
      return ((RBlockCall)psi).getBlock().getCompoundStatement().getStatements();
    }

    return Collections.emptyList();
  }

  @Override
  protected final boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final List<RPsiElement> elements) {
    // The base class gets the first chance; Rake elements are searched only when it adds nothing.
    if (super.processPsiChild(child, elements)) return true;

    final int oldSize = elements.size();
    collectTaskElements(child, elements);
    // Reports whether anything was added by comparing sizes, e.g. 3 before and 5 after gives true.
    return oldSize != elements.size();
  }

  private void collectTaskElements(@Nullable final RPsiElement psi, final List<RPsiElement> elements) {
    if (psi == null) {
      return;
    }

    // Calls are handled entirely in this branch and never reach the generic visitor below.
    if (psi instanceof RCall || psi instanceof RBlockCall) {
      final RPossibleCall call = (RPossibleCall) psi;
      if (RakeUtil.isRakeTaskCall(call) ||
          RakeUtil.isRakeNamespaceCall(call)) {
        // Task and namespace calls are added without descending; their bodies become this node's
        // children through getElementPsiChildren.
        elements.add(psi);
        return;
      }

      if (RakeUtil.isRakeTaskDescriptionCall((RPossibleCall) psi)) {
        elements.add(psi);
        return;
      }

      if (RakeUtil.isRakeTaskDescriptionCall((RPossibleCall) psi)) {
        elements.add(psi);
      }

      // An instantiation is added here, and for a block call its body is still scanned below.
      if (isTaskInstantiation(psi)) {
        elements.add(psi);
      }

      if (psi instanceof RBlockCall) {
        // Other block calls are transparent: tasks inside them are found and listed at the current
        // level.
        for (RPsiElement statement : ((RBlockCall) psi).getBlock().getCompoundStatement().getStatements()) {
          collectTaskElements(statement, elements);
        }
      }

      return;
    }

    // A dot reference that creates a task is added, and is then also walked by the visitor below.
    if (psi instanceof RDotReference && isTaskInstantiation(psi)) {
      elements.add(psi);
    }

    // Look for nested calls and statement bodies inside other elements
    psi.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement e) {
        if (e instanceof RCompoundStatement) {
          collectStatementTaskElements((RCompoundStatement) e, elements);
          return;
        }
        if (e instanceof RCall || e instanceof RBlockCall) {
          collectTaskElements((RPsiElement) e, elements);
          return;
        }
        super.visitElement(e);
      }
    });
  }

  private void collectStatementTaskElements(@Nullable final RCompoundStatement statementBody, final List<RPsiElement> elements) {
    if (statementBody != null) {
      for (final RPsiElement statement : statementBody.getStatements()) {
        collectTaskElements(statement, elements);
      }
    }
  }

  /**
   * Narrows the element to a dot reference: from a block call to its call, then to the call's
   * command if it is a dot reference. For `Rake::Task.new(:x)` the receiver text lowercases to
   * "rake::task", which ends with "::task", so the result is true; a bare `Task.new` has no "::"
   * and gives false.
   */
  private boolean isTaskInstantiation(@NotNull final RPsiElement psiElement) {
    RPsiElement element = psiElement;
    if (element instanceof RBlockCall) element = ((RBlockCall)element).getCall();
    if (element instanceof RCall) {
      final PsiElement psi = ((RCall)element).getPossiblePsiCommand();
      element = psi instanceof RDotReference ? (RDotReference)psi : null;
    }
    if (element instanceof RDotReference) {
      final RDotReference ref = (RDotReference)element;
      if (!isNewCall(ref)) return false;

      // Lowercasing makes the receiver match ignore case.
      final String receiverName = ref.getReceiver().getText().toLowerCase();
      return receiverName.endsWith("::task") || receiverName.endsWith("::raketask");
    }
    return false;
  }

  private boolean isNewCall(final RDotReference ref) {
    // Only a method part whose text is exactly "new" counts.
    final RPsiElement command = ref.getValue();
    if (command == null) return false;

    return "new".equals(command.getText());
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean showDetails) {
    // showDetails is not used; every child node is again a Rake element, so deeper levels follow
    // the same rules.
    return new RakeStructureViewElement(psiElement);
  }

  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    final RPsiElement psi = getValue();

    if (psi instanceof RPossibleCall) {
      final RPossibleCall call = (RPossibleCall)psi;
      final ItemPresentation superPresentation = psi.getPresentation();
      if (superPresentation == null)
        LOG.error("Presentation isn't defined for " + psi.getClass().getName() + ".\n" + psi.getText());

      String name = superPresentation.getPresentableText();
      final Pair<Icon, Icon> icons;
      if (RakeUtil.isRakeTaskCall(call) || isTaskInstantiation(call)) {
        // For a dot-reference node, the full source text becomes the displayed name.
        if (psi instanceof RDotReference) name = psi.getText();
        icons = Pair.create(RubyIcons.Rake.RakeTaskDefNode, RubyIcons.Rake.RakeTaskDefNode);
      }
      else if (RakeUtil.isRakeNamespaceCall(call)) {
        icons = Pair.create(RubyIcons.Rake.RakeNamespaceOpenedNode, RubyIcons.Rake.RakeNamespaceClosedNode);
      }
      else if (RakeUtil.isRakeTaskDescriptionCall(call)) {
        icons = Pair.create(RubyIcons.Rake.RakeTaskDescrNode, RubyIcons.Rake.RakeTaskDescrNode);
      }
      else {
        return super.getPresentation();
      }

      // Only the second icon of the pair is passed, so a namespace shows its closed-node icon; no
      // location text is given.
      return new PresentationData(name, null, icons.second, null);
    }

    // Elements that are not possible calls keep the Ruby presentation.
    return super.getPresentation();
  }
}
