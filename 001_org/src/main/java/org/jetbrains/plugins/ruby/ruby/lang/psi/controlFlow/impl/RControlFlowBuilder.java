/*
 * Builds the control-flow graph of a Ruby scope by walking its PSI tree as a visitor and feeding
 * instructions into one shared ControlFlowBuilder. Each visit method adds nodes for the construct
 * it handles and links them through the builder's current instruction. When an edge's target is
 * not yet known, it is parked as a pending edge scoped to an enclosing element; pending processors
 * later redirect these, or they resolve once flow leaves that scope. Conditions produce separate
 * true and false exits, grouped into an RMultiInstruction when several paths leave a condition,
 * and the builder's overrides fan edges out over such groups. A set of short-circuit instructions,
 * filled while visiting 'and' expressions, lets condition exits tell false-only paths from paths
 * that go either way.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.RMultiInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.RaiseInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReadWriteInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReturnInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReturnInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubySystemCallVisitor;

/**
 * Visitor whose visit methods emit instructions; all graph state lives in the builder field and
 * the short-circuit set of this instance, and neither is cleared here.
 */
public class RControlFlowBuilder extends RubySystemCallVisitor {
  private static final Logger LOG = Logger.getInstance(RControlFlowBuilder.class);

  /**
   * Last instructions of the left operands of 'and' expressions. buildConditionExits sends these
   * only to the false exit, and visitRBinaryExpression uses them to let a nested 'and' skip an
   * enclosing 'and'.
   */
  final HashSet<Instruction> shortCircuitInstructions = new HashSet<Instruction>();

  /**
   * Builder whose edge methods expand RMultiInstruction endpoints, so a group of condition exits
   * never becomes a node itself: an edge from a group of three members becomes three edges, one
   * from each member.
   */
  final ControlFlowBuilder builder = new ControlFlowBuilder() {
    public void addEdge(final Instruction instruction1, final Instruction instruction2) {
      // When both ends are groups, this branch runs first and each recursive call then expands the
      // target, giving one edge per member pair.
      if (instruction1 instanceof RMultiInstruction) {
        for (Instruction instruction : ((RMultiInstruction)instruction1).getInstructions()) {
          addEdge(instruction, instruction2);
        }
      }
      else if (instruction2 instanceof RMultiInstruction) {
        for (Instruction instruction : ((RMultiInstruction)instruction2).getInstructions()) {
          addEdge(instruction1, instruction);
        }
      }
      else {
        super.addEdge(instruction1, instruction2);
      }
    }

    // Each member of a group becomes its own pending edge with the same scope, so later pending
    // processors only ever see plain instructions.
    public void addPendingEdge(final PsiElement scope, final Instruction instruction) {
      if (instruction instanceof RMultiInstruction) {
        for (Instruction instr : ((RMultiInstruction)instruction).getInstructions()) {
          addPendingEdge(scope, instr);
        }
      }
      else {
        super.addPendingEdge(scope, instruction);
      }
    }
  };

  /**
   * Entry point: the builder visits the scope holder with this visitor and returns the finished
   * flow; edges still pending with a null scope are left for the end of the flow.
   */
  @SuppressWarnings({"ConstantConditions"})
  public ControlFlow buildControlFlow(@NotNull final ScopeHolder owner) {
    return builder.build(this, owner);
  }

  /**
   * Maps any PSI element to the element that owns a control-flow node. It climbs parents from the
   * covering Ruby element until it reaches a kind that the visitor turns into a node, and returns
   * null if the climb runs off the tree.
   */
  @Nullable
  public static RPsiElement getControlFlowNodeElement(final PsiElement elem) {
    PsiElement current = RubyPsiUtil.getInstance().getCoveringRPsiElement(elem);
    // walk up to the nearest element that has its own control flow node
    while (true) {
      if (current == null) {
        return null;
      }
      // Identifiers that are explicit calls are passed over because visitRIdentifier emits no
      // instruction for them.
      if (current instanceof RIdentifier && !RubyPsiUtil.getInstance().isExplicitCall((RIdentifier)current)) {
        break;
      }
      else if (current instanceof RField) {
        break;
      }
      else if (current.getParent() instanceof RCompoundStatement) {
        break;
      }
      else if (current instanceof RCompoundStatement) {
        break;
      }
      else if (current instanceof RBodyStatement) {
        break;
      }
      else if (current instanceof RBlockCall) {
        break;
      }
      else if (current instanceof RCall) {
        break;
      }
      else if (current instanceof RAssignmentExpression) {
        break;
      }
      else if (current instanceof RBinaryExpression) {
        break;
      }
      else if (current instanceof RRescueModStatement) {
        break;
      }
      else if (current instanceof RConditionalStatement) {
        break;
      }
      else if (current instanceof RLoopStatement) {
        break;
      }
      else if (current instanceof RCaseStatement) {
        break;
      }
      else if (current instanceof RBreakStatement) {
        break;
      }
      else if (current instanceof RNextStatement) {
        break;
      }
      else if (current instanceof RReturnStatement) {
        break;
      }
      else if (current instanceof RRedoStatement) {
        break;
      }
      else {
        current = current.getParent();
      }
    }
    return (RPsiElement)current;
  }

