/*
 * A write command that creates a Ruby class with the stored name in the stored file, using
 * CreateRubyClassFix.createClass, and then moves the editor to it.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

final class CreateRubyClassFix$2 extends WriteCommandAction.Simple {
    final /* synthetic */ Project val$project;
    final /* synthetic */ String val$name;
    final /* synthetic */ VirtualFile val$virtualFile;

    CreateRubyClassFix$2(Project commandProject, String commandName, PsiFile[] files, Project project, String name, VirtualFile virtualFile) {
        // The command project, name and files go to the base command; the later three values are
        // kept for run.
        super(commandProject, commandName, files);
        this.val$project = project;
        this.val$name = name;
        this.val$virtualFile = virtualFile;
    }

    protected void run() throws Throwable {
        RClass rClass = CreateRubyClassFix.createClass(this.val$project, this.val$name, this.val$virtualFile);
        // Commits documents after creation so the PSI matches the text before navigating.
        PsiDocumentManager.getInstance(this.val$project).commitAllDocuments();
        // Navigation happens only for a non-null class that is still valid after the commit; a
        // null result ends the command without further action.
        if (rClass != null && rClass.isValid()) {
            rClass.navigate(true);
        }
    }
}
