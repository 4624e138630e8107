/*
 * Shared base for the method PSI classes, parameterised by their stub type. Each name, argument,
 * return-type and deprecation query first asks for a stub and answers from it. Without a stub it
 * walks the tree: the NAME node, the argument list, the body or the doc comments. Structure,
 * control-flow and scope queries are handed to RContainerUtil with this method as the container.
 * Renaming edits the tree directly.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.codeInsight.controlflow.ControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStubBase;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

/**
 * What methods and singleton methods share: the name, read after the object and its dot when
 * there is one, and the formal arguments. With a stub both come from it.
 */
public abstract class RMethodBase<T extends RMethodStubBase> extends RStubBasedPsiElementBase<T> implements RMethod {
  /**
   * The constructor's method name in Ruby. isConstructor compares the whole name against it.
   */
  @NonNls private static final String INITIALIZE = "initialize";

  public RMethodBase(@NotNull ASTNode node) {
    super(node);
  }

  public RMethodBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  @Nullable
  public RName getMethodName() {
    return PsiTreeUtil.getChildOfType(this, RName.class);
  }

  /**
   * Replaces the name proper, the last part of the name, with the one "def name" has; the object
   * of a singleton method stays. The tree, read from then on instead of the stub, holds the new name.
   */
  @Override
  public PsiElement setName(@NotNull @NonNls final String name) throws IncorrectOperationException {
    final RName methodName = getMethodName();
    // A throwaway definition "def name\nend" is parsed only to get a well-formed name node. Only
    // its last child is copied over, so renaming def self.foo to bar keeps self and the dot and
    // turns foo into bar. If either name is missing, nothing changes and this element is still
    // returned.
    final RPsiElement made = RubyElementFactory.createElementFromText(this, "def " + name + "\nend");
    final RName newName = made instanceof RMethod ? ((RMethod)made).getMethodName() : null;
    if (methodName != null && newName != null) {
      methodName.getLastChild().replace(newName.getLastChild());
    }
    return this;
  }

  @Override
  @NotNull
  public String getName() {
    final T stub = getStub();
    // With a stub, the base name comes straight from it without walking the tree.
    if (stub != null) return stub.getStubName().getBaseName();
    final ASTNode nameNode = getNode().findChildByType(RubyElementTypes.NAME);
    // An incomplete definition with no NAME node gets the empty string rather than null.
    if (nameNode == null) return "";
    // The name proper follows the object and its separator, if any.
    ASTNode child = nameNode.getFirstChildNode();
    final ASTNode object = nameNode.findChildByType(RubyElementTypes.CLASS_OBJECT);
    // For example, in def self.foo the NAME children are the object self, a dot, then foo, so the
    // walk skips the first two and yields foo. A :: separator is skipped the same way, but any
    // other token after the object is kept in the name.
    if (object != null) {
      child = object.getTreeNext();
      if (child != null && (child.getElementType() == RubyTokenTypes.tDOT || child.getElementType() == RubyTokenTypes.tCOLON2)) {
        child = child.getTreeNext();
      }
    }
    final StringBuilder name = new StringBuilder();
    for (; child != null; child = child.getTreeNext()) {
      name.append(child.getText());
    }
    // Every remaining sibling is appended, so a name spread over several nodes stays whole. trim
    // then drops any surrounding whitespace.
    return name.toString().trim();
  }

  @Override
  @NotNull
  @SuppressWarnings("unchecked")
  public List<ArgumentInfo> getArgumentInfos() {
    final T stub = getStub();
    // The stub's list is returned as the stub gives it; the tree path always builds a new list,
    // which is empty when there is no argument list.
    if (stub != null) return stub.getArgumentInfos();
    final List<ArgumentInfo> infos = new ArrayList<ArgumentInfo>();
    final RArgumentList argumentList = getArgumentList();
    final ASTNode list = argumentList != null ? argumentList.getNode() : null;
    if (list != null) {
      // Only direct children whose PSI is an argument are counted; every other child node of the
      // list is skipped.
      for (ASTNode child = list.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        final PsiElement psi = child.getPsi();
        if (psi instanceof RArgument) {
          infos.add(new ArgumentInfo(((RArgument)psi).getName(), ((RArgument)psi).getType()));
        }
      }
    }
    return infos;
  }

