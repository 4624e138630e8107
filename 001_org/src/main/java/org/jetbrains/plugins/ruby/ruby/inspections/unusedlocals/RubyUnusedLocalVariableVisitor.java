/*
 * Reports Ruby local variables and parameters whose assigned values are never read. Each visited
 * scope holder goes through analyzeScope in three passes. The first records every write to a
 * non-ignored identifier as unused, grouped by name. The second takes each read, each
 * self-assignment and each bare `super` inside a method, and uses
 * RControlFlowUtil.iterateWriteAccessFor to remove the writes that read reaches. The third reports
 * the writes left over, with quick fixes. The passes share a name-to-writes map and a set of names
 * that had at least one reaching read.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.hash.HashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SelfAssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriding.RubyOverridingMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Visitor whose visit methods for files, modules, classes, object classes and both method kinds
 * all delegate to analyzeScope; ERb files are skipped outright.
 */
public class RubyUnusedLocalVariableVisitor extends RubyInspectionVisitor {
// ------------------------------ FIELDS ------------------------------

  private final LocalInspectionToolSession session;
  /**
   * A variable named exactly "_" is ignored at every language level, for both its writes and its
   * reads.
   */
  private static final String IGNORED_NAME = "_";
  /**
   * Used only by the assertions in the self-assignment handling of analyzeScope.
   */
  private static final Logger LOG = Logger.getInstance(RubyUnusedLocalVariableVisitor.class.getName());

// --------------------------- CONSTRUCTORS ---------------------------

  public RubyUnusedLocalVariableVisitor(@NotNull final ProblemsHolder holder, final LocalInspectionToolSession session) {
    super(holder);
    // Kept only so ScopeUtil.tooComplexToAnalyze can be given it when the scope's data flow
    // analysis failed.
    this.session = session;
  }

// ------------------------ CANONICAL METHODS ------------------------

  @Override
  public void visitERbFile(ERbFile file) {
    // do nothing, non-ruby code
  }

  @Override
  public void visitRFile(RFile file) {
    analyzeScope(file);
  }

  @Override
  public void visitRModule(RModule module) {
    analyzeScope(module);
  }

  @Override
  public void visitRClass(RClass rc) {
    analyzeScope(rc);
  }

  @Override
  public void visitRObjectClass(RObjectClass roc) {
    analyzeScope(roc);
  }

  @Override
  public void visitRMethod(RMethod method) {
    analyzeScope(method);
  }

  @Override
  public void visitRSingletonMethod(RSingletonMethod method) {
    analyzeScope(method);
  }

// -------------------------- OTHER METHODS --------------------------

