/*
 * Classifies Ruby PSI for Rails checklist checks with static predicates. isCallModelMethod
 * resolves a dot reference's receiver and tests whether its type is an Active Record model; the
 * model-find and model-but-not-find-or-constructor predicates combine that test with name tests,
 * where a find name starts with "find" but not "find_or_create" and a constructor name is exactly
 * "new". Other predicates test a class or a method's enclosing class for a model type, or whether
 * an element's file is a view, partial or helper.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * Holds only static members; the private constructor stops instantiation.
 */
public class RailsChecklistHelper {
  public static final String FIND_METHOD_PREFIX = "find";
  private static final String FIND_OR_CREATE_PREFIX = "find_or_create";
  public static final String CONSTRUCTOR_PREFIX = "new";

  private RailsChecklistHelper() {
  }

  public static boolean isModelClass(RClass rClass) {
    return rClass.getType() instanceof ActiveRecordType;
  }

  /**
   * Resolves the receiver's reference and derives a type from the target: an instance variable's
   * defining assignment, a class's own type, or an identifier's computed type; a missing receiver,
   * reference, target or type, or any other target kind, gives false.
   */
  public static boolean isCallModelMethod(@NotNull RDotReference dotReference) {
    RPsiElement receiver = dotReference.getReceiver();
    if (receiver == null) {
      return false;
    }
    PsiReference reference = receiver.getReference();
    if (reference == null) {
      return false;
    }
    PsiElement owner = reference.resolve();
    if (owner == null) {
      return false;
    }

    RType type = null;
    if (owner instanceof RInstanceVariable) {
      // Only an assignment with this variable as its left part supplies a type; with none, type
      // stays null and the result is false.
      RAssignmentExpression definitionExpression = RAssignmentExpressionNavigator.getAssignmentByLeftPart((RInstanceVariable) owner);
      if (definitionExpression != null) {
        type = definitionExpression.getType();
      }
    } else if (owner instanceof RClass) {
      type = ((RClass) owner).getType();
    } else if (owner instanceof RIdentifierImpl) {
      type = ((RIdentifierImpl) owner).computeType();
    }

    return type != null && type instanceof ActiveRecordType;
  }

  /**
   * For example, "find_by_name" and "finder" pass, while "find_or_create_by_name" fails the second
   * test and "where" fails the first; a dot reference with no command name also gives false.
   */
  private static boolean isFindCall(@NotNull RDotReference dotReference) {
    String methodName = dotReference.getPossibleCommand();

    if (methodName == null) {
      return false;
    }

    if (!methodName.startsWith(FIND_METHOD_PREFIX)) {
      return false;
    }

    if (methodName.startsWith(FIND_OR_CREATE_PREFIX)) {
      return false;
    }

    return true;
  }

  /**
   * Applies the same prefix rule to a method definition's own name.
   */
  private static boolean isFindMethod(@NotNull RMethod rMethod) {
    String methodName = rMethod.getName();

    if (!methodName.startsWith(FIND_METHOD_PREFIX)) {
      return false;
    }

    if (methodName.startsWith(FIND_OR_CREATE_PREFIX)) {
      return false;
    }

    return true;
  }


  private static boolean isConstructorCall(@NotNull RDotReference dotReference) {
    String methodName = dotReference.getPossibleCommand();

    // Only the exact name "new" matches, so "new_record" does not.
    return methodName != null && methodName.equals(CONSTRUCTOR_PREFIX);
  }

  public static boolean isModelFindMethod(@NotNull RDotReference dotReference) {

    if (isCallModelMethod(dotReference) && isFindCall(dotReference)) {
      return true;
    }

    return false;
  }

  public static boolean isModelFindMethod(@NotNull RMethod rMethod) {

    if (!isFindMethod(rMethod)) {
      return false;
    }
    RContainer container = rMethod.getParentContainer();
    // Only a method whose direct parent container is a class with an Active Record type counts;
    // any other container gives false.
    if (container instanceof RClass && ((RClass) container).getType() instanceof ActiveRecordType) {
      return true;
    }

    return false;
  }

  public static boolean isModelButNotFindOrConstructorMethod(@NotNull RDotReference dotReference) {

    // For a model receiver, "where" returns true while "find_by_id" and "new" return false.
    if (isCallModelMethod(dotReference) && !isFindCall(dotReference) && !isConstructorCall(dotReference)) {
      return true;
    }

    return false;
  }

  public static boolean isViewElement(@NotNull RPsiElement rPsiElement) {

    final PsiFile file = rPsiElement.getContainingFile();
    RailsView railsView = RailsView.fromFile(file);
    RailsPartialView railsPartialView = RailsPartialView.fromFile(file);
    // A file counts as a view when it maps to either a full view or a partial view.
    return railsView != null || railsPartialView != null;
  }

  public static boolean isHelperElement(@NotNull RPsiElement rPsiElement) {
    return RailsHelper.fromFile(rPsiElement.getContainingFile()) != null;
  }

}
