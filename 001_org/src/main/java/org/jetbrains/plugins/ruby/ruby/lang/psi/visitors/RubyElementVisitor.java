/*
 * Each method only forwards; the class keeps no state. A subclass overrides the kinds it cares
 * about, and any kind it leaves alone ends at visitElement. The platform's visitElement does
 * nothing, while RubyRecursiveElementVisitor makes it descend into children, so an override there
 * must call super to keep the walk going. Several general kinds also receive their special kinds.
 * Overriding visitRBlockCall, visitRReference, visitRMethod, visitRLambda, visitRStringLiteral or
 * visitRSymbols therefore catches those special kinds too, unless the special method is overridden
 * as well.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RDefinedStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLBeginStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUndefStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * Visits Ruby syntax trees: each element calls the method of its kind. By default a kind's method
 * goes on to the method of the more general kind (a do block call is a block call), and at last to
 * visitElement.
 */
public class RubyElementVisitor extends PsiElementVisitor {
  /**
   * Receives an RBlockLocalVariables element despite the singular name and passes it straight to
   * visitElement, so no more general Ruby method ever sees it.
   */
  public void visitBlockLocalVariable(@NotNull RBlockLocalVariables element) {
    visitElement(element);
  }

  /**
   * A grouped expression reaches only this method and visitElement; in a recursive walk the
   * default goes on into its children.
   */
  public void visitGroupedExpression(@NotNull RGroupedExpression element) {
    visitElement(element);
  }

  /**
   * Alias statements go straight to visitElement; no other Ruby method is called for them.
   */
  public void visitRAliasStatement(@NotNull RAliasStatement element) {
    visitElement(element);
  }

  /**
   * Plain and named arguments have separate methods, both ending at visitElement; a visitor for
   * every argument overrides this and visitRNamedArgument.
   */
  public void visitRArgument(@NotNull RArgument element) {
    visitElement(element);
  }

  /**
   * Destructuring arguments are not routed through visitRArgument, so they need their own
   * override.
   */
  public void visitRArgumentDestructing(@NotNull RArgumentDestructing element) {
    visitElement(element);
  }

  public void visitRArray(@NotNull RArray element) {
    visitElement(element);
  }

  public void visitRArrayIndexing(@NotNull RArrayIndexing element) {
    visitElement(element);
  }

  /**
   * Assignments end here only; self assignments go to visitRSelfAssignmentExpression and do not
   * pass through this method, so a visitor tracking writes overrides both.
   */
  public void visitRAssignmentExpression(@NotNull RAssignmentExpression element) {
    visitElement(element);
  }

  public void visitRAssoc(@NotNull RAssoc element) {
    visitElement(element);
  }

  /**
   * Association keys get a method apart from visitRAssoc, and neither leads to the other.
   */
  public void visitRAssocKey(@NotNull RAssocKey element) {
    visitElement(element);
  }

  public void visitRAssocList(@NotNull RAssocList element) {
    visitElement(element);
  }

  public void visitRBeginEndBlockStatement(@NotNull RBeginEndBlockStatement element) {
    visitElement(element);
  }

  public void visitRBinaryExpression(@NotNull RBinaryExpression element) {
    visitElement(element);
  }

  /**
   * Brace and do block calls both end up here by default, so one override covers both forms; it
   * does not go on to visitRCall.
   */
  public void visitRBlockCall(@NotNull RBlockCall element) {
    visitElement(element);
  }

  public void visitRBlockVariables(@NotNull RBlockVariables element) {
    visitElement(element);
  }

  public void visitRBodyStatement(@NotNull RBodyStatement element) {
    visitElement(element);
  }

  /**
   * Routed to visitRBlockCall rather than visitElement; overriding this alone gives brace block
   * calls their own handling while do block calls keep the shared one.
   */
  public void visitRBraceBlockCall(@NotNull RBraceBlockCall element) {
    visitRBlockCall(element);
  }

  /**
   * Brace and do code blocks each go straight to visitElement, unlike block calls; an override
   * meant for every code block has to cover visitRDoCodeBlock too.
   */
  public void visitRBraceCodeBlock(@NotNull RBraceCodeBlock element) {
    visitElement(element);
  }

  public void visitRBreakStatement(@NotNull RBreakStatement element) {
    visitElement(element);
  }

  /**
   * Block calls never pass through here by default, so an override meant for every call must also
   * override visitRBlockCall.
   */
  public void visitRCall(@NotNull RCall element) {
    visitElement(element);
  }

  public void visitRCaseStatement(@NotNull RCaseStatement element) {
    visitElement(element);
  }

  /**
   * Classes and object classes have separate methods that both end at visitElement; overriding
   * this one does not catch elements dispatched to visitRObjectClass.
   */
  public void visitRClass(@NotNull RClass element) {
    visitElement(element);
  }

