package org.jetbrains.plugins.ruby.ruby.refactoring.extractSuperclass;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyExtractSuperBaseHandler;

/**
 * Extract Superclass: a new class, declared before the class, takes the chosen methods; the class then extends
 * it, and it extends what the class extended.
 */
public class RubyExtractSuperclassHandler extends RubyExtractSuperBaseHandler {
  public RubyExtractSuperclassHandler() {
    super("Superclass");
  }

  @NotNull
  protected String getTitle() {
    return RBundle.message("refactoring.extract.superclass.title");
  }

  protected String perform(@NotNull final Project project, @NotNull final RContainer container, @NotNull final List<RMethod> methods) {
    if (!(container instanceof RClass)) {
      return RBundle.message("refactoring.members.no.method");
    }
    if (!TextUtil.isConstId(myName) || !TextUtil.isCID(myName)) {
      return RBundle.message("refactoring.extract.superbase.name.error", "Superclass");
    }
    final RClass rClass = (RClass) container;
    final RSuperClass oldSuperClass = rClass.getPsiSuperClass();
    final String superText = oldSuperClass != null && oldSuperClass.getTextLength() > 0 ? " < " + oldSuperClass.getText() : "";
    final PsiElement superClass = addBefore(rClass, "class " + myName + superText + "\nend");
    if (!(superClass instanceof RClass)) {
      return RBundle.message("refactoring.extract.superbase.name.error", "Superclass");
    }
    addMethods((RClass) superClass, methods);
    deleteMethods(methods);

    // the header "class Name < Old" becomes "class Name < NewName"
    final int start = rClass.getTextRange().getStartOffset();
    final String text = rClass.getText();
    final int headerEnd = (oldSuperClass != null && oldSuperClass.getTextLength() > 0 ? oldSuperClass : rClass.getClassName())
                            .getTextRange().getEndOffset() - start;
    final int nameEnd = rClass.getClassName().getTextRange().getEndOffset() - start;
    final RPsiElement newClass = RubyElementFactory.createElementFromText(rClass, text.substring(0, nameEnd) + " < " + myName +
                                                                                  text.substring(headerEnd));
    if (newClass instanceof RClass) {
      rClass.replace(newClass);
    }
    return null;
  }
}
