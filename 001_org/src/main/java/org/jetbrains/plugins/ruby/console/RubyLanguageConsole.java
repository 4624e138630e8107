package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The Ruby input of a language console (IRB, the Rails console): a Ruby file holding what the user types. Each
 * input runs in a session that already knows earlier variables, so checks made for whole programs skip it.
 */
public class RubyLanguageConsole {
  private static final Key<Boolean> CONSOLE_INPUT = Key.create("RUBY_LANGUAGE_CONSOLE_INPUT");

  private final PsiFile myFile;

  public RubyLanguageConsole(@NotNull final Project project, @NotNull final String title) {
    myFile = PsiFileFactory.getInstance(project).createFileFromText(title + ".rb", RubyLanguage.INSTANCE, "");
    myFile.putUserData(CONSOLE_INPUT, Boolean.TRUE);
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  /**
   * Whether the element is in the input of a language console (or in a copy of it).
   */
  public static boolean isInLanguageConsole(@Nullable final PsiElement element) {
    final PsiFile file = element != null ? element.getContainingFile() : null;
    if (file == null) {
      return false;
    }
    return Boolean.TRUE.equals(file.getUserData(CONSOLE_INPUT)) || Boolean.TRUE.equals(file.getOriginalFile().getUserData(CONSOLE_INPUT));
  }
}