  private void analyzeScope(ScopeHolder holder) {
    // Expression code fragments and console input are not analyzed, so nothing is registered for
    // them.
    if (holder.getContainingFile() instanceof RubyExpressionCodeFragment) {
      return;
    }
    if (RubyLanguageConsole.isInLanguageConsole(holder)) {
      return;
    }

    // Check whether all appearances of all local variables in the scope of the element are used or not
    HashMap<String,List<RPsiElement>> unusedElementsMap = new HashMap<String, List<RPsiElement>>();
    // Names with at least one read that reached some write; this selects the "value is not used
    // anymore" message over the "is not used" one.
    final HashSet<String> usedNames = new HashSet<String>();

    final ControlFlow controlFlow = holder.getControlFlow();

    final Scope scope = holder.getScope();
    // Holds one map per instruction; markReadAccesses indexes it by instruction number, so it must
    // line up with the instruction array. The cast requires the scope to be a ScopeImpl.
    List<DFAMap<ScopeVariable>> scopeVariables = ((ScopeImpl) scope).computeScopeVariables();

    final Instruction[] instructions = controlFlow.getInstructions();

    // When data flow failed, only the too-complex notice is given and no variable is reported;
    // computeScopeVariables has still run before this check.
    if (scope.dfaFailed()) {
      ScopeUtil.tooComplexToAnalyze(this, holder, session);
      return;
    }

    final LanguageLevel languageLevel = holder.getLanguageLevel();
    // First pass: each write instruction adds its element to the list for its name, so `x = 1; x =
    // 2` gives x a list of two entries.
    for (Instruction instruction : instructions) {
      if (!(instruction instanceof ReadWriteInstruction)) {
        continue;
      }
      String name = ((ReadWriteInstruction)instruction).getName();
      RPsiElement instructionElement = (RPsiElement)instruction.getElement();
      if (isIgnoredVariable(languageLevel, name, instructionElement)) {
        continue;
      }
      if (((ReadWriteInstruction)instruction).getAccess() instanceof WriteAccess) {
        addUnusedElement(unusedElementsMap, name, instructionElement);
      }
    }

    // Second pass: reads clear the writes they can reach, and the index i is needed as the default
    // start instruction.
    for (int i = 0; i < instructions.length; i++) {
      Instruction instruction = instructions[i];
      PsiElement proxyElement = instruction.getElement();
      if (!(instruction instanceof ReadWriteInstruction)) {
        // Inside a method, a `super` pseudo-constant that is not the command of a call forwards
        // the method's arguments. Every parameter name is therefore marked as read at this
        // instruction.
        if (holder instanceof RMethod && proxyElement instanceof RPseudoConstant) {
          if (RCallNavigator.getByCommand(proxyElement) != null) {
            continue;
          }
          if (!RubyTokenTypes.kSUPER.toString().equals(proxyElement.getText())) {
            continue;
          }
          List<ArgumentInfo> argumentInfos = ((RMethod)holder).getArgumentInfos();
          for (ArgumentInfo argumentInfo : argumentInfos) {
            markReadAccesses(unusedElementsMap, usedNames, scopeVariables, instructions, argumentInfo.getName(), proxyElement, instruction.num());
          }
        }
        continue;
      }
      String name = ((ReadWriteInstruction)instruction).getName();
      if (isIgnoredVariable(languageLevel, name, proxyElement)) continue;

      Access access = ((ReadWriteInstruction)instruction).getAccess();
      // Plain writes are skipped here, but a self-assignment such as `x += 1` reads x first, so it
      // is treated as a read.
      if (access instanceof WriteAccess && !(access instanceof SelfAssignAccess)) continue;

      int startInstruction = i;
      // For a self-assignment, the search starts at the instruction of the whole expression rather
      // than at its left part. findInstructionNumberByElement gives -1 when no instruction
      // matches, and the assertion reports that case.
      if (access instanceof SelfAssignAccess) {
        RSelfAssignmentExpression selfAssignment = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(proxyElement);
        LOG.assertTrue(selfAssignment != null, "Self assignment cannot be null here!");
        startInstruction = ControlFlowUtil.findInstructionNumberByElement(instructions, selfAssignment);
        LOG.assertTrue(startInstruction != -1, "Instruction not found for: " + selfAssignment);
      }
      markReadAccesses(unusedElementsMap, usedNames, scopeVariables, instructions, name, proxyElement, startInstruction);
    }

    // Third pass: whatever remains in each list was reached by no read. exempts is rebuilt for
    // each name, so the cached exempt methods are shared only among one name's writes.
    for (List <RPsiElement> identifiers : unusedElementsMap.values()) {
      HashSet<RMethod> exempts = new HashSet<RMethod>();
      for (RPsiElement element : identifiers) {
        RIdentifier identifier = (RIdentifier)element;
        String name = identifier.getName();
        // Parameters of exempt methods are skipped. Other parameters, including block parameters
        // that are not method parameters, are reported.
        if (identifier.isParameterDeclaration()) {
          if (identifier.isMethodParameterDeclaration()) {
            RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);

            //don't report if method has a super method, is overridden or uses yield
            if (isMethodExempt(method, exempts)) continue;
          }
          List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();

          // Offering to assign the parameter to a field needs a method whose parent container is a
          // class, and a parameter of that method.
          if ((holder instanceof RMethod) && (holder.getParentContainer() instanceof RClass) && identifier.isMethodParameterDeclaration()) {
            fixes.add(new AssignParameterToFieldFix(identifier));
          }

          if (ReplaceWithWildcardFix.canBeApplied(identifier)) {
            fixes.add(new ReplaceWithWildcardFix());
          }

          String message;
          // A name seen in usedNames had some other write that was read, so only this particular
          // value is dead.
          if (usedNames.contains(name)) {
            message = RBundle.message("inspection.unused.locals.parameter.value.isnot.used.anymore", name);
          }
          else {
            message = RBundle.message("inspection.unused.locals.parameter.isnot.used", name);
          }
          registerProblem(element, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes.toArray(new LocalQuickFix[fixes.size()]));
        }
        else {
          //Don't report locals that are arguments of a call
          PsiElement parent = element.getParent();
          // getByRArgument is asked about the parent, so a write whose parent is an argument of a
          // call is not reported.
          if (RCallNavigator.getByRArgument(parent) != null) {
            continue;
          }

          String message;
          List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
          if (usedNames.contains(name)) {
            message = RBundle.message("inspection.unused.locals.local.value.isnot.used.anymore", name);
          }
          else {
            message = RBundle.message("inspection.unused.locals.local.isnot.used", name);
          }
          if (ReplaceWithWildcardFix.canBeApplied(identifier)) {
            fixes.add(new ReplaceWithWildcardFix());
          }
          if (RemoveAssignmentFix.canBeApplied(identifier)) {
            fixes.add(new RemoveAssignmentFix());
          }
          if (RenameToConstantFix.canBeApplied(identifier)) {
            fixes.add(new RenameToConstantFix());
          }

          registerProblem(element, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes.toArray(new LocalQuickFix[fixes.size()]));
        }
      }
    }
  }

  /**
   * Returns true for elements that are not identifiers and for the name "_". Other names starting
   * with '_' count as ignored only when LanguageLevel.RUBY19.isLessThan(languageLevel) holds, so
   * "_tmp" depends on the level while "tmp" never matches this rule.
   */
  private static boolean isIgnoredVariable(LanguageLevel languageLevel, final String name, PsiElement instructionElement) {
    if (!(instructionElement instanceof RIdentifier) || IGNORED_NAME.equals(name)) {
      return true;
    }
    // There can be ignored variables in Ruby 1.9 starting with '_'
    return LanguageLevel.RUBY19.isLessThan(languageLevel) && name != null && name.startsWith("_"); 
  }

  /**
   * Marks as used every write of name that iterateWriteAccessFor reports from startInstruction.
   * Writes are filtered by the scope of the variable known at that instruction. A removed write
   * also puts the name into usedNames.
   */
  private static void markReadAccesses(final HashMap<String, List<RPsiElement>> unusedElementsMap, final HashSet<String> usedNames,
                                               List<DFAMap<ScopeVariable>> scopeVariables, final Instruction[] instructions, final String name,
                                               final PsiElement element, int startInstruction) {
    // A null result means no variable of this name is known at the start instruction.
    // variableScope then stays null and the ancestor check below is skipped.
    DFAMap<ScopeVariable> dfaMap = scopeVariables.get(startInstruction);
    ScopeVariable variable = dfaMap.get(name);

    final RPsiElement variableScope = variable != null ? variable.getScope() : null;

    RControlFlowUtil.iterateWriteAccessFor(name, startInstruction, instructions, new Function<ReadWriteInstruction, ControlFlowUtil.Operation>() {
      public ControlFlowUtil.Operation fun(ReadWriteInstruction writeInstruction) {
        final RPsiElement writeElement = (RPsiElement)writeInstruction.getElement();

        // The scope element comes from the reading element, not from the write. A read outside the
        // variable's scope therefore returns NEXT without clearing anything.
        PsiElement scopeElement = ScopeUtil.getScopeElement(element);
        if (variableScope != null && !PsiTreeUtil.isAncestor(variableScope, scopeElement, false)) {
          return ControlFlowUtil.Operation.NEXT;
        }
        removeUnusedElement(unusedElementsMap, name, writeElement);
        usedNames.add(name);
        RBeginEndBlockStatement beginEndBlock = PsiTreeUtil.getParentOfType(writeElement, RBeginEndBlockStatement.class);
        // NEXT is returned when the scope is unknown or the write sits in a BEGIN/END block inside
        // the variable's scope; every other cleared write returns CONTINUE.
        if (variableScope == null || (beginEndBlock != null && PsiTreeUtil.isAncestor(variableScope, beginEndBlock, false))) {
          return ControlFlowUtil.Operation.NEXT;
        }
        return ControlFlowUtil.Operation.CONTINUE;
      }
    });
  }

  /**
   * Checks run cheapest first: the per-name cache, then the super method search, then the
   * overriding search, then a full scan of the method body. Only the two search results are
   * cached; a yield result is recomputed for each parameter.
   */
  private static boolean isMethodExempt(final RMethod method, final Set<RMethod> exempts) {
    if (exempts.contains(method)) {
      return true;
    }

    // don't report if super method exists
    RMethod superMethod = RubySuperMethodsSearch.search(method).findFirst();
    if (superMethod != null) {
      exempts.add(method);
      return true;
    }

    // don't report if method is overridden
    final RMethod overridingMethod = RubyOverridingMethodsSearch.search(method).findFirst();
    if (overridingMethod != null) {
      exempts.add(method);
      return true;
    }

    // don't report a method containing yield
    final Ref<Boolean> usesYield = new Ref<Boolean>(false);
    // visitElement recurses into every child, so yield is found at any depth. visitRPseudoConstant
    // does not recurse, and only text equal to the yield keyword sets the flag.
    method.acceptChildren(new RubyElementVisitor() {
      @Override
      public void visitRPseudoConstant(final RPseudoConstant pseudoConstant) {
        if (RubyTokenTypes.kYIELD.toString().equals(pseudoConstant.getText())) {
          usesYield.set(true);
        }
      }

      @Override
      public void visitElement(final PsiElement element) {
        element.acceptChildren(this);
      }
    });

    return usesYield.get();
  }

  /**
   * Does nothing for a name that has no recorded writes, such as a name whose writes were all
   * ignored. remove drops the first equal element, so a write reached by several reads is removed
   * only once.
   */
  static void removeUnusedElement(final HashMap<String, List<RPsiElement>> unusedElementsMap, final String name, final RPsiElement element) {
    final List<RPsiElement> unusedElements = unusedElementsMap.get(name);
    if (unusedElements == null) return;
    unusedElements.remove(element);
  }

  /**
   * Creates the list for a name on its first write, so every list in the map holds at least one
   * element when it is created.
   */
  private static void addUnusedElement(final HashMap<String,List<RPsiElement>> unusedElementsMap, final String name, final RPsiElement element) {
    List<RPsiElement> unusedElements = unusedElementsMap.get(name);
    if (unusedElements == null) {
      unusedElements = new ArrayList<RPsiElement>();
      unusedElementsMap.put(name, unusedElements);
    }
    unusedElements.add(element);
  }
}
