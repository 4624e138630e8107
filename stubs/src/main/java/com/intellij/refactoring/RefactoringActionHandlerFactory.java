// Stand-in of the host platform: makes the handlers of the interactive refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

public class RefactoringActionHandlerFactory {
    private static final Logger LOG = Logger.getInstance(RefactoringActionHandlerFactory.class);
    private static final RefactoringActionHandlerFactory INSTANCE = new RefactoringActionHandlerFactory();

    public static RefactoringActionHandlerFactory getInstance() {
        return INSTANCE;
    }

    /** Asks for the new name of the element and renames it; without a display nothing is renamed. */
    public RefactoringActionHandler createRenameHandler() {
        return new RefactoringActionHandler() {
            @Override
            public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
                // Takes the parent of the leaf at the caret; the platform resolves the target
                // through the data context and renames through its own dialog.
                final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
                if (element != null) invoke(project, new PsiElement[]{element.getParent()}, dataContext);
            }

            @Override
            public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
                if (elements.length != 1) return;
                final PsiElement element = elements[0];
                final String oldName = element instanceof PsiNamedElement ? ((PsiNamedElement) element).getName() : element.getText();
                if (GraphicsEnvironment.isHeadless()) {
                    LOG.info("Rename of " + oldName + " needs a display");
                    return;
                }
                final String newName = (String) JOptionPane.showInputDialog(null, "Rename '" + oldName + "' to:", "Rename",
                                                                            JOptionPane.QUESTION_MESSAGE, null, null, oldName);
                if (newName != null && !newName.isEmpty() && !newName.equals(oldName)) {
                    RefactoringFactory.getInstance(project).createRename(element, newName).run();
                }
            }
        };
    }

    /**
     * Moves the chosen files and folders into the folder that the data context names as the target
     * (LangDataKeys.TARGET_PSI_ELEMENT), on disk; elements it can't move are left where they are.
     */
    public RefactoringActionHandler createMoveHandler() {
        return new RefactoringActionHandler() {
            @Override
            public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
                invoke(project, new PsiElement[]{file}, dataContext);
            }

            @Override
            public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
                final PsiElement target = com.intellij.openapi.actionSystem.LangDataKeys.TARGET_PSI_ELEMENT.getData(dataContext);
                if (!com.intellij.refactoring.move.MoveHandler.canMove(elements, target)) return;
                final java.io.File targetFolder = new java.io.File(((com.intellij.psi.PsiDirectory) target).getVirtualFile().getPath());
                for (PsiElement element : elements) {
                    // Moves with java.io.File outside the virtual file system, so no reference is
                    // updated and nothing can be undone; the platform moves through PSI and
                    // updates references.
                    final java.io.File source = new java.io.File(((com.intellij.psi.PsiFileSystemItem) element).getVirtualFile().getPath());
                    if (!source.renameTo(new java.io.File(targetFolder, source.getName()))) {
                        LOG.info("Could not move " + source + " to " + targetFolder);
                    }
                }
            }
        };
    }
}
