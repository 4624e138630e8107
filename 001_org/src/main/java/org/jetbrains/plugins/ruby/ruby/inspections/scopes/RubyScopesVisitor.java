/*
 * Reports three kinds of local-variable problems on each visited Ruby identifier: parameters that
 * shadow a same-named variable of an outer scope, block-local variables that shadow nothing, and
 * local variables used with no earlier read of the same name. Every check first finds the
 * identifier's scope holder. Expression fragments and console input are skipped, and a scope whose
 * data-flow analysis failed gets a single "too complex" report instead. The last check walks the
 * holder's control-flow instructions backward from the identifier.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Checks semantic problems around scopes and variables:
 *  uninitialized local variable
 *  redundant block local variable
 *  parameter shadowing an outer variable
 */
public class RubyScopesVisitor extends RubyInspectionVisitor {

  /**
   * Kept only so it can be passed on to the "too complex to analyze" report.
   */
  private final LocalInspectionToolSession session;

  public RubyScopesVisitor(@NotNull final ProblemsHolder holder, final LocalInspectionToolSession session) {
    super(holder);
    this.session = session;
  }

  @Override
  public void visitRIdentifier(final RIdentifier identifier) {
    // Identifiers are visited one by one, so a cancelled highlighting pass can stop here.
    ProgressManager.checkCanceled();
    if (identifier.getContainingFile() instanceof RubyExpressionCodeFragment) {
      return;
    }
    if (RubyLanguageConsole.isInLanguageConsole(identifier)) {
      return;
    }
    final ScopeHolder scopeHolder = ScopeUtil.findScopeHolder(identifier);
    if (scopeHolder == null) {
      return;
    }
    final Scope scope = scopeHolder.getScope();
    final String name = identifier.getName();
    // Once data flow has failed, the declared-variable lookups and the instruction walk below are
    // not attempted.
    if (scope.dfaFailed()) {
      ScopeUtil.tooComplexToAnalyze(this, scopeHolder, session);
      return;
    }

    if (identifier.isParameterDeclaration()) {
      if (scope == null) {
        return;
      }
      Access access = UsageAnalyzer.createUsageAccess(identifier);
      if (access instanceof ParameterAccess) {
        boolean isBlockLocal = access instanceof BlockCallLocalVariableAccess;
        boolean reported = false;
        // The variable is looked up in the scope the access belongs to, so only a same-named
        // variable already declared there counts as shadowed.
        final ScopeVariable var = scope.getDeclaredVariable(((ParameterAccess) access).getScope(), name);
        if (var != null) {
          // A method parameter is treated as shadowed only when one of its parameter declarations
          // has a parameter scope that contains this identifier; any other declared variable
          // counts at once.
          if (var.getType() == Type.METHOD_PARAMETER) {
            for (RPsiElement decl : (Collection<RPsiElement>) (Collection) var.getDeclarations()) {
              if (decl instanceof RIdentifier) {
                if (UsageAnalyzer.isParameter(decl)) {
                  if (PsiTreeUtil.isAncestor(UsageAnalyzer.getParameterScope(decl), identifier, false)) {
                    // A block-local variable that matches an outer one is not reported as
                    // shadowing, but it is marked as reported so it is not called redundant
                    // either.
                    if (!isBlockLocal) {
                      registerProblem(identifier, RBundle.message("inspection.scopes.parameter.shadows.outer", name));
                    }
                    reported = true;
                  }
                }
              }
            }
          }
          else {
            if (!isBlockLocal) {
              registerProblem(identifier, RBundle.message("inspection.scopes.parameter.shadows.outer", name));
            }
            reported = true;
          }
        }
        // A block-local variable whose name matched no outer variable is reported as redundant.
        if (isBlockLocal && !reported) {
          registerProblem(identifier, RBundle.message("inspection.scopes.redundant.block.local.variable", name));
        }
      }
    }
    // Only identifiers that are local variables with no resolved scope variable reach the flow
    // search.
    if (identifier.isLocalVariable() && identifier.getScopeVariable() == null) {
      //search instruction flow
      final Ref<Boolean> readAccessSeen = new Ref<Boolean>(false);
      final Instruction[] instructions = scopeHolder.getControlFlow().getInstructions();
      // When the identifier has no instruction (-1), no walk happens, the flag stays false and the
      // problem is reported.
      final int number = ControlFlowUtil.findInstructionNumberByElement(instructions, identifier);
      if (number != -1) {
        ControlFlowUtil.iteratePrev(number, instructions, new Function<Instruction, ControlFlowUtil.Operation>() {
          @Override
          public ControlFlowUtil.Operation fun(final Instruction instruction) {
            // Skips the starting instruction itself so that its own access is not counted.
            if (instruction.num() == number) {
              return ControlFlowUtil.Operation.NEXT;
            }
            if (instruction instanceof ReadWriteInstruction) {
              final ReadWriteInstruction rw = (ReadWriteInstruction)instruction;
              if (name.equals(rw.getName())) {
                // An instruction that declares the name stops the walk, so uses of an earlier
                // variable with the same name are ignored.
                if (scope.getDeclaredVariable(instruction.getElement(), name) != null) {
                  //not interested in instructions from previous declarations of the same named variable
                  return ControlFlowUtil.Operation.BREAK;
                }
                if (rw.getAccess() instanceof WriteAccess) {
                  // A write ends the search along this path but does not clear the report.
                  return ControlFlowUtil.Operation.CONTINUE;
                }
                else { // read access
                  // A same-named read found earlier stops the whole walk and suppresses the
                  // report, so a later use after that read is not flagged again.
                  readAccessSeen.set(true);
                  return ControlFlowUtil.Operation.BREAK;
                }
              }
            }
            return ControlFlowUtil.Operation.NEXT;
          }
        });
      }
      if (readAccessSeen.get()) {
        return;
      }
      registerProblem(identifier, RBundle.message("inspection.scopes.uninitialized.local.variable", name));
    }
  }
}
