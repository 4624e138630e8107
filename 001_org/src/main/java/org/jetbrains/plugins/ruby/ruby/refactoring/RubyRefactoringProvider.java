/*
 * Registers Ruby's refactoring handlers with the platform's refactoring support. Nine getters
 * cover introducing a variable, constant, field or parameter; extracting a method, module or
 * superclass; and pulling members up or pushing them down. Each of these getters returns a new
 * handler instance per call.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractModule.RubyExtractModuleHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractSuperclass.RubyExtractSuperclassHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.constant.RubyIntroduceConstantHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.field.RubyIntroduceFieldHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter.RubyIntroduceParameterHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.pullUp.RubyPullUpHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.pushDown.RubyPushDownHandler;

public class RubyRefactoringProvider extends RefactoringSupportProvider {

  @Override
  public boolean isSafeDeleteAvailable(@NotNull PsiElement element) {
    // Safe delete is turned off for every Ruby element, and the element is not inspected.
    return false;
  }

  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    // Handlers are created per request rather than cached, so none carries state over from an
    // earlier use.
    return new RubyIntroduceVariableHandler();
  }

  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new RubyExtractMethodHandler();
  }

  @Override
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return new RubyIntroduceConstantHandler();
  }

  @Override
  public RefactoringActionHandler getIntroduceFieldHandler() {
    return new RubyIntroduceFieldHandler();
  }

  @Override
  public RefactoringActionHandler getIntroduceParameterHandler() {
    return new RubyIntroduceParameterHandler();
  }

  @Override
  public RefactoringActionHandler getPullUpHandler() {
    return new RubyPullUpHandler();
  }

  @Override
  public RefactoringActionHandler getPushDownHandler() {
    return new RubyPushDownHandler();
  }

  @Override
  public RefactoringActionHandler getExtractModuleHandler() {
    return new RubyExtractModuleHandler();
  }

  @Override
  public RefactoringActionHandler getExtractSuperClassHandler() {
    return new RubyExtractSuperclassHandler();
  }

  @Override
  public boolean isInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    // In-place rename is declined for every element, whatever the context, so this provider never
    // enables it.
    return false;
  }
}