  /**
   * Class and instance variables share no method; a visitor for every field overrides both this
   * and visitRInstanceVariable.
   */
  public void visitRClassVariable(@NotNull RClassVariable element) {
    visitElement(element);
  }

  /**
   * Colon references join dot references at visitRReference, the one place that handles both.
   */
  public void visitRColonReference(@NotNull RColonReference element) {
    visitRReference(element);
  }

  public void visitRCompoundStatement(@NotNull RCompoundStatement element) {
    visitElement(element);
  }

  public void visitRConstant(@NotNull RConstant element) {
    visitElement(element);
  }

  /**
   * Takes the same RStringLiteral type as visitRStringLiteral and forwards to it, so an override
   * there also sees the elements dispatched here.
   */
  public void visitRDStringLiteral(@NotNull RStringLiteral element) {
    visitRStringLiteral(element);
  }

  /**
   * Forwards RWords to visitRSymbols in the same way, and from there to visitElement.
   */
  public void visitRDSymbols(@NotNull RWords element) {
    visitRSymbols(element);
  }

  public void visitRDefinedStatement(@NotNull RDefinedStatement element) {
    visitElement(element);
  }

  /**
   * Do block calls share visitRBlockCall with brace block calls; override this only to treat the
   * do form on its own.
   */
  public void visitRDoBlockCall(@NotNull RDoBlockCall element) {
    visitRBlockCall(element);
  }

  /**
   * Goes straight to visitElement, not through visitRBraceCodeBlock.
   */
  public void visitRDoCodeBlock(@NotNull RDoCodeBlock element) {
    visitElement(element);
  }

  /**
   * Dot references reach visitRReference first, then visitElement.
   */
  public void visitRDotReference(@NotNull RDotReference element) {
    visitRReference(element);
  }

  /**
   * Else, elsif, ensure and rescue blocks each have their own method, and all of them end directly
   * at visitElement.
   */
  public void visitRElseBlock(@NotNull RElseBlock element) {
    visitElement(element);
  }

  public void visitRElsifBlock(@NotNull RElsifBlock element) {
    visitElement(element);
  }

  public void visitREnsureBlock(@NotNull REnsureBlock element) {
    visitElement(element);
  }

  /**
   * Interpolated code inside a string literal is a separate kind, so visitRStringLiteral is not
   * called for it.
   */
  public void visitRExpressionSubstitution(@NotNull RExpressionSubstitution element) {
    visitElement(element);
  }

  public void visitRFName(@NotNull RFName element) {
    visitElement(element);
  }

  public void visitRFid(@NotNull RFid element) {
    visitElement(element);
  }

  /**
   * Files skip visitElement here and go to the platform's visitFile, so an override of visitFile
   * sees both Ruby and ERb files.
   */
  public void visitRFile(@NotNull RFile file) {
    visitFile(file);
  }

  /**
   * ERb files take the same path as Ruby files, through visitFile.
   */
  public void visitERbFile(@NotNull ERbFile file) {
    visitFile(file);
  }

  /**
   * Float and integer constants have separate methods with no shared numeric one.
   */
  public void visitRFloatConstant(@NotNull RFloatConstant element) {
    visitElement(element);
  }

  public void visitRForStatement(@NotNull RForStatement element) {
    visitElement(element);
  }

  public void visitRGlobalVariable(@NotNull RGlobalVariable element) {
    visitElement(element);
  }

  public void visitRHashToArguments(@NotNull RHashToArguments element) {
    visitElement(element);
  }

  public void visitRHeredocId(@NotNull RHeredocId element) {
    visitElement(element);
  }

  /**
   * A heredoc value is handled as a string literal, so code that overrides visitRStringLiteral
   * also receives heredoc values unless this method is overridden.
   */
  public void visitRHeredocValue(@NotNull RHeredocValue element) {
    visitRStringLiteral(element);
  }

  /**
   * Local variables, parameters and calls without arguments all arrive here; the override has to
   * tell them apart through the element's own queries.
   */
  public void visitRIdentifier(@NotNull RIdentifier element) {
    visitElement(element);
  }

  /**
   * The modifier form (a if b) has its own method, not visitRIfStatement; a check on every if must
   * override both.
   */
  public void visitRIfModStatement(@NotNull RIfModStatement element) {
    visitElement(element);
  }

  /**
   * Only full if statements come here; elsif parts go to visitRElsifBlock.
   */
  public void visitRIfStatement(@NotNull RIfStatement element) {
    visitElement(element);
  }

  public void visitRInstanceVariable(@NotNull RInstanceVariable element) {
    visitElement(element);
  }

  public void visitRIntegerConstant(@NotNull RIntegerConstant element) {
    visitElement(element);
  }

  public void visitRLBeginStatement(@NotNull RLBeginStatement element) {
    visitElement(element);
  }

