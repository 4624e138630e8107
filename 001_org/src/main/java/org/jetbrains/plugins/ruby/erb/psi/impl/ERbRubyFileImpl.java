package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.impl.source.tree.CompositeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.lexer.ERbRubyLexer;
import org.jetbrains.plugins.ruby.erb.parser.ERbRubyParser;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;

/**
 * The Ruby tree of an ERb file, made by the Ruby parser from the code of the tags. Its text is the
 * file's text, so a change of it becomes the file's text, and the ERb tree is made again.
 */
public class ERbRubyFileImpl extends RFileImpl implements ERbRubyFile {
  private CompositeElement myTree;

  public ERbRubyFileImpl(@NotNull ERbFileViewProvider viewProvider) {
    super(viewProvider);
  }

  @Override
  public synchronized ASTNode getNode() {
    if (myTree == null) {
      final ParserDefinition ruby = LanguageParserDefinitions.INSTANCE.forLanguage(RubyLanguage.INSTANCE);
      final CompositeElement tree = (CompositeElement)new ERbRubyParser(getLanguageLevel()).parse(
        ruby.getFileNodeType(),
        PsiBuilderFactory.getInstance().createBuilder(ruby, new ERbRubyLexer(getLanguageLevel()), getViewProvider().getContents()));
      tree.setPsi(this);
      tree.setPsiFactory(ruby::createElement);
      tree.setChangeListener(() -> getViewProvider().treeChanged(this, tree.getText()));
      myTree = tree;
    }
    return myTree;
  }

  @Override
  public synchronized void clearCaches() {
    super.clearCaches();
    myTree = null;
  }

  @NotNull
  public FileType getFileType() {
    return ERbFileType.ERB;
  }

  @Override
  public String toString() {
    return "ERb Ruby File:" + getName();
  }
}
