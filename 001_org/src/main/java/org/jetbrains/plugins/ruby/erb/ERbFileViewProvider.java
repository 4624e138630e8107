package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbFileImpl;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbRubyFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The two trees of an ERb file: the ERb tree (template text and tags) and the Ruby tree of the
 * tags' code. The template text is read by the ERb lexer itself, so ERb is also its data language.
 * Text, document and file come from the provider the ERb file was made in.
 */
public class ERbFileViewProvider implements TemplateLanguageFileViewProvider {
  private final FileViewProvider myDelegate;
  private final ERbFileImpl myERbFile;
  private ERbRubyFileImpl myRubyFile;

  public ERbFileViewProvider(@NotNull FileViewProvider delegate, @NotNull ERbFileImpl erbFile) {
    myDelegate = delegate;
    myERbFile = erbFile;
  }

  public Project getProject() {
    return myDelegate.getProject();
  }

  public VirtualFile getVirtualFile() {
    return myDelegate.getVirtualFile();
  }

  public CharSequence getContents() {
    return myDelegate.getContents();
  }

  public Document getDocument() {
    return myDelegate.getDocument();
  }

  public Language getBaseLanguage() {
    return ERbLanguage.RHTML;
  }

  public Language getTemplateDataLanguage() {
    return ERbLanguage.RHTML;
  }

  @Override
  public Set<Language> getLanguages() {
    final Set<Language> languages = new LinkedHashSet<Language>();
    languages.add(ERbLanguage.RHTML);
    languages.add(RubyLanguage.INSTANCE);
    return languages;
  }

  public synchronized PsiFile getPsi(Language language) {
    if (language == ERbLanguage.RHTML) {
      return myERbFile;
    }
    if (language == RubyLanguage.INSTANCE) {
      if (myRubyFile == null) {
        myRubyFile = new ERbRubyFileImpl(this);
      }
      return myRubyFile;
    }
    return null;
  }

  /**
   * Called after a change of either tree, with its text, which is the whole text of the file: the text goes to the
   * document, and the other tree is made again on next use.
   */
  @Override
  public void treeChanged(PsiFile tree, CharSequence newText) {
    myDelegate.treeChanged(myERbFile, newText);
    if (tree == myERbFile) {
      contentsChanged();
    }
    else {
      myERbFile.clearERbTree();
    }
  }

  /** Called when the text changed: the Ruby tree is made again on next use. */
  public synchronized void contentsChanged() {
    if (myRubyFile != null) {
      myRubyFile.clearCaches();
    }
  }
}
