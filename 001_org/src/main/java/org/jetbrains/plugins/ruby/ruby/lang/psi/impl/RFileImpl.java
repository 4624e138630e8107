package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The PSI of a Ruby file, parsed by the Ruby parser definition.
 */
public class RFileImpl extends PsiFileBase implements RFile {
  /** The Ruby version a file is written for, where it is not the default one */
  public static final Key<LanguageLevel> LANGUAGE_LEVEL = Key.create("ruby.file.language.level");

  public RFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, RubyLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return RubyFileType.RUBY;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRFile(this);
    } else {
      super.accept(visitor);
    }
  }

  /**
   * A file is the outermost container: it is in none.
   */
  @Nullable
  public RContainer getParentContainer() {
    return null;
  }

  /**
   * The file is written for the Ruby version set for it, else for the one pushed to its place, by default for the
   * default one.
   */
  @NotNull
  public LanguageLevel getLanguageLevel() {
    LanguageLevel level = getUserData(LANGUAGE_LEVEL);
    final RubyLanguageLevelPusher pusher = level == null ? RubyLanguageLevelPusher.getInstance() : null;
    if (pusher != null) level = pusher.getLanguageLevelByElement(this);
    return level != null ? level : LanguageLevel.DEFAULT;
  }

  @Nullable
  public PsiReference getReferenceEx(boolean b) {
    return getReference();
  }

  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      public String getPresentableText() {
        return getName();
      }

      public String getLocationString() {
        return null;
      }

      public Icon getIcon(boolean open) {
        return RubyFileType.RUBY.getIcon();
      }
    };
  }

  /**
   * A file is no named definition: its path is empty.
   */
  @NotNull
  public List<String> getFullPath() {
    return Collections.emptyList();
  }

  @NotNull
  public String getFullName() {
    return "";
  }

  public Icon getIcon(int flags) {
    return RubyFileType.RUBY.getIcon();
  }

  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    return RContainerUtil.getStructureElements(this);
  }

  public Type getSymbolType() {
    return Type.FILE;
  }

  /**
   * The file's path under the project's base folder, else its full path, else (not on disk) its name.
   */
  public String getPresentableLocation() {
    final VirtualFile file = getVirtualFile();
    if (file == null) return getName();
    final Project project = getProject();
    final VirtualFile baseDir = project != null ? project.getBaseDir() : null;
    final String relativePath = baseDir != null ? VfsUtilCore.getRelativePath(file, baseDir, '/') : null;
    return relativePath != null ? relativePath : file.getPresentableUrl();
  }

  @Override
  public String toString() {
    return "RFile:" + getName();
  }

  /**
   * The statements of the file: its one compound statement.
   */
  public RCompoundStatement getCompoundStatement() {
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @NotNull
  public List<RPsiElement> getStatements() {
    final RCompoundStatement statements = getCompoundStatement();
    return statements != null ? statements.getStatements() : Collections.<RPsiElement>emptyList();
  }

  @NotNull
  public List<RCall> getRequires() {
    return RContainerUtil.getRequires(this);
  }

  /**
   * The hashes of a Ruby file are checked.
   */
  public boolean checkHashes() {
    return true;
  }

  /**
   * The fields assigned at the top of the file and in its top-level methods.
   */
  @NotNull
  public List<RField> getFieldsDeclarations() {
    return RContainerUtil.getFieldsDeclarations(this);
  }

  /**
   * The methods defined at the top of the file.
   */
  @NotNull
  public List<RMethod> getMethods() {
    return RContainerUtil.selectElementsByType(getStructureElements(), RMethod.class);
  }

  /**
   * A file has no name written.
   */
  public boolean isGlobal() {
    return false;
  }

  /**
   * The members only the documentation declares, read from the file's comments.
   */
  @NotNull
  public Set<DocumentationSymbol> getDocumentationSymbols() {
    return RHolderUtil.collectDocumentationSymbols(this, null);
  }

  /**
   * The load path of the file: the module's load paths, those frameworks add, the project's folder and
   * the SDK's roots with its gems.
   */
  @NotNull
  public Collection<VirtualFile> getLoadPath() {
    return LoadPathUtil.getLoadPath(getContainingFile());
  }

  @NotNull
  public ControlFlow getControlFlow() {
    return RContainerUtil.getControlFlow(this);
  }

  @NotNull
  public Scope getScope() {
    return RContainerUtil.getScope(this);
  }
}
