/*
 * Checks, once an in-place rename of a Ruby local variable is completed, whether the new name
 * collides with another variable assignment in the same scope. finish runs the base rename first,
 * then calls hasConflictingWrite, which scans the scope's control-flow instructions and uses
 * isElementEditing to ignore the occurrences being renamed. If a conflict remains, an error hint
 * naming the inserted name is shown in the editor.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;

/**
 * @see com.intellij.refactoring.rename.inplace.VariableInplaceRenamer
 */
public class RubyInplaceRenamer extends VariableInplaceRenamer {

    public RubyInplaceRenamer(PsiNamedElement elementToRename, Editor editor) {
        super(elementToRename, editor);
    }

    /**
     * Checks if new variable name will conflict with other existing variables.
     * @param finished is rename ended
     */
    @Override
    public void finish(boolean finished) {
        super.finish(finished);
        // Runs after super.finish, so the rename itself is never blocked; in tests the template
        // manager may ask to skip this check.
        if (((TemplateManagerImpl) TemplateManager.getInstance(myProject)).shouldSkipInTests()) return;
        // A cancelled rename needs no conflict check.
        if (!finished) return;
        if (!hasConflictingWrite()) return;

        CommonRefactoringUtil.showErrorHint(myProject, myEditor, RBundle.message("rename.already.existing.variable", myInsertedName), "", null);
    }


    private boolean hasConflictingWrite() {
        // No conflict is reported when the scope holds no control flow or its data-flow analysis
        // failed.
        if (!(myScope instanceof ScopeHolder)) return false;
        final ScopeHolder scope = (ScopeHolder) myScope;
        Scope subScope = scope.getScope();
        if (subScope.dfaFailed()) return false;

        Instruction[] instructions = scope.getControlFlow().getInstructions();

        for (Instruction instruction : instructions) {
            if (instruction instanceof ReadWriteInstruction) {
                final ReadWriteInstruction rw = (ReadWriteInstruction) instruction;

                if (rw.getAccess() instanceof WriteAccess) {
                    String refName = rw.getName();
                    // For example, renaming x to y where the scope also contains y = 1 gives a
                    // write named y whose range matches no edited segment, so this returns true.
                    if (refName.equals(myInsertedName) &&
                      !isElementEditing(instruction)) return true;
                }
            }
        }

        return false;
    }

    /**
     * Whether this instruction is variable declaration which being renamed
     */
    private boolean isElementEditing(@NotNull Instruction instruction) {
        TemplateState templateState = TemplateManagerImpl.getTemplateState(myEditor);
        assert templateState != null;

        // An instruction without a PSI element is treated as being edited, so it can never count
        // as a conflict.
        if (instruction.getElement() == null) return true;
        boolean elementEditing = false;
        // Compares the element's text range with each template segment range and stops at the
        // first match.
        for (int index = 0; index < templateState.getSegmentsCount(); index++) {
            elementEditing = instruction.getElement().getTextRange().equals(templateState.getSegmentRange(index));
            if (elementEditing)
                break;
        }
        return elementEditing;
    }

}
