/*
 * Reports super calls that have nothing to reach. This covers super outside any class in a method
 * whose name is not allowed, and super inside a class with neither a declared superclass nor an
 * include call when the enclosing method is not allowed. The visitor reacts only to
 * pseudo-constants named super. The first such visit per inspection instance adds the overridable
 * member names of the surrounding scope to a static allowed-name set. isSuperAllowed then checks
 * that set, together with a rule for constructors. The set is shared by all instances and only
 * grows.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.supercall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

public class RubySuperCallWithoutSuperclassInspection extends RubyInspection {
  public static final String SHORT_NAME = "RubySuperCallWithoutSuperclassInspection";
  /**
   * The member collection runs once per inspection instance. The flag is set even when no scope
   * context was found, so a null context is not tried again.
   */
  private boolean membersCollected = false;
  /**
   * Because the set is static and synchronized, every instance reads and extends the same set. It
   * starts with the fixed names added below.
   */
  private static Set<String> allowedSuperNames = Collections.synchronizedSet(new HashSet<String>());

  static {
    allowedSuperNames.add("equal?");
    allowedSuperNames.add("instance_eval");
    allowedSuperNames.add("instance_exec");
    allowedSuperNames.add("method_missing");
    allowedSuperNames.add("singleton_method_added");
    allowedSuperNames.add("singleton_method_removed");
    allowedSuperNames.add("singleton_method_undefined");
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.call.super");
  }

  @Override
  @org.jetbrains.annotations.NonNls
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubySuperCallVisitor(holder);
  }

  private class RubySuperCallVisitor extends RubyInspectionVisitor {

    public RubySuperCallVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRPseudoConstant(RPseudoConstant pseudoConstant) {
      if (!"super".equals(pseudoConstant.getName())) {
        return;
      }
      // On first use, adds the names of overridable methods to the allowed set
      if (!membersCollected) {
        Symbol context = SymbolUtil.getScopeContext(pseudoConstant);
        if (context != null) {
          for (Symbol overriddenMethod : SymbolUtil.collectMembersWithCache(context, Context.INSTANCE.immutable(),
                                                                            OverriddenMethodGenerator.getOverridableTypes().getFilter(),
                                                                            null)) {
            allowedSuperNames.add(overriddenMethod.getName());
          }
        }
        membersCollected = true;
      }
      RClass parentClass = (RClass)PsiTreeUtil.getParentOfType(pseudoConstant, RClass.class);
      PsiElement parent = pseudoConstant.getParent();
      if (parentClass == null) {
        // Outside a class, super is accepted only when its direct parent is a compound statement
        // and the enclosing method's name is allowed. For example, a bare super inside a top-level
        // def method_missing passes.
        if (parent instanceof RCompoundStatement && isSuperAllowed(pseudoConstant, false)) {
          return;
        }
        registerProblem(pseudoConstant, RBundle.message("inspection.call.super"));
        return;
      }

      RSuperClass superClass = parentClass.getPsiSuperClass();
      RCall include = parentClass.findCall(RubyIncludeExtendCallTypes.INCLUDE_CALL);
      // Inside a class, either a superclass or an include call counts as something super can
      // reach. Otherwise the enclosing method must pass isSuperAllowed.
      if (superClass == null && include == null && !isSuperAllowed(pseudoConstant, true)) {
        registerProblem(pseudoConstant, RBundle.message("inspection.call.super"));
      }
    }

    private boolean isSuperAllowed(RPseudoConstant pseudoConstant, boolean insideClass) {
      RMethod method = (RMethod)PsiTreeUtil.getParentOfType(pseudoConstant, RMethod.class);
      // A super that is not inside any method is never allowed.
      if (method == null) {
        return false;
      }
      // In a constructor inside a class, super is allowed only when it is not the callee of a call
      // or is called with no arguments. For example, super and super() pass, while super(x) is
      // reported. The allowed-name set is not checked in this case.
      if (insideClass && method.isConstructor()) {
        PsiElement superParent = pseudoConstant.getParent();
        return !(superParent instanceof RCall) || ((RCall)superParent).getArguments().isEmpty();
      }
      return allowedSuperNames.contains(method.getName());
    }
  }
}
