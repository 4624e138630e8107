/*
 * Gives the shared extract handler the module keyword and title, and in extract makes the class or
 * module include the new module by name. The include line goes first in the body: before the first
 * statement, or, where the body is empty, appended together with a newline.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractModule;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyExtractSuperBaseHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * Extract Module: a new module, in a file of its own, takes the chosen members, and the class or module
 * includes it.
 */
public class RubyExtractModuleHandler extends RubyExtractSuperBaseHandler {
  public RubyExtractModuleHandler() {
    super("module");
  }

  @NotNull
  protected String getTitle() {
    return RBundle.message("refactoring.extract.module.title");
  }

  @NotNull
  protected String getKeyword() {
    return "module";
  }

  protected void extract(@NotNull final RContainer container, @NotNull final String name, @NotNull final RFile file) {
    // The body is written to directly only when it has no statements.
    final PsiElement body = container.getCompoundStatement();
    final RPsiElement include = RubyElementFactory.createElementFromText(container, "include " + name);
    final List<RPsiElement> statements = container.getCompoundStatement().getStatements();
    // With no statement there is no anchor for insertStatementBefore, so the include and a newline
    // are appended to the body.
    if (statements.isEmpty()) {
      body.add(include);
      body.add(RubyElementFactory.createNewLine(container));
    }
    else {
      // insertStatementBefore keeps the first statement's indentation and puts a newline after the
      // include.
      RubyIntroduceHandlerBase.insertStatementBefore(statements.get(0), include);
    }
  }
}