  /**
   * The names written after def: the object's path, if any, then the method's name.
   */
  @Override
  @NotNull
  public List<String> getFullPath() {
    final T stub = getStub();
    // The stub keeps the whole path, including the object's parts, so no tree walk is needed.
    if (stub != null) return stub.getStubName().getPath();
    final RName methodName = getMethodName();
    if (methodName != null) return RNameUtilCore.getPath(methodName);
    // The name node has no name element: the object's path, then the name proper
    final ASTNode nameNode = getNode().findChildByType(RubyElementTypes.NAME);
    // Without a name element, the path starts from the CLASS_OBJECT node under NAME. null is
    // passed to getPath when there is no object. The result is copied into a new list so that the
    // name from getName can be appended; for def self.foo that gives the path of self followed by
    // foo.
    final ASTNode object = nameNode != null ? nameNode.findChildByType(RubyElementTypes.CLASS_OBJECT) : null;
    final List<String> path = new ArrayList<String>(RNameUtilCore.getPath(object != null ? object.getPsi() : null));
    path.add(getName());
    return path;
  }

  @Override
  @NotNull
  public String getFullName() {
    // Joins the result of getFullPath, so it follows the same stub-or-tree choice as that method.
    return RNameUtilCore.getFullQualifiedNameByPath(getFullPath());
  }

  @Override
  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    return RContainerUtil.getStructureElements(this);
  }

  @Override
  public Icon getIcon(final int flags) {
    return RMethodPresentationUtil.getIcon(this, flags);
  }

  /**
   * The statements of the body, inside its body statement where the method has one.
   */
  @Override
  @Nullable
  public RCompoundStatement getCompoundStatement() {
    final RBodyStatement body = PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
    // When a body statement wraps the statements, its compound statement is returned and no direct
    // compound child is looked for.
    if (body != null) return body.getCompoundStatement();
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  /**
   * The statements of the body; none for a method without one.
   */
  @Override
  @NotNull
  public List<RPsiElement> getStatements() {
    final RCompoundStatement statements = getCompoundStatement();
    return statements != null ? statements.getStatements() : Collections.<RPsiElement>emptyList();
  }

  @Override
  @Nullable
  public RArgumentList getArgumentList() {
    return PsiTreeUtil.getChildOfType(this, RArgumentList.class);
  }

  /**
   * The arguments are shown only where the method has an argument list.
   */
  @Override
  @NotNull
  public String getPresentableName(final boolean includeDefaultArgs) {
    final RArgumentList argumentList = getArgumentList();
    if (argumentList == null) return getName();
    // For example, foo whose list renders as a, b gives foo(a, b). A method without an argument
    // list gives just foo, with no empty parentheses.
    return getName() + "(" + argumentList.getPresentableName(includeDefaultArgs) + ")";
  }

  @Override
  @NotNull
  public List<RArgument> getArguments() {
    final RArgumentList argumentList = getArgumentList();
    return argumentList != null ? argumentList.getArguments() : Collections.<RArgument>emptyList();
  }

  @Override
  public boolean isConstructor() {
    // An exact, case-sensitive match on getName, which is either the stub's base name or the
    // trimmed name from the tree.
    return INITIALIZE.equals(getName());
  }

  @Override
  @NotNull
  public List<YARDTag> getYARDTags() {
    // The comments are collected and parsed again on every call, because nothing is cached here.
    return YARDParser.parse(RubyCommentsUtil.getPsiComments(this));
  }

  /**
   * With a stub, the type kept in it; else the types of the first @return tag.
   */
  @Override
  @Nullable
  public RTypeComputable getReturnTypeNameFromComment() {
    final T stub = getStub();
    if (stub != null) return YARDParser.parseType(stub.getReturnType());
    // Only the first return tag counts. Later ones are ignored, and no return tag gives null.
    for (YARDTag tag : getYARDTags()) {
      if (tag instanceof YARDReturnTag) return ((YARDReturnTag)tag).getType();
    }
    return null;
  }

  @Override
  public boolean isDeprecated() {
    final T stub = getStub();
    // Without a stub, any tag of the deprecated type marks the method, wherever it stands among
    // the tags.
    if (stub != null) return stub.isDeprecated();
    for (YARDTag tag : getYARDTags()) {
      if (tag.getTagType() == RDocTokenTypes.DEPRECATED) return true;
    }
    return false;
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