  /**
   * Receives lambdas and, through visitRLambdaCall, lambda calls too.
   */
  public void visitRLambda(@NotNull RLambda element) {
    visitElement(element);
  }

  /**
   * Forwarded to visitRLambda rather than to visitRCall or visitRBlockCall.
   */
  public void visitRLambdaCall(@NotNull RLambdaCall element) {
    visitRLambda(element);
  }

  public void visitRListOfExpressions(@NotNull RListOfExpressions element) {
    visitElement(element);
  }

  /**
   * Singleton methods land here as well by default, so this one override sees both kinds of method
   * definition.
   */
  public void visitRMethod(@NotNull RMethod element) {
    visitElement(element);
  }

  public void visitRModule(@NotNull RModule element) {
    visitElement(element);
  }

  public void visitRName(@NotNull RName element) {
    visitElement(element);
  }

  public void visitRNamedArgument(@NotNull RNamedArgument element) {
    visitElement(element);
  }

  public void visitRNextStatement(@NotNull RNextStatement element) {
    visitElement(element);
  }

  public void visitRObjectClass(@NotNull RObjectClass element) {
    visitElement(element);
  }

  /**
   * The pseudo constants are a kind apart from constants, so visitRConstant never receives them.
   */
  public void visitRPseudoConstant(@NotNull RPseudoConstant element) {
    visitElement(element);
  }

  public void visitRRedoStatement(@NotNull RRedoStatement element) {
    visitElement(element);
  }

  /**
   * The shared end for references: dot and colon references reach here before visitElement.
   */
  public void visitRReference(@NotNull RReference element) {
    visitElement(element);
  }

  public void visitRRescueBlock(@NotNull RRescueBlock element) {
    visitElement(element);
  }

  /**
   * Rescue modifiers are not routed through visitRRescueBlock.
   */
  public void visitRRescueModStatement(@NotNull RRescueModStatement element) {
    visitElement(element);
  }

  public void visitRRetryStatement(@NotNull RRetryStatement element) {
    visitElement(element);
  }

  public void visitRReturnStatement(@NotNull RReturnStatement element) {
    visitElement(element);
  }

  /**
   * Kept apart from visitRAssignmentExpression; the default goes straight to visitElement.
   */
  public void visitRSelfAssignmentExpression(@NotNull RSelfAssignmentExpression element) {
    visitElement(element);
  }

  /**
   * Forwarded to visitRMethod, so a visitor may treat singleton methods apart by overriding this,
   * or together with ordinary methods by overriding only visitRMethod.
   */
  public void visitRSingletonMethod(@NotNull RSingletonMethod element) {
    visitRMethod(element);
  }

  /**
   * The shared end for elements dispatched to visitRStringLiteral, visitRDStringLiteral and
   * visitRHeredocValue.
   */
  public void visitRStringLiteral(@NotNull RStringLiteral element) {
    visitElement(element);
  }

  public void visitRSuperClass(@NotNull RSuperClass element) {
    visitElement(element);
  }

  public void visitRSymbol(@NotNull RSymbol element) {
    visitElement(element);
  }

  /**
   * Also reached from visitRDSymbols before going on to visitElement.
   */
  public void visitRSymbols(@NotNull RWords element) {
    visitElement(element);
  }

  public void visitRTernaryExpression(@NotNull RTernaryExpression element) {
    visitElement(element);
  }

  public void visitRUnaryExpression(@NotNull RUnaryExpression element) {
    visitElement(element);
  }

  public void visitRUndefStatement(@NotNull RUndefStatement element) {
    visitElement(element);
  }

  /**
   * The modifier and full forms of unless, until and while each have a method of their own, with
   * no link between the two forms.
   */
  public void visitRUnlessModStatement(@NotNull RUnlessModStatement element) {
    visitElement(element);
  }

  public void visitRUnlessStatement(@NotNull RUnlessStatement element) {
    visitElement(element);
  }

  public void visitRUntilModStatement(@NotNull RUntilModStatement element) {
    visitElement(element);
  }

  public void visitRUntilStatement(@NotNull RUntilStatement element) {
    visitElement(element);
  }

  /**
   * Each when branch of a case is visited on its own; visitRCaseStatement does not receive it.
   */
  public void visitRWhenCase(@NotNull RWhenCase element) {
    visitElement(element);
  }

  public void visitRWhileModStatement(@NotNull RWhileModStatement element) {
    visitElement(element);
  }

  public void visitRWhileStatement(@NotNull RWhileStatement element) {
    visitElement(element);
  }

  /**
   * Yield statements go straight to visitElement; in a recursive walk the default goes on into
   * their children.
   */
  public void visitRYieldStatement(@NotNull RYieldStatement element) {
    visitElement(element);
  }
}
