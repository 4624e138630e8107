package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Launcher;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ruby files of a started project, the expression or reference at a text, and completion at the caret as the host
 * asks it: the dummy identifier put in at the caret, then the variants of the reference there.
 */
public final class CodeInsightTestUtil {
  public static final String CARET = "IntellijIdeaRulezzz ";

  private CodeInsightTestUtil() {
  }

  public static PsiFile file(Launcher launcher, String path, String text) throws Exception {
    File root = new File(launcher.getProject().getBasePath());
    RubyTestHelper.write(root, path, text);
    return PsiManager.getInstance(launcher.getProject())
      .findFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(root, path)));
  }

  /** The largest expression that is the text's first occurrence in the file. */
  public static RExpression expression(PsiFile file, String text) {
    int start = file.getText().indexOf(text);
    RExpression found = null;
    for (PsiElement e = file.findElementAt(start); e != null && e.getTextRange().getStartOffset() == start
                                                     && e.getTextLength() <= text.length(); e = e.getParent()) {
      if (e instanceof RExpression) found = (RExpression)e;
    }
    return found;
  }

  /**
   * What the text's first occurrence refers to, as the host resolves the references at an offset: the target of the
   * innermost reference there that resolves; null for none.
   */
  public static PsiElement resolve(PsiFile file, String text) {
    return resolve(file, text, 0);
  }

  /** The same for the text's first occurrence from the offset on. */
  public static PsiElement resolve(PsiFile file, String text, int from) {
    int offset = file.getText().indexOf(text, from);
    for (PsiElement e = file.findElementAt(offset); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (PsiReference reference : e.getReferences()) {
        PsiElement target = reference.getRangeInElement().shiftRight(e.getTextRange().getStartOffset()).contains(offset) ? reference.resolve() : null;
        if (target != null) return target;
      }
    }
    return null;
  }

  /**
   * The names completion offers at the caret of a file written with CARET in it: the variants of every reference
   * around the caret that begin with the text typed from the reference's start to the caret.
   */
  public static List<String> complete(PsiFile file) {
    int caret = file.getText().indexOf(CARET);
    List<String> names = new ArrayList<String>();
    for (PsiElement e = file.findElementAt(caret); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (PsiReference reference : e.getReferences()) {
        int start = e.getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
        if (start > caret || caret > e.getTextRange().getStartOffset() + reference.getRangeInElement().getEndOffset()) continue;
        String prefix = file.getText().substring(start, caret);
        for (Object variant : reference.getVariants()) {
          String name = variant instanceof LookupElement ? ((LookupElement)variant).getLookupString() : String.valueOf(variant);
          if (name.startsWith(prefix) && !names.contains(name)) names.add(name);
        }
      }
    }
    return names;
  }
}