  /**
   * Fallback for elements without a dedicated visit method. Scope holders contribute only the
   * parts named here (a class's superclass, the object of a class-object or singleton method);
   * their bodies are not descended into by this branch.
   */
  public void visitElement(@NotNull final PsiElement element) {
    if (element instanceof ScopeHolder) {
      if (element instanceof RClass) {
        final RSuperClass superClass = ((RClass)element).getPsiSuperClass();
        if (superClass != null) {
          superClass.acceptChildren(this);
        }
      }
      if (element instanceof RObjectClass) {
        final RClassObject classObject = ((RObjectClass)element).getObject();
        if (classObject != null) {
          classObject.acceptChildren(this);
        }
      }
      if (element instanceof RSingletonMethod) {
        final RClassObject classObject = ((RSingletonMethod)element).getClassObject();
        if (classObject != null) {
          classObject.acceptChildren(this);
        }
      }
    }
    else if (element instanceof RPsiElement && (
               element.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null ||
               element.getParent() instanceof RCompoundStatement)
        ) {
      builder.startNode(element);
      element.acceptChildren(this);
    }
    else {
      element.acceptChildren(this);
    }
  }

  /**
   * Starts a node for the block itself, then its statements follow in order.
   */
  public void visitRCompoundStatement(final RCompoundStatement compoundStatement) {
    builder.startNode(compoundStatement);
    visitStatements(compoundStatement);
  }

  /**
   * Visits statements in order without a node for the compound itself; branch handlers use it
   * after starting their own conditional node.
   */
  private void visitStatements(final RCompoundStatement compoundStatement) {
    for (RPsiElement element : compoundStatement.getStatements()) {
      element.accept(this);
    }
  }

  /**
   * The return instruction is added before its values are visited, so in the graph the values come
   * after it and their last instruction is what leaves the method.
   */
  public void visitRReturnStatement(final RReturnStatement returnStatement) {
    final ReturnInstructionImpl instruction = new ReturnInstructionImpl(builder, returnStatement);
    builder.addNode(instruction);
    builder.checkPending(instruction);
    for (RPsiElement element : returnStatement.getReturnValues()) {
      element.accept(this);
    }

    // Pending edges scoped inside the returned expression, such as a short-circuit from 'a and b',
    // would otherwise resolve to the statement after the return; they are rescoped to null so they
    // reach the end of the flow instead.
    List<Pair<PsiElement, Instruction>> oldPending = builder.pending;
    builder.pending = new ArrayList<Pair<PsiElement, Instruction>>();
    for (Pair<PsiElement, Instruction> pair : oldPending) {
      final PsiElement element = pair.getFirst();
      if (element != null && PsiTreeUtil.isAncestor(returnStatement, element, false)) {
        final Instruction targetInst = pair.getSecond();
        builder.addPendingEdge(null, targetInst);
      }
      else {
        builder.pending.add(pair);
      }
    }
    // The last value instruction also goes to the end of the flow, and flowAbrupted clears the
    // current instruction so the next statement gets no edge from it.
    builder.addPendingEdge(null, builder.prevInstruction);
    builder.flowAbrupted();
  }

  /**
   * Models a call with a block: call first, then the block body, which loops back to a branching
   * instruction from which the flow after the block call continues.
   */
  public void visitRBlockCall(final RBlockCall blockCall) {
    builder.startNode(blockCall);
    final RPossibleCall call = blockCall.getCall();
    call.accept(this);
    // The call's last instruction may also skip the block entirely and go to whatever follows the
    // whole block call.
    builder.addPendingEdge(blockCall, builder.prevInstruction);

    // Branching point the block body returns to; normally the call's last instruction.
    final Ref<Instruction> branchingInstruction = new Ref<Instruction>(builder.prevInstruction);

    final ControlFlowBuilder.PendingProcessor pendingProcessor = new ControlFlowBuilder.PendingProcessor() {
      /** Instructions pending within the call also lead to the exit of the block call */
      public void process(final PsiElement innerPendingScope, final Instruction source) {
        // When the call ended abruptly (current instruction is null, for example after a raise in
        // its arguments), the pending source inside the call is kept as it was and becomes the
        // branching point instead.
        if (innerPendingScope != null && PsiTreeUtil.isAncestor(call, innerPendingScope, false)) {
          if (builder.prevInstruction == null) {
            builder.addPendingEdge(innerPendingScope, source);
            branchingInstruction.set(source);
          }
          builder.addPendingEdge(blockCall, source);
        }
        else {
          builder.addPendingEdge(innerPendingScope, source);
        }
      }
    };

    // Must run before the block is visited, so that only edges left by the call are rerouted, not
    // those created by the body.
    builder.processPending(pendingProcessor);

    final RCodeBlock codeBlock = blockCall.getBlock();
    // The block's start node is linked from the call's last instruction, since the builder's
    // current instruction is still that instruction.
    builder.startNode(codeBlock);

    final RBlockVariables blockVariables = codeBlock.getBlockVariables();
    if (blockVariables != null) {
      blockVariables.accept(this);
    }

    //block body
    codeBlock.getCompoundStatement().accept(this);

    /** the last instruction in the block body should point to the same place as the method call instruction */
    final Instruction blockEndInstruction = branchingInstruction.get();
    // If the call left neither a current instruction nor a pending source inside it, there is no
    // point to return to, which is reported here.
    LOG.assertTrue(blockEndInstruction != null,
      "Branching instruction must not be null here. Block call: " + blockCall.getText());

    // Pending edges left by the block body are resolved against the branching instruction before
    // the back edge is added.
    builder.checkPending(blockEndInstruction);

    if (builder.prevInstruction != null) {
      // Back edge from the end of the body to the branching instruction: for 'list.each { |x| puts
      // x }' the call of puts leads back to the each call, modelling repeated runs of the block.
      builder.addEdge(builder.prevInstruction, blockEndInstruction);
    }

    // Code after the block call continues from the branching instruction, not from the block
    // body's end.
    builder.prevInstruction = blockEndInstruction;
  }

