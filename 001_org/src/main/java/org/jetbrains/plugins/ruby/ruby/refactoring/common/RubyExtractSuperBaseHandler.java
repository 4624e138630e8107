package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;

/**
 * Extract Superclass or Module: the dialog asks for the new class's or module's name and the folder of its file;
 * the chosen members move to it there, and the class requires that file.
 */
public abstract class RubyExtractSuperBaseHandler extends RubyMembersRefactoringHandlerBase {
  private final String myKind;

  /**
   * @param kind what is extracted ("superclass" or "module"), as the messages name it
   */
  protected RubyExtractSuperBaseHandler(@NotNull final String kind) {
    myKind = kind;
  }

  protected DialogWrapper createDialog(@NotNull final Project project, @NotNull final RContainer container,
                                       @NotNull final RubyMemberInfoStorage storage) {
    return new RubyExtractSuperBaseDialog(project, container, storage) {
      {
        setTitle(RubyExtractSuperBaseHandler.this.getTitle());
        init();
      }

      protected String getMembersBorderTitle() {
        return RBundle.message("refactoring.extract.superbase.members", myKind);
      }

      protected String getSuperBaseType() {
        return myKind;
      }

      protected String getFileBrowserTitle() {
        return RBundle.message("refactoring.extract.superbase.directory", myKind);
      }

      @Override
      protected void doOKAction() {
        super.doOKAction();
        if (isOK()) {
          final String name = getSuperBaseName();
          final VirtualFile directory = getTargetDirectory();
          final Collection<RubyMemberInfo> infos = getSelectedMemberInfos();
          runWriteCommand(project, new Runnable() {
            public void run() {
              try {
                final RFile file = RubyClassMembersPsiHelper.createTargetFile(project, directory, RubyRefactoringUtil.getNewFileName(name),
                                                                              RubyClassMembersPsiHelper.prepareContainerStatements(
                                                                                name, infos, getKeyword(), false));
                final RFile sourceFile = (RFile) container.getContainingFile();
                RubyClassMembersPsiHelper.removeMembers(infos);
                extract(container, name, file);
                RubyClassMembersPsiHelper.insertRequire(sourceFile, file);
              }
              catch (IOException e) {
                showError(project, e.getMessage());
              }
            }
          });
        }
      }
    };
  }

  /**
   * @return the keyword the new class or module is declared with
   */
  @NotNull
  protected abstract String getKeyword();

  /**
   * Joins the class or module, whose chosen members are gone, to the new one, declared in its file.
   */
  protected abstract void extract(@NotNull RContainer container, @NotNull String name, @NotNull RFile file);
}
