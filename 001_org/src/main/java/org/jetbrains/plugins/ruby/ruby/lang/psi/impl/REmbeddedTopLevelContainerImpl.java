package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;

/**
 * The top-level container of the Ruby code embedded in another file (a template): it has no name,
 * and what is defined in it is kept in its stub.
 */
public class REmbeddedTopLevelContainerImpl extends RContainerBase<RTopLevelContainerStub> implements RTopLevelContainer {
  public REmbeddedTopLevelContainerImpl(@NotNull ASTNode node) {
    super(node);
  }

  public REmbeddedTopLevelContainerImpl(@NotNull RTopLevelContainerStub stub) {
    super(stub, RubyStubElementTypes.EMBEDDED_TOP_LEVEL_CONTAINER);
  }

  /**
   * The embedded code has no name written.
   */
  @Override
  @Nullable
  public RPsiElement getNameElement() {
    return null;
  }

  public boolean isGlobal() {
    return false;
  }

  public Icon getIcon(int flags) {
    return RubyFileType.RUBY.getIcon();
  }

  public Type getSymbolType() {
    return Type.FILE;
  }

  public RCompoundStatement getCompoundStatement() {
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  @NotNull
  public List<RPsiElement> getStatements() {
    final RCompoundStatement statements = getCompoundStatement();
    return statements != null ? statements.getStatements() : Collections.<RPsiElement>emptyList();
  }

  /**
   * The structure elements of the code: from the stub, else from the tree (it has no body statement).
   */
  @Override
  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    final RTopLevelContainerStub stub = getStub();
    return stub != null ? RContainerUtil.getStructureElements(this, stub) : RContainerUtil.getStructureElements(this);
  }

  @NotNull
  public List<RCall> getRequires() {
    return RContainerUtil.getRequires(this);
  }

  /**
   * The hashes of embedded code are checked as those of a Ruby file are.
   */
  public boolean checkHashes() {
    return true;
  }

  /**
   * The load path of the file the code is embedded in: the module's load paths, those frameworks add, the project's folder and
   * the SDK's roots with its gems.
   */
  @NotNull
  public Collection<VirtualFile> getLoadPath() {
    return LoadPathUtil.getLoadPath(getContainingFile());
  }
}
