/*
 * Checks whether the code between two elements of a scope can be extracted into a method, and if
 * it can, builds a CodeFragment describing the fragment's incoming and outgoing elements. The
 * result is either a String error message or a CodeFragment, so callers must test which one they
 * got. The checks run in a fixed order: class, module or method declarations lying inside the
 * range, then jump statements whose target is outside it, then the number of distinct control-flow
 * exits. Only when every check passes is an RCodeFragmentBuilder run over the holder.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.codeInsight.codeFragment.CodeFragmentUtil;
import com.intellij.codeInsight.codeFragment.Position;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.HashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReturnInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBinaryExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyExtractMethodUtil {

    /**
     * All members are static, so no instance is ever needed.
     */
    private RubyExtractMethodUtil() {
    }

    public static Object createCodeFragment(@NotNull final ScopeHolder holder, @NotNull final PsiElement startInScope, @NotNull final PsiElement endInScope) {
        // The range runs from the offset of the first element to the end of the last, and elements
        // that fit within it count as part of the fragment.
        final int start = startInScope.getTextOffset();
        final int end = endInScope.getTextOffset() + endInScope.getTextLength();

        final Ref<String> errorMessage = new Ref<String>();
        // Each override sets the message without stopping the visit, so when several declarations
        // lie inside the range, the message set last is the one returned.
        holder.acceptChildren(new RubyRecursiveElementVisitor() {

            public void visitRClass(final RClass clazz) {
                // Only Position.INSIDE is rejected here, so a declaration that merely overlaps the
                // range does not trigger this error.
                if (CodeFragmentUtil.getPosition(clazz, start, end) == Position.INSIDE) {
                    errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.class.declaration.inside"));
                }
            }

            public void visitRModule(RModule module) {
                if (CodeFragmentUtil.getPosition(module, start, end) == Position.INSIDE) {
                    errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.module.declaration.inside"));
                }
            }

            public void visitRMethod(RMethod method) {
                if (CodeFragmentUtil.getPosition(method, start, end) == Position.INSIDE) {
                    errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.method.declaration.inside"));
                }
            }

            public void visitRSingletonMethod(RSingletonMethod m) {
                if (CodeFragmentUtil.getPosition(m, start, end) == Position.INSIDE) {
                    errorMessage.set(RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.method.declaration.inside"));
                }
            }
        });

        if (errorMessage.get() != null) {
            return errorMessage.get();
        }

        final Set<Instruction> exitInstructions = new HashSet<Instruction>();
        boolean hasReturn = false;
        // Every instruction in the holder's control flow is visited, but only those whose element
        // fits the range are checked.
        for (Instruction i : holder.getControlFlow().getInstructions()) {
            final RPsiElement element = (RPsiElement) i.getElement();
            if (element != null && CodeFragmentUtil.elementFit(element, start, end)) {
                if (element instanceof RBreakStatement) {
                    // break, next and redo must have their loop inside the range, and retry must
                    // have its retry context inside it; the first statement whose target lies
                    // outside ends the check with its message.
                    if (!CodeFragmentUtil.elementFit(((RBreakStatement) element).getLoop(), start, end)) {
                        return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.break");
                    }
                }
                if (element instanceof RNextStatement) {
                    if (!CodeFragmentUtil.elementFit(((RNextStatement) element).getLoop(), start, end)) {
                        return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.next");
                    }
                }
                if (element instanceof RRedoStatement) {
                    if (!CodeFragmentUtil.elementFit(((RRedoStatement) element).getLoop(), start, end)) {
                        return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.loop.for.redo");
                    }
                }
                if (element instanceof RRetryStatement) {
                    if (!CodeFragmentUtil.elementFit(((RRetryStatement) element).getRetryContext(), start, end)) {
                        return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.no.corresponding.context.for.retry");
                    }
                }
                // hasReturn is recorded for the CodeFragment and also decides the two-exit case
                // further down.
                if (i instanceof ReturnInstructionImpl) {
                    hasReturn = true;
                }

                // A successor outside the range counts as an exit, and the set keeps each exit
                // instruction only once. Conditional instructions, operands of binary expressions,
                // rescue and ensure blocks, and null-element successors of an element inside a
                // raise call are all skipped.
                for (Instruction succ : i.allSucc()) {
                    if (succ instanceof ConditionalInstructionImpl) {
                        continue;
                    }
                    final RPsiElement succElement = (RPsiElement) succ.getElement();
                    if (succElement != null && RBinaryExpressionNavigator.getBinaryExpressionByOperand(succElement) != null) {
                        continue;
                    }
                    if (succElement instanceof RRescueBlock || succElement instanceof REnsureBlock) {
                        continue;
                    }
                    if (succElement == null && element != null && RubyPsiUtil.getInstance().isInRaiseCall(element)) {
                        continue;
                    }
                    if (!CodeFragmentUtil.elementFit(succElement, start, end)) {
                        exitInstructions.add(succ);
                    }
                }
            }
        }

        // Three or more distinct exits are always rejected.
        if (exitInstructions.size() > 2) {
            return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.execution.flow.is.interrupted");
        }

        // With exactly two exits, extraction is accepted only when some exit is a block-parameter
        // access or a code-block instruction and the range has no return. isBlock starts true and
        // becomes false only in that case; with a return the loop moves on and isBlock stays true,
        // so the range is rejected, and if no exit is block-related it is rejected as well. Zero
        // or one exit skips this test.
        if (exitInstructions.size() == 2) {
            boolean isBlock = true;
            for (Instruction exitInstruction : exitInstructions) {
                if (exitInstruction instanceof ReadWriteInstruction &&
                        ((ReadWriteInstruction) exitInstruction).getAccess() instanceof BlockParameterAccess
                        || exitInstruction.getElement() instanceof RCodeBlock) {
                    if (hasReturn) { //otherwise method returns last expression (no return) inside a block
                        continue;
                    }
                    isBlock = false;
                    break;
                }
            }
            if (isBlock) {
                return RBundle.message("refactoring.extract.method.error.cannot.perform.refactoring.when.execution.flow.is.interrupted");
            }
        }

        final RCodeFragmentBuilder builder = new RCodeFragmentBuilder(start, end);
        // For an RContainer only its children are visited, so the container itself is not passed
        // to the builder; any other holder is visited as a whole.
        if (holder instanceof RContainer) {
            holder.acceptChildren(builder);
        }
        else {
            holder.accept(builder);
        }
        // The builder's incoming and outgoing elements, together with hasReturn, make up the
        // successful result.
        return new CodeFragment(builder.getInElements(), builder.getOutElements(), hasReturn);
    }


}