  /**
   * Adds the call node first, then its arguments and the command, so the call instruction precedes
   * what it evaluates.
   */
  public void visitRCall(@NotNull final RCall call) {
    final InstructionImpl instruction;
    // Raise calls get a raise instruction so visitRBodyStatement can route them to rescue and
    // ensure blocks.
    final boolean raise = call.getCallType() == RubyCallTypes.RAISE_CALL;
    if (raise) {
      instruction = new RaiseInstructionImpl(builder, call);
    }
    else {
      instruction = new InstructionImpl(builder, call);
    }

    builder.addNode(instruction);
    builder.checkPending(instruction);

    call.getCallArguments().accept(this);
    call.getPsiCommand().accept(this);

    if (raise) {
      // The raise path is parked with a null scope, so unless a begin/rescue processor redirects
      // it, it reaches the end of the flow.
      builder.addPendingEdge(null, builder.prevInstruction);
      final PsiElement callParent = call.getParent();
      // Flow is cut after the raise unless the call sits directly in an RArgument of type
      // PREDEFINED; in that case the code after it stays linked.
      if (!(callParent instanceof RArgument &&
          (((RArgument)callParent).getType() == ArgumentInfo.Type.PREDEFINED))) {
        builder.flowAbrupted();
      } 
    }
  }

  /**
   * The value is visited before the target, so for 'a = a + 1' the read of a comes before the
   * write of a.
   */
  public void visitRAssignmentExpression(final RAssignmentExpression assignmentExpression) {
    builder.startNode(assignmentExpression);
    final RPsiElement value = assignmentExpression.getValue();
    if (value != null) {
      value.accept(this);
    }
    assignmentExpression.getObject().accept(this);
  }

  /**
   * Same order as plain assignment, with one extra path for the '||=' operator.
   */
  public void visitRSelfAssignmentExpression(final RSelfAssignmentExpression assignmentExpression) {
    final Instruction startInstruction = builder.startNode(assignmentExpression);
    final RPsiElement value = assignmentExpression.getValue();
    if (value != null) {
      value.accept(this);
    }
    if (value != null && assignmentExpression.getOperationType() == RubyTokenTypes.tOR_OP_ASGN) {
      // ||= not only sets value but also reads from variable if it is set
      builder.addPendingEdge(value, startInstruction);
    }
    assignmentExpression.getObject().accept(this);
  }

  /**
   * The left operand is visited first; for boolean operators its last instruction can also jump
   * past the right operand to whatever follows the whole expression.
   */
  public void visitRBinaryExpression(final RBinaryExpression binaryExpression) {
    builder.startNode(binaryExpression);
    final IElementType opType = binaryExpression.getOperationType();

    final RPsiElement leftOperand = binaryExpression.getLeftOperand();
    leftOperand.accept(this);

    // Both the symbol and the keyword form count as 'and'; every other boolean operator is treated
    // like 'or'.
    boolean isAnd = opType == RubyTokenTypes.tAND || opType == RubyTokenTypes.kAND;

    if (binaryExpression instanceof RBoolBinExpression && builder.prevInstruction != null) {
      if (isAnd) {
        // Marked so buildConditionExits gives this path to the false exit only.
        shortCircuitInstructions.add(builder.prevInstruction);
      }
      // the left operand may exit the whole expression
      builder.addPendingEdge(binaryExpression, builder.prevInstruction);      
    }

    final RPsiElement rightOperand = binaryExpression.getRightOperand();

    // With no right operand, only the left side's instructions are emitted.
    if (rightOperand == null) {
      return;
    }

    if (isAnd) {
      /**
       * condition operators are short circuited, so short-circuit instructions within the expression
       * exit the whole expression
       */
      builder.processPending(new ControlFlowBuilder.PendingProcessor() {
        // For '(a and b) and c', a's short-circuit edge was scoped to the inner expression and
        // would land on c; rescoping it to the outer expression makes a false a skip c too. Under
        // an outer 'or' no rescoping happens, so in '(a and b) or c' a false a still reaches c.
        public void process(final PsiElement innerPendingScope, final Instruction source) {
          final PsiElement sourceElement = source.getElement();
          if (sourceElement != null && shortCircuitInstructions.contains(source) &&
              PsiTreeUtil.isAncestor(binaryExpression, sourceElement, false)) {
            builder.addPendingEdge(binaryExpression, source);
          }
          else {
            builder.addPendingEdge(innerPendingScope, source);
          }
        }
      });
    }
    // Visited last, so its instructions follow the left operand's instructions directly on the
    // non-short-circuit path.
    rightOperand.accept(this);
  }


  /**
   * The statement's last instruction has two successors: the rescue alternative, linked directly,
   * and, through the pending edge, whatever follows the whole modifier statement.
   */
  public void visitRRescueModStatement(final RRescueModStatement rRescueModStatement) {
    builder.startNode(rRescueModStatement);
    rRescueModStatement.getStatement().accept(this);
    builder.addPendingEdge(rRescueModStatement, builder.prevInstruction);
    final RPsiElement alternative = rRescueModStatement.getRescueStatement();
    if (alternative != null) {
      alternative.accept(this);
    }
  }

