/*
 * Infers Ruby variable types for a forward data-flow pass over a method's control-flow graph,
 * keyed by variable name, where each value pairs a type with the PSI scope it was recorded in. For
 * each instruction, fun first drops entries whose scope no longer encloses the instruction's
 * element, then applyInstruction sends the instruction to applyCondition or applyReadWrite. Those
 * two either replace a variable's type or grow it by adding member symbols seen in use. Members
 * that the Object type already has are never added, because getObjectResults finds them. initial
 * and isForward give the framework its empty start map and direction.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.DfaMapInstance;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilterFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.CallAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ConstantAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ExplicitTypeAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.FieldWriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.MethodParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ObjectClassAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SelfAssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SingletonMethodAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.Condition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.ConditionAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.KindOfCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.RespondsToCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AbstractParameter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.LambdaParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RTypeDfaInstance implements DfaMapInstance<RScopeType> {

  /**
   * Transfer function: returns a fresh map rather than editing the incoming one, so the
   * framework's stored state for earlier instructions stays unchanged.
   */
  public DFAMap<RScopeType> fun(final DFAMap<RScopeType> dfaMap, final Instruction instruction) {
    final RPsiElement psiElement = (RPsiElement)instruction.getElement();
    // Instructions with no element, or whose element is flagged as the reference under completion,
    // pass the incoming map through unchanged and unfiltered, so a half-typed name never becomes
    // an inferred member.
    if (psiElement == null || psiElement.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null) return dfaMap;
    final DFAMap<RScopeType> map = new DFAMap<RScopeType>();
    for (Map.Entry<String, RScopeType> entry : dfaMap.entrySet()) {
      final RScopeType value = entry.getValue();
      // The non-strict ancestor test keeps an entry when the element is its scope or lies inside
      // it; entries from scopes the flow has left are dropped here.
      if (PsiTreeUtil.isAncestor(value.getScope(), psiElement, false)) {
        map.put(entry.getKey(), value);
      }
    }

    return applyInstruction(map, instruction, psiElement);
  }

  private static DFAMap<RScopeType> applyInstruction(final DFAMap<RScopeType> map,
                                                     final Instruction instruction,
                                                     final RPsiElement element) {
    // Data-flow runs can be long, so each step checks for cancellation, which throws if the user's
    // action was cancelled.
    ProgressManager.checkCanceled();
    // Elements outside any local-variable scope get no new facts, and the already filtered map is
    // returned as is.
    final RPsiElement scope = ScopeUtil.getLocalVariableScope(element);
    if (scope == null) {
      return map;
    }
    final Project project = element.getProject();
    if (instruction instanceof ConditionalInstruction) {
      applyCondition(map, (ConditionalInstruction)instruction, element, scope, project);
    }
    else if (instruction instanceof ReadWriteInstruction) {
      applyReadWrite(map, (ReadWriteInstruction)instruction, element, scope, project);
    }
    return map;
  }

  private static void applyCondition(final DFAMap<RScopeType> map,
                                     final ConditionalInstruction instruction,
                                     final RPsiElement element,
                                     final RPsiElement scope,
                                     final Project project) {
    // Only the branch where the condition holds refines types; the false branch leaves the map as
    // it was.
    if (!instruction.getResult()) return;
    final Condition condition = ConditionAnalyzer.create(instruction.getCondition());
    if (condition == null) return;
    if (condition instanceof KindOfCondition) {
      final String receiver = ((KindOfCondition)condition).getReceiver();
      final List<RPsiElement> args = ((KindOfCondition)condition).getArgs();
      // A kind-of check narrows the receiver only with exactly one class argument; the argument is
      // resolved as a module or class name in class context at this element.
      if (args.size() == 1) {
        final RPsiElement arg = args.get(0);
        final RType type = RTypeFactory.createTypeBySymbol(
            SymbolUtil.findSymbolInContext(arg, RNameUtilCore.getPath(arg), Types.MODULE_OR_CLASS, Context.CLASS, element),
            arg
        );
        // Replaces any earlier type for the receiver instead of merging, so after the check the
        // receiver is treated as exactly that class.
        map.put(receiver, new RScopeType(scope, type));
      }
    }
    else if (condition instanceof RespondsToCondition) {
      final String receiver = ((RespondsToCondition)condition).getReceiver();
      final List<RPsiElement> args = ((RespondsToCondition)condition).getArgs();
      if (args.size() == 1) {
        // For a responds-to check, the single argument's name becomes a member on the receiver's
        // known type, or on the empty type if none is recorded.
        final String argument = args.get(0).getName();
        final RScopeType typeAndScope = map.get(receiver);
        final RType rType = typeAndScope == null ? REmptyType.INSTANCE : typeAndScope.getType();

        // A null name, or a member the type already resolves, adds nothing, so repeated checks do
        // not stack duplicate symbols.
        if (argument == null ||
            rType.getMemberForName(argument, SymbolFilterFactory.EMPTY_FILTER, element) != null) {
          return;
        }
        // Methods every object has carry no information about the receiver, so they are not
        // recorded.
        if (getObjectResults(project, argument) != null) {
          return;
        }

        final RType type =
          rType.addMember(new CallSymbol(argument, Type.CALL_ACCESS, ((RespondsToCondition)condition).getFullReference()));
        // Keeps the scope of an existing entry so the grown type lives as long as the original
        // fact; only a new entry takes the current local scope.
        map.put(receiver, new RScopeType(typeAndScope != null ? typeAndScope.getScope() : scope, type));
      }
    }
  }

  private static void applyReadWrite(final DFAMap<RScopeType> map,
                                     final ReadWriteInstruction instruction,
                                     final RPsiElement element,
                                     final RPsiElement scope,
                                     final Project project) {
    final Access access = instruction.getAccess();
    final String name = instruction.getName();
    // type and typeScope hold the variable's current fact, or the empty type with the current
    // scope; the member-recording branches below build on them.
    final RScopeType typeAndScope = map.get(name);
    RType type = typeAndScope == null ? REmptyType.INSTANCE : typeAndScope.getType();
    final RPsiElement typeScope = typeAndScope != null ? typeAndScope.getScope() : scope;
    // Parameter kinds are tested with separate ifs, so at most one of the splat kinds applies, and
    // a method parameter's own non-null type, checked last, overrides it.
    if (access instanceof MethodParameterAccess || access instanceof LambdaParameterAccess) {
      final RArgument argument = ((AbstractParameter)access).getArgument();
      final ArgumentInfo.Type argType = argument.getType();
      if (argType == ArgumentInfo.Type.ARRAY) {
        type = RTypeFactory.createTypeClassName(project, "Array", Context.INSTANCE);
        map.put(name, new RScopeType(scope, type));
      }
      if (argType == ArgumentInfo.Type.HASH) {
        type = RTypeFactory.createTypeClassName(project, "Hash", Context.INSTANCE);
        map.put(name, new RScopeType(scope, type));
      }
      if (argType == ArgumentInfo.Type.BLOCK) {
        type = RTypeFactory.createTypeClassName(project, "Proc", Context.INSTANCE);
        map.put(name, new RScopeType(scope, type));
      }
      // A parameter's default value gives its type only when nothing is recorded for the name yet,
      // and only when that value is an expression with a type.
      if (argType == ArgumentInfo.Type.PREDEFINED && !map.containsKey(name)) {
        final RPsiElement value = argument.getValue();
        final RType type1 = value instanceof RExpression ? ((RExpression)value).getType() : null;
        if (type1 != null) {
          map.put(name, new RScopeType(scope, type1));
        }
      }
      if (access instanceof MethodParameterAccess) {
        final RType type1 = ((MethodParameterAccess)access).getType();
        if (type1 != null) {
          map.put(name, new RScopeType(scope, type1));
        }
      }
    }
    else if (access instanceof ExplicitTypeAccess) {
      RType newType = ((ExplicitTypeAccess)access).getType();
      // A non-null explicit type is stored at once; if the self-assign branch below returns early,
      // that stored type is what remains.
      if (newType != null) {
        map.put(name, new RScopeType(scope, newType));
      }
      else {
        newType = REmptyType.INSTANCE;
      }

      // Checked before plain assignment, so an access matching both is handled here.
      if (access instanceof SelfAssignAccess) {
        final RPsiElement value = ((SelfAssignAccess)access).getValue();
        if (value == null || !(value instanceof RExpression)) return;
        // Self-assignment keeps the previous type: old type, value type and explicit type are
        // unioned, under the variable's existing scope.
        final RType valueType = RTypeUtil.union(type, ((RExpression)value).getType());
        map.put(name, new RScopeType(typeScope, RTypeUtil.union(newType, valueType)));
      }
      else if (access instanceof AssignAccess) {
        final RPsiElement value = ((AssignAccess)access).getValue();
        if (value == null) return;
        // Plain assignment drops the previous type: only the explicit type and the value's type
        // are unioned, and a non-expression value counts as empty.
        final RType valueType = value instanceof RExpression ? ((RExpression)value).getType() : REmptyType.INSTANCE;
        map.put(name, new RScopeType(typeScope, RTypeUtil.union(newType, valueType)));
      }
    }
    else if (access instanceof BlockCallLocalVariableAccess) {
      // A block-call local starts over with an empty type in the current scope, replacing whatever
      // an outer variable of the same name carried.
      map.put(name, new RScopeType(scope, REmptyType.INSTANCE));
    }
    else if (access instanceof FieldWriteAccess) {
      final FieldWriteAccess fieldWriteAccess = (FieldWriteAccess)access;
      final RPsiElement field = fieldWriteAccess.getField();
      if (field.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
        // A field write is recorded as a setter call, so writing field "name" adds the member
        // "name=".
        final String fieldName = field.getText() + "=";
        // As in the responds-to case, known members and members of Object are skipped so the type
        // gains only new, informative symbols.
        if (type.getMemberForName(fieldName, SymbolFilterFactory.EMPTY_FILTER, element) != null) {
          return;
        }
        if (getObjectResults(project, fieldName) != null) {
          return;
        }
        type = type.addMember(
            new CallSymbol(fieldName, Type.FIELD_WRITE_ACCESS, fieldWriteAccess.getFullReference()));
        map.put(name, new RScopeType(typeScope, type));
      }
    }
    else if (access instanceof ConstantAccess) {
      final ConstantAccess constantAccess = (ConstantAccess) access;
      final RConstant constant = constantAccess.getConstant();
      if (constant.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
        // A constant read through the variable is recorded under the constant's source text, with
        // the same duplicate and Object filters as field writes.
        final String constantName = constant.getText();
        if (type.getMemberForName(constantName, SymbolFilterFactory.EMPTY_FILTER, element) != null) {
          return;
        }
        if (getObjectResults(project, constantName) != null) {
          return;
        }
        type = type.addMember(
            new CallSymbol(constantName, Type.CONSTANT_ACCESS, constantAccess.getFullReference()));
        map.put(name, new RScopeType(typeScope, type));
      }
    }
    else if (access instanceof CallAccess) {
      final CallAccess callAccess = (CallAccess)access;
      final RPsiElement call = callAccess.getCall();
      if (call.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
        // The call's full source text is the member name, so two calls with different text give
        // two separate members.
        final String callName = call.getText();
        if (type.getMemberForName(callName, SymbolFilterFactory.EMPTY_FILTER, element) != null) {
          return;
        }
        if (getObjectResults(project, callName) != null) {
          return;
        }
        type = type.addMember(new CallSymbol(callName, Type.CALL_ACCESS, callAccess.getFullReference()));
        map.put(name, new RScopeType(typeScope, type));
      }
    }
    else if (access instanceof ObjectClassAccess) {
      ObjectClassAccess methodAccess = (ObjectClassAccess)access;
      // Every instance method declared in the object's class body is added as a member of the
      // variable's type.
      List<RMethod> methods = RContainerUtil.selectElementsByType(methodAccess.getObjectClass().getStructureElements(), RMethod.class);
      for (RMethod method : methods) {
        // Singleton methods are skipped here because they belong to the class object, not to its
        // instances.
        if (method instanceof RSingletonMethod) continue;
        type = type.addMember(new RMethodSymbolImpl(method, null));
        // The put runs once per added method; if the class declares no instance methods, the map
        // is left unchanged.
        map.put(name, new RScopeType(scope, type));
      }
    }
    else if (access instanceof SingletonMethodAccess) {
      final RSingletonMethod singletonMethod = ((SingletonMethodAccess)access).getSingletonMethod();
      // A singleton method defined on the variable becomes a member of its type in the current
      // scope.
      type = type.addMember(new RMethodSymbolImpl(singletonMethod, null));
      map.put(name, new RScopeType(scope, type));
    }
  }

  @NotNull
  public DFAMap<RScopeType> initial() {
    // Analysis starts with no variable facts; every entry comes from instructions applied by fun.
    return DFAMap.empty();
  }

  public boolean isForward() {
    // Forward direction: facts flow from an instruction to its successors, matching how
    // assignments and checks affect later reads.
    return true;
  }

  @Nullable
  public static Symbol getObjectResults(Project project, String name) {
    // Looks the name up on the project's Object type with no filter and no context element; a
    // non-null symbol means every object already has that member.
    return RTypeFactory.createTypeByFQN(project, "Object").getMemberForName(name, SymbolFilterFactory.EMPTY_FILTER, null);
  }
}
