/*
 * Classifies Ruby PSI elements that name parameters, variables, constants or calls, and builds an
 * Access object that describes how each usage touches its target. The parameter predicates each
 * ask a navigator whether the element sits in a method argument, block variable list, rescue
 * clause, lambda argument or block-local variable list. getParameterScope reuses those predicates
 * to find the construct that owns the parameter. createUsageAccess first lets registered type
 * providers answer, then tries parameter declarations, assignments, references and class objects
 * in a fixed order, and falls back to a plain access. All members are static and keep no state.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.BlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.CallAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ConstantAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.FieldWriteAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.MethodParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ObjectClassAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.RescueBlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.SelfAssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.SingletonMethodAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl.BlockCallLocalVariableAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl.LambdaParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassObjectNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockVariableNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

@SuppressWarnings({"AccessStaticViaInstance"})
public class UsageAnalyzer {
  // Only static members are offered, so the private constructor keeps the class from being
  // instantiated.
  private UsageAnalyzer() {
  }

  // Delegates to the shared RubyPsiUtil instance; no classification is done here.
  public static boolean isDeclaration(@NotNull final RPsiElement element) {
    return RubyPsiUtil.getInstance().isDeclaration(element);
  }

  // True as soon as any of the five parameter predicates holds. getParameterScope must handle the
  // same five cases, or it throws for an element this method accepts, so the two should change
  // together.
  public static boolean isParameter(@NotNull final RPsiElement element) {
    if (isMethodParameter(element)) return true;
    if (isBlockParameter(element)) return true;
    if (isRescueParameter(element)) return true;
    if (isLambdaParameter(element)) return true;
    if (isBlockCallLocalDeclaration(element)) return true;
    return false;
  }

  // Precondition: isParameter(element) must be true, otherwise the final IllegalStateException is
  // thrown. Rescue is tested before block here, unlike isParameter; the order only matters if an
  // element could satisfy both navigators.
  public static RPsiElement getParameterScope(@NotNull final RPsiElement element) {
    if (isMethodParameter(element)) return (RPsiElement) PsiTreeUtil.getParentOfType(element, RMethod.class);
    if (isRescueParameter(element)) return RRescueBlockNavigator.getByRPsiElement(element);
    // Non-null because isBlockParameter just found the block variable list; the scope comes from
    // that list rather than from a tree walk.
    if (isBlockParameter(element)) return RBlockVariableNavigator.getByRPsiElement(element).getScope();
    if (isLambdaParameter(element)) return (RPsiElement) PsiTreeUtil.getParentOfType(element, RLambda.class);
    // Block-local declarations are scoped to the nearest enclosing code block, not to the block
    // variable list that holds them.
    if (isBlockCallLocalDeclaration(element)) return (RPsiElement) PsiTreeUtil.getParentOfType(element, RCodeBlock.class);
    throw new IllegalStateException("Cannot be called for not parameter: " + element);
  }

  public static boolean isRescueParameter(RPsiElement element) {
    // An element counts as a rescue parameter whenever the navigator can map it to a rescue block.
    return RRescueBlockNavigator.getByRPsiElement(element) != null;
  }

  public static boolean isBlockParameter(RPsiElement element) {
    return RBlockVariableNavigator.getByRPsiElement(element) != null;
  }

  public static boolean isMethodParameter(RPsiElement element) {
    final RArgument argument = RArgumentNavigator.getByRPsiElement(element);
    // getParentOfType with two classes returns the nearest ancestor of either type. In "def m;
    // ->(x){}; end" the nearest one for x is the lambda, so x is a lambda parameter here and not a
    // method parameter.
    return argument != null && PsiTreeUtil.getParentOfType(argument, RMethod.class, RLambda.class) instanceof RMethod;
  }

  public static boolean isNamedParameter(@NotNull final RPsiElement element) {
    final RArgument argument = RArgumentNavigator.getByRPsiElement(element);
    // Any argument the navigator finds counts as named only when it is an RNamedArgument.
    return argument != null && argument instanceof RNamedArgument;
  }

  public static boolean isLambdaParameter(RPsiElement element) {
    final RArgument argument = RArgumentNavigator.getByRPsiElement(element);
    // Mirror of isMethodParameter: the same argument is a lambda parameter when the nearest
    // RMethod-or-RLambda ancestor is the lambda.
    return argument != null && PsiTreeUtil.getParentOfType(argument, RMethod.class, RLambda.class) instanceof RLambda;
  }

  // Only the direct parent is checked, so an element nested deeper inside the block-local variable
  // list does not match.
  public static boolean isBlockCallLocalDeclaration(RPsiElement element) {
    final PsiElement parent = element.getParent();
    return parent instanceof RBlockLocalVariables;
  }

  // Registered RubyTypeProvider extensions are asked first, in the order they are returned; the
  // first non-null Access wins and skips all built-in rules below.
  public static Access createUsageAccess(@NotNull final RPsiElement usage) {
    final RubyTypeProvider[] providers = Extensions.getExtensions(RubyTypeProvider.EP_NAME);
    for (RubyTypeProvider provider : providers) {
      final Access access = provider.createUsageAccess(usage);
      if (access != null) return access;
    }

    // Identifier declarations are handled before any other rule. An identifier that is none of
    // these declarations falls through to the assignment and reference checks.
    if (usage instanceof RIdentifier) {
      final RIdentifier identifier = (RIdentifier) usage;
      if (identifier.isRescueParameterDeclaration()) {
        final RRescueBlock block = RRescueBlockNavigator.getByRPsiElement(identifier);
        return new RescueBlockParameterAccessImpl(usage, block);
      } else if (identifier.isBlockParameterDeclaration()) {
        final RBlockVariables blockVariables = RBlockVariableNavigator.getByRPsiElement(identifier);
        return new BlockParameterAccessImpl(identifier, blockVariables);
      } else if (identifier.isMethodParameterDeclaration()) {
        final RArgument argument = RArgumentNavigator.getByRPsiElement(identifier);
        // Looks only for RMethod, not RLambda. The assertion relies on
        // isMethodParameterDeclaration implying that a method encloses the identifier.
        final RMethod method = (RMethod) PsiTreeUtil.getParentOfType(identifier, RMethod.class);
        assert method != null : "Method cannot be null here";
        return new MethodParameterAccessImpl(identifier, argument, method);
      } else if (identifier.isLambdaParameterDeclaration()) {
        final RArgument argument = RArgumentNavigator.getByRPsiElement(identifier);
        final RLambda lambda = (RLambda) PsiTreeUtil.getParentOfType(identifier, RLambda.class);
        assert lambda != null : "Lambda cannot be null here";
        return new LambdaParameterAccessImpl(identifier, argument, lambda);
      } else if (identifier.isBlockCallLocalDeclaration()) {
        // The block-local variable is tied to its enclosing code block, matching the scope that
        // getParameterScope returns.
        final RCodeBlock codeBlock = (RCodeBlock) PsiTreeUtil.getParentOfType(identifier, RCodeBlock.class);
        assert codeBlock != null : "Code block cannot be null here";
        return new BlockCallLocalVariableAccessImpl(identifier, codeBlock);
      }
    }
    // The usage is the left side of a plain assignment, for example "x = 1", so it is recorded as
    // a write together with its assignment.
    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(usage);
    if (assignment != null) {
      return new AssignAccessImpl(usage, assignment);
    }

    // Checked after the plain assignment, so a usage that is the left part of both kinds of
    // expression ends up as an AssignAccessImpl.
    final RSelfAssignmentExpression selfAssignment = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(usage);
    if (selfAssignment != null) {
      return new SelfAssignAccessImpl(usage, selfAssignment);
    }

    // The usage is the left part of a reference such as "self.var", and refValue is the part after
    // the dot.
    final RReference rReference = RReferenceNavigator.getReferenceByLeftPart(usage);
    if (rReference != null) {
      RPsiElement refValue = rReference.getValue();
      if (refValue instanceof RConstant || refValue instanceof RIdentifier) {
        // Check for writing assignment like in "self.var = 10"
        RAssignmentExpression writeAssignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(rReference);
        // This check must come before the constant and call branches. Otherwise "self.var = 10"
        // would be reported as a read or call of var instead of a field write.
        if (writeAssignment != null) {
          return new FieldWriteAccessImpl(usage, refValue, rReference);
        }
      }

      // A constant value gives a constant access. An identifier or RFid value gives a call access
      // that also carries the command call wrapping the reference, if the navigator finds one.
      if (refValue instanceof RConstant) {
        return new ConstantAccessImpl(usage, refValue, rReference);
      } else if (refValue instanceof RIdentifier || refValue instanceof RFid) {
        return new CallAccessImpl(usage, rReference, refValue, RCallNavigator.getByCommand(rReference));
      }
    }

    // Maybe usage is in class
    final RClassObject rClassObject = RClassObjectNavigator.getByElement(usage);
    // When the class object's parent is an RObjectClass, the usage belongs to that construct.
    // Otherwise the nearest enclosing singleton method is used, and if there is none, control
    // falls through.
    if (rClassObject != null) {
      final PsiElement parent = rClassObject.getParent();
      if (parent instanceof RObjectClass) {
        return new ObjectClassAccessImpl(usage, (RObjectClass) parent);
      } else {
        RSingletonMethod singletonMethod = (RSingletonMethod) PsiTreeUtil.getParentOfType(usage, RSingletonMethod.class);
        if (singletonMethod != null) {
          return new SingletonMethodAccessImpl(usage, singletonMethod);
        }
      }
    }

    // Fallback for every usage that no rule above matched, including references whose value is
    // neither a constant, an identifier nor an RFid.
    return new AccessImpl(usage);
  }
}