  /**
   * Emits a read/write instruction named by the identifier; its access kind is computed by
   * UsageAnalyzer each time getAccess is called, not when the node is built.
   */
  public void visitRIdentifier(final RIdentifier rIdentifier) {
    // Explicit calls are not variable accesses, unless the identifier is being completed
    if (rIdentifier.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null &&
        RubyPsiUtil.getInstance().isExplicitCall(rIdentifier)) {
      // Explicit calls produce no node here, which is why getControlFlowNodeElement climbs past
      // them.
      return;
    }
    final ReadWriteInstructionImpl instruction = new ReadWriteInstructionImpl(builder, rIdentifier, rIdentifier.getName()) {
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rIdentifier);
      }
    };
    builder.addNode(instruction);
    builder.checkPending(instruction);
  }

  /**
   * Constants being completed, and non-declaration constants that are explicit calls or part of an
   * RName, are left to the superclass visitor; all other constants become read/write instructions
   * keyed by their text.
   */
  public void visitRConstant(final RConstant rConstant) {
    if (rConstant.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null) {
      super.visitRConstant(rConstant);
      return;
    }

    if (!rConstant.isDeclaration()) {
      if (RubyPsiUtil.getInstance().isExplicitCall(rConstant) || RNameNavigator.getRName(rConstant) != null) {
        super.visitRConstant(rConstant);
        return;
      }
    }

    final ReadWriteInstructionImpl instruction = new ReadWriteInstructionImpl(builder, rConstant, rConstant.getText()) {
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rConstant);
      }
    };
    builder.addNode(instruction);
    builder.checkPending(instruction);
  }

  /**
   * Instance variables always become read/write instructions keyed by their full text.
   */
  public void visitRInstanceVariable(final RInstanceVariable rInstanceVariable) {
    final ReadWriteInstructionImpl instruction = new ReadWriteInstructionImpl(builder, rInstanceVariable, rInstanceVariable.getText()) {
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rInstanceVariable);
      }
    };
    builder.addNode(instruction);
    builder.checkPending(instruction);
  }

  /**
   * Class variables always become read/write instructions keyed by their full text, in the same
   * way as instance variables.
   */
  public void visitRClassVariable(final RClassVariable rClassVariable) {
    final ReadWriteInstructionImpl instruction = new ReadWriteInstructionImpl(builder, rClassVariable, rClassVariable.getText()) {
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rClassVariable);
      }
    };
    builder.addNode(instruction);
    builder.checkPending(instruction);
  }

  /**
   * Exits of one condition; each field is null when no path leads that way, a single instruction,
   * or an RMultiInstruction grouping several.
   */
  static class ConditionExitInstructions {
    public final Instruction trueBranch;
    public final Instruction falseBranch;

    private ConditionExitInstructions(final Instruction trueBranch, final Instruction falseBranch) {
      this.trueBranch = trueBranch;
      this.falseBranch = falseBranch;
    }
  }

  /**
   * Computes the true and false exits of a condition that has just been visited; it must run
   * before anything else is visited, while the condition's pending edges are still open. For 'if a
   * && b' the result is true = b and false = group(b, a); for 'a || b' both exits are group(b, a).
   */
  private ConditionExitInstructions buildConditionExits(final RCondition 
                                           condition) {
    //compile the different types of exiting instructions
    final ArrayList<Instruction> trueInstructions = new ArrayList<Instruction>();
    final ArrayList<Instruction> falseInstructions = new ArrayList<Instruction>();
    if (builder.prevInstruction != null) {
      //edge from condition, cannot be registered in 'pending' as there may be several different path from different nested conditions
      trueInstructions.add(builder.prevInstruction);
      falseInstructions.add(builder.prevInstruction);
    }
    // Takes every pending edge; those scoped inside the condition are consumed into the exit lists
    // instead of staying pending.
    builder.processPending(new ControlFlowBuilder.PendingProcessor() {
      public void process(final PsiElement innerPendingScope, final Instruction source) {
        if (innerPendingScope != null && PsiTreeUtil.isAncestor(condition, innerPendingScope, false)) {
          // Sources whose element is a code block can lead to either exit.
          if (source.getElement() instanceof RCodeBlock) {
            trueInstructions.add(source);
            falseInstructions.add(source);
          }
          else if (shortCircuitInstructions.contains(source)) {
            // "and" operation - only false path from left operand
            falseInstructions.add(source);
          }
          else {
            // for "or" operation both instructions can lead anywhere
            trueInstructions.add(source);
            falseInstructions.add(source);
          }
        }
        else {
          // Pending edges from outside the condition are put back unchanged.
          builder.addPendingEdge(innerPendingScope, source);
        }
      }
    });

    final Instruction trueBranch;
    // A null exit leaves the branch with no incoming edge, because a null current instruction
    // means the branch's first node gets no predecessor.
    if (trueInstructions.isEmpty()) {
     trueBranch = null;
    } else if (trueInstructions.size() == 1) {
      trueBranch = trueInstructions.get(0);
    } else {
      trueBranch = new RMultiInstruction(trueInstructions);
    }


    final Instruction falseBranch;
    if (falseInstructions.isEmpty()) {
     falseBranch = null;
    } else if (falseInstructions.size() == 1) {
      falseBranch = falseInstructions.get(0);
    } else {
      falseBranch = new RMultiInstruction(falseInstructions);
    }

    return new ConditionExitInstructions(trueBranch, falseBranch);
  }

  /**
   * Then, elsif and else branches each start from the proper condition exit, and each branch's end
   * is parked as pending to whatever follows the whole statement.
   */
  public void visitRIfStatement(final RIfStatement rIfStatement) {
    //rIfStatement is considered to be the starting node
    builder.startNode(rIfStatement);
    RCondition condition = rIfStatement.getCondition();
    if (condition != null) {
      condition.accept(this);
    }

    // The condition is passed even when null, so buildConditionExits then runs with a null
    // condition.
    ConditionExitInstructions exits = buildConditionExits(condition);
    //process if statement 'then' branch
    builder.prevInstruction = exits.trueBranch;

    //process 'then' branch of the condition
    final RCompoundStatement thenBranch = rIfStatement.getThenBlock();
    // visitStatements is used instead of accept so the conditional node, not a separate compound
    // node, starts the branch.
    if (thenBranch != null) {
      builder.startConditionalNode(thenBranch, condition, true);
      visitStatements(thenBranch);

      //go to the end of 'if' statement
      builder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(final PsiElement innerPendingScope, final Instruction source) {
          //if an instruction is pending within this branch, make it point to the end of the statement
          if (innerPendingScope != null && PsiTreeUtil.isAncestor(thenBranch, innerPendingScope, false)) {
            builder.addPendingEdge(rIfStatement, source);
          }
          else {
            builder.addPendingEdge(innerPendingScope, source);
          }
        }
      });

      // The end of the then branch skips the remaining branches.
      builder.addPendingEdge(rIfStatement, builder.prevInstruction);
    }

    // Each elsif starts from the false exit of the previous condition and replaces exits with its
    // own, so later branches chain off the latest test.
    for (RElsifBlock elsif : rIfStatement.getElsifBlocks()) {
      //process elsif branch, starting from false branch of previous condition
      builder.prevInstruction = exits.falseBranch;

      condition = elsif.getCondition();
      if (condition != null) {
        condition.accept(this);
      }

      exits = buildConditionExits(condition);
      builder.prevInstruction = exits.trueBranch;

      //process 'then' branch of the condition
      final PsiElement elsifBody = elsif.getBody();
      builder.startConditionalNode(elsifBody, condition, true);
      elsifBody.accept(this);

      //go to the end of 'if' statement
      builder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(final PsiElement innerPendingScope, final Instruction source) {
          //if an instruction is pending within this branch, make it point to the end of the statement
          if (innerPendingScope != null && PsiTreeUtil.isAncestor(elsifBody, innerPendingScope, false)) {
            builder.addPendingEdge(rIfStatement, source);
          }
          else {
            builder.addPendingEdge(innerPendingScope, source);
          }
        }
      });

      // The end of the elsif body skips the remaining branches.
      builder.addPendingEdge(rIfStatement, builder.prevInstruction);
    }

    //process else branch
    builder.prevInstruction = exits.falseBranch;
    final RElseBlock elseBlock = rIfStatement.getElseBlock();
    if (elseBlock != null) {
      // condition here is the last elsif condition when elsif blocks exist.
      builder.startConditionalNode(elseBlock, condition, false);
      elseBlock.accept(this);
      builder.addPendingEdge(rIfStatement, builder.prevInstruction);
    }
  }

  /**
   * For 'x if c', the command follows the true exit and is parked to after the statement, while
   * the false exit becomes the current instruction, so the next statement is reached on both
   * paths.
   */
  public void visitRIfModStatement(final RIfModStatement rIfModStatement) {
    builder.startNode(rIfModStatement);
    final RCondition condition = rIfModStatement.getCondition();

    if (condition != null) {
      condition.accept(this);
    }

    final ConditionExitInstructions exits = buildConditionExits(condition);
    builder.prevInstruction = exits.trueBranch;
    final RPsiElement command = rIfModStatement.getCommand();
    if (command != null) {
      builder.startConditionalNode(command, condition, true);
      command.accept(this);

      builder.addPendingEdge(rIfModStatement, builder.prevInstruction);
    }
    builder.prevInstruction = exits.falseBranch;
  }

  /**
   * The ternary's true command runs on the true exit.
   */
  public void visitRTernaryExpression(final RTernaryExpression expression) {
    visitConditionalBranches(expression, expression.getCondition(), expression.getTrueCommand(), expression.getFalseCommand(), true);
  }

  /**
   * trueCondition is false, so for 'unless c then A else B end' A starts from the false exit and B
   * from the true exit.
   */
  public void visitRUnlessStatement(final RUnlessStatement expression) {
    visitConditionalBranches(expression, expression.getCondition(), expression.getThenBlock(), expression.getElseBlock(), false);
  }

  /**
   * Modifier form with no alternative; the command runs on the false exit.
   */
  public void visitRUnlessModStatement(final RUnlessModStatement expression) {
    visitConditionalBranches(expression, expression.getCondition(), expression.getCommand(), null, false);
  }

  /**
   * Shared by ternary and unless forms: trueCondition selects which condition exit the first
   * branch starts from, and the second branch takes the other.
   */
  private void visitConditionalBranches(RConditionalStatement rIfStatement,
                                        final RCondition condition,
                                        final @Nullable RPsiElement trueBranch,
                                        final @Nullable RPsiElement falseBranch, boolean trueCondition) {
    //rIfStatement is considered to be the starting node
    builder.startNode(rIfStatement);

    if (condition != null) {
      condition.accept(this);
    }

    final ConditionExitInstructions exits = buildConditionExits(condition);

    // Visits the conditional branch according to the condition instructions
    builder.prevInstruction =
        trueCondition ? exits.trueBranch : exits.falseBranch;
    // startConditionalNode is called even when the first branch is null.
    builder.startConditionalNode(trueBranch, condition, trueCondition);

    if (trueBranch instanceof RCompoundStatement) {
      visitStatements((RCompoundStatement)trueBranch);
    } else if (trueBranch != null) {
      trueBranch.accept(this);
    }

    // The end of the first branch, or the chosen exit itself when the branch is empty, is parked
    // to after the statement.
    builder.addPendingEdge(rIfStatement, builder.prevInstruction);

    // for inverted condition - swap processing branches
    builder.prevInstruction = trueCondition ? exits.falseBranch : exits.trueBranch;
    // With no second branch, the current instruction stays at the other exit, so flow falls
    // through from it to the next statement.
    if (falseBranch != null) {
      builder.startConditionalNode(falseBranch, condition, !trueCondition);
      falseBranch.accept(this);
      builder.addPendingEdge(rIfStatement, builder.prevInstruction);
    }
  }

  /**
   * While loops repeat on the true exit.
   */
  public void visitRWhileStatement(final RWhileStatement whileStatement) {
    visitLoopStatement(whileStatement, whileStatement.getCondition(), whileStatement.getLoopBody(), true);
  }

  public void visitRWhileModStatement(final RWhileModStatement whileStatement) {
    visitLoopStatement(whileStatement, whileStatement.getCondition(), whileStatement.getLoopBody(), true);
  }

  /**
   * Until loops repeat on the false exit.
   */
  public void visitRUntilStatement(final RUntilStatement untilStatement) {
    visitLoopStatement(untilStatement, untilStatement.getCondition(), untilStatement.getLoopBody(), false);
  }

  public void visitRUntilModStatement(final RUntilModStatement untilStatement) {
    visitLoopStatement(untilStatement, untilStatement.getCondition(), untilStatement.getLoopBody(), false);
  }

  /**
   * Chooses between the two loop shapes; only a modifier loop whose body is a begin...end block
   * checks its condition after the body, so 'x += 1 while c' is a pre-condition loop.
   */
  private void visitLoopStatement(final RConditionalStatement statement,
                                  final RCondition condition,
                                  final RPsiElement loopBody,
                                  final boolean repeatOnTrue) {
    final boolean postCondition =
        statement instanceof RModifierStatement && loopBody instanceof RBeginEndBlockStatement;
    /** begin...end while/until statements run the body before checking the condition */
    if (postCondition) {
      visitPostConditionLoop(statement, condition, loopBody, repeatOnTrue);
    }
    else {
      visitPreConditionLoop(statement, condition, loopBody, repeatOnTrue);
    }
  }

  /**
   * Graph: start, body, condition, then a conditional node on the repeat exit that links back to
   * start; the other exit stays pending to after the loop.
   */
  private void visitPostConditionLoop(final RConditionalStatement statement,
                                      final RCondition condition,
                                      final RPsiElement loopBody,
                                      final boolean repeatOnTrue) {
    // post-condition loop example: begin ... end while cond;
    final Instruction startInstruction = builder.startNode(statement);

    if (loopBody != null) {
      visitBranch(loopBody);
    }

    visitCondition(condition);

    addConditionalEdges(statement, condition, repeatOnTrue);

    // Created after the condition edges, so it hangs off the repeat exit and then receives the
    // back edge in finishInstruction.
    builder.startConditionalNode(loopBody, condition, repeatOnTrue);

    finishInstruction(startInstruction);
  }

  /**
   * Graph: start, condition, conditional node and body on the repeat exit, then back to start; the
   * other exit stays pending to after the loop.
   */
  private void visitPreConditionLoop(final RConditionalStatement statement,
                                     final RCondition condition,
                                     final RPsiElement loopBody,
                                     final boolean repeatOnTrue) {
    // pre-condition loop example: while cond ... end
    final Instruction startInstruction = builder.startNode(statement);

    // we first handle condition then the body
    visitCondition(condition);
    addConditionalEdges(statement, condition, repeatOnTrue);

    if (loopBody != null) {
      builder.startConditionalNode(loopBody, condition, repeatOnTrue);
      visitBranch(loopBody);
    }

    finishInstruction(startInstruction);
  }

  private void visitCondition(final RCondition condition) {
    if (condition != null) {
      condition.accept(this);
    }
  }

  private void visitBranch(final RPsiElement loopBody) {
    if (loopBody instanceof RCompoundStatement) {
      visitStatements((RCompoundStatement)loopBody);
    } else {
      loopBody.accept(this);
    }
  }

  /**
   * Continues on the repeat exit and parks the other exit with the loop statement as scope, so it
   * resolves at the first instruction after the loop.
   */
  private void addConditionalEdges(final RConditionalStatement statement,
                                   final RCondition condition,
                                   final boolean repeatOnTrue) {
    final ConditionExitInstructions exitInstructions = buildConditionExits(condition);
    if (repeatOnTrue) {
      builder.prevInstruction = exitInstructions.trueBranch;
      builder.addPendingEdge(statement, exitInstructions.falseBranch);
    }
    else {
      builder.prevInstruction = exitInstructions.falseBranch;
      builder.addPendingEdge(statement, exitInstructions.trueBranch);
    }
  }

  /**
   * Closes a loop whose start instruction is given. flowAbrupted prevents the body's end from
   * being linked to the next statement, and checkPending then ties pending edges from inside the
   * body back to the loop start.
   */
  private void finishInstruction(final Instruction instruction) {
    // add an edge from the last instruction processed back to the start of the loop
    if (builder.prevInstruction != null) {
      builder.addEdge(builder.prevInstruction, instruction);
    }

    builder.flowAbrupted();

    // For an if at the end of the body, its branch ends were pending with the if as scope and now
    // loop back to the start; the loop's own exit edge, scoped to the loop statement, which
    // encloses the start element, stays pending.
    builder.checkPending(instruction);
  }

  /**
   * Every when node is linked from the case expression's last instruction, not from the previous
   * when, and each body's end is parked to after the whole case.
   */
  public void visitRCaseStatement(final RCaseStatement rCaseStatement) {
    builder.startNode(rCaseStatement);

    RPsiElement caseExpr = rCaseStatement.getExpression();
    if (caseExpr != null) {
      caseExpr.accept(this);
    }

    // Last instruction of the case expression, or the node of the case statement itself when there
    // is no expression; every branch starts here.
    final Instruction condition = builder.prevInstruction;

    final ArrayList<Instruction> caseInstructions = new ArrayList<Instruction>();
    for (RWhenCase whenCase : rCaseStatement.getCases()) {
      // Reset before each when so its start node hangs off the case expression rather than off the
      // previous body.
      builder.prevInstruction = condition;
      final Instruction caseInstruction = builder.startNode(whenCase);
      caseInstructions.add(caseInstruction);

      RListOfExpressions caseExpressions = whenCase.getCaseExpression();
      if (caseExpressions != null) {
        caseExpressions.accept(this);
      }

      whenCase.getCaseBody().accept(this);

      builder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(final PsiElement element, final Instruction source) {
          //if an instruction is pending within this branch, make it point to the end of the statement
          if (element != null && PsiTreeUtil.isAncestor(whenCase, element, false)) {
            builder.addPendingEdge(rCaseStatement, source);
          }
          else {
            builder.addPendingEdge(element, source);
          }
        }
      });

      // The end of this when body skips the remaining branches.
      builder.addPendingEdge(rCaseStatement, builder.prevInstruction);
    }

    for (Instruction instruction : caseInstructions) {
      builder.addEdge(condition, instruction);
    }

    final RElseBlock elseCase = rCaseStatement.getElseCase();
    if (elseCase != null) {
      builder.prevInstruction = condition;
      final Instruction instruction = builder.startNode(elseCase);
      builder.addEdge(condition, instruction);
      elseCase.accept(this);
      builder.addPendingEdge(rCaseStatement, builder.prevInstruction);
    }
    else {
      // With no else, the case expression itself can go straight past the statement when no when
      // matches.
      builder.addPendingEdge(rCaseStatement, condition);
    }
  }

  /**
   * The expression's end may skip the body (zero iterations). The body starts with a write of the
   * loop variable, and every exit of the body, pending or current, both loops back to the body
   * start and leaves the loop.
   */
  public void visitRForStatement(final RForStatement rForStatement) {
    builder.startNode(rForStatement);
    RPsiElement expr = rForStatement.getExpression();
    if (expr != null) {
      expr.accept(this);
    }

    builder.addPendingEdge(rForStatement, builder.prevInstruction);

    final RCompoundStatement body = rForStatement.getBody();

    if (body != null) {
      final Instruction bodyInst = builder.startNode(body);
      // The loop variable is visited after the body start node, so for 'for x in list' the write
      // of x happens at the start of every iteration.
      rForStatement.getVariable().accept(this);
      visitStatements(body);

      final Ref<Instruction> bodyInstRef = new Ref<Instruction>(bodyInst);
      builder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(final PsiElement element, final Instruction source) {
          if (element != null && PsiTreeUtil.isAncestor(body, element, (false))) {
            builder.addEdge(source, bodyInstRef.get());
            builder.addPendingEdge(rForStatement, source);
          }
          else {
            builder.addPendingEdge(element, source);
          }
        }
      });

      if (builder.prevInstruction != null) {
        builder.addEdge(builder.prevInstruction, bodyInst);
        builder.addPendingEdge(rForStatement, builder.prevInstruction);
      }
    }
    // Flow after the loop comes only through the pending edges scoped to the for statement.
    builder.flowAbrupted();
  }

  /**
   * The break node precedes its values; the last value instruction is parked with the enclosing
   * loop as scope, so it resolves at the first instruction after the loop.
   */
  public void visitRBreakStatement(final RBreakStatement rBreakStatement) {
    final InstructionImpl instruction = new InstructionImpl(builder, rBreakStatement);
    builder.addNode(instruction);
    builder.checkPending(instruction);
    for (RPsiElement element : rBreakStatement.getParams()) {
      element.accept(this);
    }
    final RLoopStatement loop = rBreakStatement.getLoop();
    // With no enclosing loop found, flow simply continues past the break.
    if (loop != null) {
      builder.addPendingEdge(loop, builder.prevInstruction);
      builder.flowAbrupted();
    }
  }

  /**
   * Values are visited before the jump node, unlike break and return, so the next instruction
   * comes after its values.
   */
  public void visitRNextStatement(final RNextStatement nextStatement) {
    final RListOfExpressions expressions = nextStatement.getExpressions();
    if (expressions != null) {
      visitRListOfExpressions(expressions);
    }

    visitJump(nextStatement, nextStatement.getLoop());
  }

  /**
   * Jumps to the node of the loop body, that is, back into the body without testing the condition
   * again.
   */
  public void visitRRedoStatement(final RRedoStatement redoStatement) {
    final RLoopStatement loop = redoStatement.getLoop();
    visitJump(redoStatement, loop != null ? loop.getLoopBody() : null);
  }

  public void visitRRetryStatement(final RRetryStatement retryStatement) {
    visitJump(retryStatement, retryStatement.getRetryContext());
  }

  /**
   * Adds a node for the jump and, when an instruction for the target already exists, links it
   * there and cuts the flow; if none exists yet, no edge is added and flow continues past the
   * statement.
   */
  private void visitJump(final PsiElement statement, final PsiElement target) {
    final InstructionImpl instruction = new InstructionImpl(builder, statement);
    builder.addNode(instruction);
    builder.checkPending(instruction);

    if (target != null) {
      final Instruction targetInstr = builder.findInstructionByElement(target);
      if (targetInstr != null) {
        // The current instruction is the jump node just added, so the edge leaves from it.
        builder.addEdge(builder.prevInstruction, targetInstr);
        builder.flowAbrupted();
      }
    }
  }


  /**
   * Handles begin/rescue/else/ensure. The body comes first, then else after it, then each rescue
   * block starting from the body's last instruction, then an ensure block entered only through
   * edges; a final pass routes pending body edges into rescue and ensure.
   */
  public void visitRBodyStatement(final RBodyStatement rBodyStatement) {
    builder.startNode(rBodyStatement);
    final RCompoundStatement compoundStatement = rBodyStatement.getCompoundStatement();
    builder.startNode(compoundStatement);
    visitStatements(compoundStatement);

    // Holds the body's last instruction; every rescue block is started from it.
    final Instruction beforeBody = builder.prevInstruction;

    builder.processPending(new ControlFlowBuilder.PendingProcessor() {
      /** Instructions pending within the body also lead to the exit point of the body */
      public void process(final PsiElement element, final Instruction source) {
        // Every pending edge is kept, and those scoped inside the body also get a copy that leads
        // past the whole statement.
        builder.addPendingEdge(element, source);
        if (element != null && PsiTreeUtil.isAncestor(compoundStatement, element, false)) {
          builder.addPendingEdge(rBodyStatement, source);
        }
      }
    });

    final RElseBlock elseBlock = rBodyStatement.getElseBlock();
    if (elseBlock != null) {
      builder.startNode(elseBlock);
      elseBlock.accept(this);
      builder.addPendingEdge(rBodyStatement, builder.prevInstruction);
    }
    else {
      // Without an else block, the body's end itself leaves the statement.
      builder.addPendingEdge(rBodyStatement, builder.prevInstruction);//skipping else
    }

    final ArrayList<Instruction> rescueInstructions = new ArrayList<Instruction>();
    for (RRescueBlock rescueBlock : rBodyStatement.getRescueBlocks()) {
      // Reset before each rescue so blocks hang off the body rather than off each other.
      builder.prevInstruction = beforeBody;
      rescueInstructions.add(builder.startNode(rescueBlock));
      rescueBlock.accept(this);
      builder.addPendingEdge(rBodyStatement, builder.prevInstruction);
    }

    Instruction ensureInstruction = null;
    Instruction lastEnsureInstruction = null;

    final REnsureBlock ensureBlock = rBodyStatement.getEnsureBlock();
    if (ensureBlock != null) {
      // The ensure block gets no edge from the last rescue; it is reached only through the edges
      // added below.
      builder.flowAbrupted();

      ensureInstruction = builder.startNode(ensureBlock);
      ensureBlock.accept(this);
      lastEnsureInstruction = builder.prevInstruction;
      // The ensure block's end resolves at the first instruction after the ensure block.
      builder.addPendingEdge(ensureBlock, lastEnsureInstruction);
    }

    final Ref<Instruction> ensureRef = new Ref<Instruction>(ensureInstruction);
    final Ref<Instruction> lastEnsureRef = new Ref<Instruction>(lastEnsureInstruction);
    // Routes pending edges. Raises inside the body go to every rescue and to ensure and are not
    // kept pending; other sources inside the body also go to every rescue. Returns and other exits
    // of the statement pass through ensure.
    builder.processPending(new ControlFlowBuilder.PendingProcessor() {
      public void process(final PsiElement element, final Instruction source) {
        final PsiElement sourceElement = source.getElement();
        if (isRaiseInstruction(source, sourceElement) &&
            PsiTreeUtil.isAncestor(compoundStatement, sourceElement, false)) {
          for (Instruction rescue : rescueInstructions) {
            builder.addEdge(source, rescue);
          }
          if (ensureBlock != null) {
            builder.addEdge(source, ensureRef.get());
          }
        }
        else {
          if (sourceElement != null && PsiTreeUtil.isAncestor(compoundStatement, sourceElement, false)) {
            for (Instruction rescue : rescueInstructions) {
              builder.addEdge(source, rescue);
            }
          }
          // A return inside the statement enters ensure, and the end of ensure is then parked with
          // a null scope so it still reaches the end of the flow.
          if (source instanceof ReturnInstruction && !ensureRef.isNull() && PsiTreeUtil.isAncestor(rBodyStatement, sourceElement, false)) {
            builder.addEdge(source, ensureRef.get());
            builder.addPendingEdge(null, lastEnsureRef.get());
          }
          else if (ensureBlock != null && element != ensureBlock &&
                   PsiTreeUtil.isAncestor(rBodyStatement, sourceElement, false)) {
            builder.addEdge(source, ensureRef.get());
          }
          else {
            builder.addPendingEdge(element, source);
          }
        }
      }
    });
  }

  /**
   * True for raise instructions and for instructions whose nearest enclosing call is a raise call,
   * such as reads in its arguments.
   */
  private static boolean isRaiseInstruction(final Instruction source, final PsiElement sourceElement) {
    if (source instanceof RaiseInstruction) {
      return true;
    }
    final RCall parentCall = PsiTreeUtil.getParentOfType(sourceElement, RCall.class);
    return parentCall != null && parentCall.getCallType() == RubyCallTypes.RAISE_CALL;
  }

  /**
   * The value's children are walked where the heredoc id appears, with a node of its own;
   * visitRHeredocValue does nothing, so the content is visited only at this point.
   */
  public void visitRHeredocId(final RHeredocId rHeredocId) {
    final RHeredocValue value = rHeredocId.getHeredocValue();
    if (value != null) {
      builder.startNode(value);
      value.acceptChildren(this);
    }
  }

  public void visitRHeredocValue(final RHeredocValue rHeredocValue) {
    // handled by Heredoc ID
  }

  /**
   * The lambda gets a start node and its children are walked right after it. The end of the body
   * is parked until flow leaves the lambda, and the current instruction is reset to the start
   * node, so the next statement is linked from both the lambda node and the body's end.
   */
  @Override
  public void visitRLambda(final RLambda lambda) {
    final Instruction lastInst = builder.startNode(lambda);
    lambda.acceptChildren(this);
    builder.addPendingEdge(lambda, builder.prevInstruction);
    builder.prevInstruction = lastInst;
  }
}
