/*
 * Moves a class or module nested inside another class or module out into a new Ruby file. doMove
 * accepts a constant whose parent container is a class or module and opens the move dialog.
 * performRefactoring runs as one undoable command with formatting postponed and write access held.
 * Inside it, usages are renamed first, then the new file's text is built and the file created, a
 * require is inserted where the container was, and the original comments and container are
 * deleted. Last, it navigates to the moved declaration in the new file.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.moveInner;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.PsiNavigateUtil;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassMembersPsiHelper;

public class RubyMoveClassModuleImpl {
    private static final Logger logger = Logger.getInstance(RubyMoveClassModuleImpl.class);

    /**
     * Returns false when the element is not a constant or its parent is neither a class nor a
     * module. Otherwise it returns true once the dialog closes, whatever the user chose, since the
     * showAndGet result is ignored.
     */
    static boolean doMove(final PsiElement element, final Project project) {
      if (!(element instanceof RConstant)) return false;
      PsiElement container = ((RConstant)element).getParentContainer();     

      if (!((container instanceof RClass) || (container instanceof RModule))) {
        return false;
      }
      else {
        RubyMoveClassModuleDialog dialog = new RubyMoveClassModuleDialog(project, (RContainer)container);
        dialog.showAndGet();
        return true;
      }
    }

    /**
     * The order matters: the new text and the qualified name read the original container, so both
     * are built before removeContainer deletes it. The moved element is then looked up again in
     * the new file by that qualified name.
     */
    @NotNull
    private static PsiElement extractContainerToFile(@NotNull RContainer container,
                                                     @NotNull String newContainerName,
                                                     @NotNull String fileName,
                                                     @NotNull PsiDirectory directory
                                                     ) throws IOException {
      // collect comments
      List<PsiComment> comments = RubyCommentsUtil.getPsiComments(container);
      // create new file and fill it with text
      String newContainerFullName = getNewContainerFullName(container, newContainerName);
      String text = getContainerFullText(container, newContainerFullName, comments);
      RFile newFile = RubyClassMembersPsiHelper.createTargetFile(container.getProject(), directory.getVirtualFile(), fileName, text);
      // add require
      PsiElement anchor = container;
      // When doc comments precede the container, the require goes above the first of them, so it
      // lands before the comments rather than between them and the code they will no longer
      // describe.
      if (!comments.isEmpty()) {
        anchor = comments.get(0);      
      }
      RubyClassMembersPsiHelper.insertRequireByAnchor(newFile, anchor);
      String newContainerQualifiedName = getNewContainerQualifiedName(container, newContainerName);
      // remove comments and modules/classes
      RubyClassMembersPsiHelper.removeComments(comments);
      RubyClassMembersPsiHelper.removeContainer(container);
      PsiElement extractedClassModule = RubyClassMembersPsiHelper.findPrepared(newFile, newContainerQualifiedName);
      return extractedClassModule;
    }


    /**
     * Keeps every element of the container's full path except the last and appends the new short
     * name, joining them with SYMBOL_DELIMITER. For example, path [Outer, Inner] with new name
     * Moved gives Outer, delimiter, Moved. With a path of one element or none the loop is skipped
     * and only the new name is returned.
     */
    @NotNull
    static String getNewContainerFullName(@NotNull RContainer container, @NotNull String newContainerFullName) {
      // update path to container
      List<String> pathList = container.getFullPath();
      String containerPath = "";
      for(int i = 0; i < pathList.size()-1; i++) {
          containerPath += pathList.get(i) + RNameUtilCore.SYMBOL_DELIMITER;
      }
      return containerPath+newContainerFullName;
    }

    /**
     * Extends the result of getNewContainerFullName with the parent's qualified name when the
     * parent is a class or module with a non-null qualified name. A top-level container (null
     * parent) keeps the path-based name unchanged.
     */
    @NotNull
    static String getNewContainerQualifiedName(@NotNull RContainer container, @NotNull String newContainerFullName) {
      newContainerFullName = getNewContainerFullName(container, newContainerFullName);
      RContainer parentContainer = container.getParentContainer();
      if (parentContainer == null) {
        return newContainerFullName;
      }
      else if (parentContainer instanceof RClass || parentContainer instanceof RModule) {
        String parentFullName = getClassModuleQualifiedName(parentContainer);
        if (parentFullName != null) {
          newContainerFullName = parentFullName+RNameUtilCore.SYMBOL_DELIMITER+newContainerFullName;
        }        
      }
      return newContainerFullName;
    }

    /**
     * Prefers the qualified name for classes and modules and falls back to getFullName for any
     * other container kind.
     */
    public static String getClassModuleQualifiedName(@NotNull RContainer container) {
      String result = container.getFullName();
      if (container instanceof RClass) {
          result = ((RClass)container).getQualifiedName();
      } else if (container instanceof RModule) {
          result = ((RModule)container).getQualifiedName();
      }
      return result;
    }

    /**
     * Builds the text from the inside out. The moved container is declared first with the new name
     * and its original body, and each enclosing class or module then wraps that text in its own
     * declaration, keeping its original name. For example, class Outer containing module Mid
     * containing Inner produces Outer's declaration around Mid's around the new declaration. The
     * loop stops at the first parent that is neither a class nor a module.
     */
    @NotNull
    private static String getContainerFullText(@NotNull RContainer clazz,
                                               @NotNull String newContainerName,
                                               List<PsiComment> comments
                                               ) {
      // insert the declaration for each container
      boolean isFirst = true;
      String containerText = "";
      RContainer container = clazz;
      while (container != null && (container instanceof RClass || container instanceof RModule)) {
        if (isFirst) {
          isFirst = false;
          containerText = buildDeclarationText(container, container.getCompoundStatement().getText(), newContainerName);
        }
        else {
          containerText = getContainerText(container, containerText);
        }
        container = container.getParentContainer();
      }
      // add comments
      String commentText = "";
      for (PsiComment psiComment : comments) {
        if (!commentText.isEmpty()) {
          commentText += "\n";          
        }
        commentText += psiComment.getText();
      }
      return commentText + "\n\n" + containerText;
    }

    @NotNull
    private static String getContainerText(@NotNull RContainer container, @NotNull String body) {
      return buildDeclarationText(container, body, container.getName());
    }

    @NotNull
    private static String buildDeclarationText(@NotNull RContainer container,
                                               @NotNull String body,
                                               @NotNull String newShortName) {
      // A class keeps its superclass clause, written as "< " plus the superclass's source text. A
      // container that is neither a class nor a module yields an empty string.
      String symbol = container.getSymbolType().getPresentableName();
      String text = "";
      if (container instanceof RClass) {
        RSuperClass psiSuperClass = ((RClass)container).getPsiSuperClass();
        String superClassName = psiSuperClass != null ? "< "+ psiSuperClass.getText() : "";
        text = symbol + " " + newShortName + " "+superClassName+" \n" +
               body +
               "\nend";
      } else if (container instanceof RModule) {
        text = symbol + " " + newShortName + " \n" +
               body +
               "\nend";
      }
      return text;
    }

    protected static void navigate(PsiElement elementToMake) {
      PsiNavigateUtil.navigate(elementToMake);
    }

    public static boolean performRefactoring(@NotNull final RContainer container,
                                             @NotNull final String newContainerName,
                                             @NotNull final String filePath,
                                             @NotNull final PsiDirectory directory,
                                             @NotNull final UsageInfo[] usages) {
        final Project project = container.getProject();
        // A Ref carries the outcome out of the anonymous Runnables, which cannot assign the
        // enclosing local. It stays false when an IOException is caught and logged.
        final Ref<Boolean> isSuccess = Ref.create(false);
        CommandProcessor.getInstance().executeCommand(project,new Runnable() {
          @Override
          public void run() {
            PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(new Runnable() {
              @Override
              public void run() {
                // The write lock is taken inside the postponed-formatting block and released in
                // finally, so it is freed even when renaming or extraction throws.
                final AccessToken token = WriteAction.start();
                try {
                  // update usages
                  renameUsages(usages, newContainerName);

                  // update class/module
                  final PsiElement extractedClassModule = extractContainerToFile(container, newContainerName, filePath, directory);
                  navigate(extractedClassModule);
                  isSuccess.set(true);
                } catch (IOException e) {
                  logger.error(e);
                } finally {
                  token.finish();
                }

              }
            });
          }
        }, RBundle.message("refactoring.move.class.module.command", container.getSymbolType().getPresentableName()), null);
        return isSuccess.get();
    }

    /**
     * Every usage is renamed to the plain new short name, not to the path-qualified name used for
     * the new declaration.
     */
    private static void renameUsages(UsageInfo[] usages, String newContainerName) {
        for (UsageInfo usage : usages) {
            RenameUtil.rename(usage, newContainerName);
        }
    }
}
