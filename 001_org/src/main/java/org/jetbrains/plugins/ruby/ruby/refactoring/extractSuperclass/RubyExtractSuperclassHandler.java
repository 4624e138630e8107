/*
 * Extracts a superclass; only a class qualifies, since createDialog turns down a module with an
 * error hint before any dialog. extract runs once the new class is in its own file: the new class
 * first takes over what the class extended, then the class is made to extend the new one. extend
 * rewrites a class header as text and replaces the whole class with the reparsed copy.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractSuperclass;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyExtractSuperBaseHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;

/**
 * Extract Superclass: a new class, in a file of its own, takes the chosen members; the class then extends it,
 * and it extends what the class extended.
 */
public class RubyExtractSuperclassHandler extends RubyExtractSuperBaseHandler {
  public RubyExtractSuperclassHandler() {
    super("superclass");
  }

  @NotNull
  protected String getTitle() {
    return RBundle.message("refactoring.extract.superclass.title");
  }

  @NotNull
  protected String getKeyword() {
    return "class";
  }

  protected DialogWrapper createDialog(@NotNull final Project project, @NotNull final RContainer container,
                                       @NotNull final RubyMemberInfoStorage storage) {
    // A module can't have a superclass, so it gets the error hint and no dialog.
    if (!(container instanceof RClass)) {
      showError(project, RBundle.message("refactoring.members.no.method"));
      return null;
    }
    return super.createDialog(project, container, storage);
  }

  protected void extract(@NotNull final RContainer container, @NotNull final String name, @NotNull final RFile file) {
    final RClass rClass = (RClass) container;
    // Read before the class's own header is rewritten below, which replaces the class and this
    // node with it.
    final RSuperClass oldSuperClass = rClass.getPsiSuperClass();
    // The first class found in the new file is taken as the new superclass.
    final RClass superClass = PsiTreeUtil.findChildOfType(file, RClass.class);
    // An empty superclass node counts as none, and the new class then keeps its bare header.
    if (superClass != null && oldSuperClass != null && oldSuperClass.getTextLength() > 0) {
      extend(superClass, oldSuperClass.getText());
    }
    // Done last, once the old superclass text has been read from this class.
    extend(rClass, name);
  }

  /**
   * The header "class Name < Old" or "class Name" becomes "class Name < NewSuper".
   */
  private static void extend(@NotNull final RClass rClass, @NotNull final String superName) {
    final RSuperClass oldSuperClass = rClass.getPsiSuperClass();
    final int start = rClass.getTextRange().getStartOffset();
    final String text = rClass.getText();
    // The header ends after the old superclass if there is one, else after the class name; for
    // "class A < B" starting at offset 0, nameEnd is 7 and headerEnd is 11, so superName C gives
    // "class A < C" followed by the rest of the text.
    final int headerEnd = (oldSuperClass != null && oldSuperClass.getTextLength() > 0 ? oldSuperClass : rClass.getClassName())
                            .getTextRange().getEndOffset() - start;
    final int nameEnd = rClass.getClassName().getTextRange().getEndOffset() - start;
    final RPsiElement newClass = RubyElementFactory.createElementFromText(rClass, text.substring(0, nameEnd) + " < " + superName +
                                                                                  text.substring(headerEnd));
    // Where the rewritten text does not parse as a class, the class is left as it was.
    if (newClass instanceof RClass) {
      rClass.replace(newClass);
    }
  }
}
