package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.DFALimitExceededException;
import com.intellij.codeInsight.dataflow.Semilattice;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.codeInsight.dataflow.map.DFAMapEngine;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types.RScopeType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types.RTypeDfaInstance;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Entry points of type inference for Ruby expressions.
 */
public class TypeInferenceHelper {
  private TypeInferenceHelper() {
  }

  /**
   * @return the type the expression evaluates to; the empty type when it has none
   */
  @NotNull
  public static RType getExpressionType(@NotNull final RExpression expression) {
    final RType type = expression.getType();
    return type != null ? type : REmptyType.INSTANCE;
  }

  /**
   * The type of a call: the method is looked up by name among the members of the receiver's type
   * (or, without a receiver, found by resolving the call's name), and the call is typed by that
   * symbol. The arguments (elements or their types) are those of the call site.
   *
   * @return the call's type; the empty type when no typed method is found
   */
  @NotNull
  public static RType inferCallType(@NotNull final RPsiElement call, @NotNull final List<?> arguments) {
    // A call is typed through its command: receiver.name or a bare name.
    final RPsiElement command = call instanceof RCall ? ((RCall) call).getPsiCommand() : call;
    final String name = call instanceof RCall ? ((RCall) call).getCommand() : call.getName();
    if (command == null || name == null) return REmptyType.INSTANCE;
    // Shop.new(1) makes what Shop.new makes, an instance of Shop
    if (command != call && command instanceof RReferenceBase && ((RReferenceBase) command).isConstructorLike()) {
      return getExpressionType((RReference) command);
    }

    Symbol method = null;
    if (command instanceof RReference) {
      final RType receiverType = getReceiverType(((RReference) command).getReceiver());
      if (receiverType != null) {
        method = receiverType.getMemberForName(name, Types.METHODS_LIKE.getFilter(), call);
      }
    }
    if (method == null && (command != call || !(command instanceof RReference))) {
      method = ResolveUtil.resolveToSymbolWithCaching(command.getReference());
    }
    if (method == null) return REmptyType.INSTANCE;

    final RType type = RTypeUtil.getTypeFromTypedSymbol(call, method);
    if (type != null) return type;
    // else the type a framework gives the method (the method types of the dynamic extensions...)
    for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      final RType providedType = provider.createTypeBySymbol(method, Context.INSTANCE);
      if (providedType != null) return providedType;
    }
    return REmptyType.INSTANCE;
  }

  @Nullable
  private static RType getReceiverType(@Nullable final RPsiElement receiver) {
    if (receiver == null) return null;
    final RExpression expression = RubyPsiUtil.getInstance().getCoveringExpression(receiver);
    return expression != null ? getExpressionType(expression) : null;
  }

  /**
   * The type of left op right: for || and or, and for && and and, either operand's; for any other
   * operator the type of the operator method of the left operand's type.
   */
  @NotNull
  public static RType inferBinaryExpressionType(@NotNull final RBinaryExpression expression) {
    final IElementType operation = expression.getOperationType();
    if (operation == RubyTokenTypes.tOR || operation == RubyTokenTypes.kOR ||
        operation == RubyTokenTypes.tAND || operation == RubyTokenTypes.kAND) {
      return RTypeFactory.createOrType(expression.getLeftOperand(), expression.getRightOperand());
    }
    final Symbol method = ResolveUtil.resolveToSymbolWithCaching(expression.getReference());
    final RType type = method != null ? RTypeUtil.getTypeFromTypedSymbol(expression, method) : null;
    return type != null ? type : REmptyType.INSTANCE;
  }

  /**
   * The type of op operand: true or false for ! and not, else the type of the operator method of
   * the operand's type (-a calls a.-@).
   */
  @NotNull
  public static RType inferUnaryExpressionType(@NotNull final RUnaryExpression expression) {
    final IElementType operation = expression.getOperationType();
    if (operation == RubyTokenTypes.tEXCLAMATION || operation == RubyTokenTypes.kNOT) {
      return RTypeFactory.createBoolType(expression.getProject());
    }
    final RType operandType = getReceiverType(expression.getElement());
    final String name = expression.getOperationName();
    if (operandType == null || name == null) return REmptyType.INSTANCE;
    final Symbol method = operandType.getMemberForName(name, Types.METHODS_LIKE.getFilter(), expression);
    final RType type = method != null ? RTypeUtil.getTypeFromTypedSymbol(expression, method) : null;
    return type != null ? type : REmptyType.INSTANCE;
  }

  /**
   * The type a local variable has at an element, found by data flow over the control flow of its
   * scope holder: assignments give it their values' types, calls and checks on it add members.
   *
   * @param initialTypes types the variables have where the flow starts (e.g. block parameters)
   * @return the type; the empty type when the flow does not reach the element or is too large
   */
  @NotNull
  public static RType inferControlFlowBasedType(@NotNull final ScopeHolder holder, @NotNull final RPsiElement element,
                                                @NotNull final String name, @NotNull final Map<String, RType> initialTypes) {
    final Instruction[] flow = holder.getControlFlow().getInstructions();
    final DFAMap<RScopeType> initial = new DFAMap<RScopeType>();
    for (Map.Entry<String, RType> entry : initialTypes.entrySet()) {
      initial.put(entry.getKey(), new RScopeType(holder, entry.getValue()));
    }
    final RTypeDfaInstance dfa = initial.isEmpty() ? new RTypeDfaInstance() : new TypeInferenceHelper$2(initial);
    // an assignment's value may read the variable itself (total = total + 1): asked again while the flow is run
    // for it, the variable has no type yet
    final List<DFAMap<RScopeType>> maps = RecursionManager.doPreventingRecursion(Arrays.asList(holder, element, name), false, () -> {
      try {
        return new DFAMapEngine<RScopeType>(flow, dfa, new ScopeTypeSemilattice()).performDFA();
      }
      catch (DFALimitExceededException e) {
        return null;
      }
    });
    if (maps == null) return REmptyType.INSTANCE;
    for (int i = 0; i < flow.length && i < maps.size(); i++) {
      if (flow[i].getElement() == element) {
        final RScopeType type = maps.get(i).get(name);
        return type != null ? type.getType() : REmptyType.INSTANCE;
      }
    }
    return REmptyType.INSTANCE;
  }

  /**
   * Where control flow paths meet, a variable has the union of the types it has on each; it keeps
   * the scope it got first.
   */
  private static class ScopeTypeSemilattice implements Semilattice<DFAMap<RScopeType>> {
    public DFAMap<RScopeType> join(final List<DFAMap<RScopeType>> ins) {
      if (ins.isEmpty()) return DFAMap.empty();
      if (ins.size() == 1) return ins.get(0);
      final DFAMap<RScopeType> result = new DFAMap<RScopeType>();
      for (DFAMap<RScopeType> map : ins) {
        for (Map.Entry<String, RScopeType> entry : map.entrySet()) {
          final RScopeType previous = result.get(entry.getKey());
          result.put(entry.getKey(), previous == null ? entry.getValue()
                                                      : new RScopeType(previous.getScope(), RTypeUtil.union(previous.getType(), entry.getValue().getType())));
        }
      }
      return result;
    }

    public boolean eq(final DFAMap<RScopeType> e1, final DFAMap<RScopeType> e2) {
      return e1.equals(e2);
    }
  }
}
