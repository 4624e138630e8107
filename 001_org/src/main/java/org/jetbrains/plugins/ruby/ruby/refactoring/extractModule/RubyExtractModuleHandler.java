package org.jetbrains.plugins.ruby.ruby.refactoring.extractModule;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyExtractSuperBaseHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * Extract Module: a new module, declared before the class or module, takes the chosen methods, and the class or
 * module includes it.
 */
public class RubyExtractModuleHandler extends RubyExtractSuperBaseHandler {
  public RubyExtractModuleHandler() {
    super("Module");
  }

  @NotNull
  protected String getTitle() {
    return RBundle.message("refactoring.extract.module.title");
  }

  protected String perform(@NotNull final Project project, @NotNull final RContainer container, @NotNull final List<RMethod> methods) {
    if (!TextUtil.isConstId(myName) || !TextUtil.isCID(myName)) {
      return RBundle.message("refactoring.extract.superbase.name.error", "Module");
    }
    final PsiElement module = addBefore(container, "module " + myName + "\nend");
    if (!(module instanceof RModule)) {
      return RBundle.message("refactoring.extract.superbase.name.error", "Module");
    }
    addMethods((RModule) module, methods);
    deleteMethods(methods);

    final PsiElement body = container.getCompoundStatement();
    final RPsiElement include = RubyElementFactory.createElementFromText(container, "include " + myName);
    final List<RPsiElement> statements = container.getCompoundStatement().getStatements();
    if (statements.isEmpty()) {
      body.add(include);
      body.add(RubyElementFactory.createNewLine(container));
    }
    else {
      RubyIntroduceHandlerBase.insertStatementBefore(statements.get(0), include);
    }
    return null;
  }
}
