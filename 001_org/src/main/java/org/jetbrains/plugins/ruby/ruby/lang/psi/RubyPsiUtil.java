package org.jetbrains.plugins.ruby.ruby.lang.psi;

import java.util.List;
import java.util.ArrayList;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Helpers over Ruby syntax trees.
 */
public class RubyPsiUtil {
  /**
   * Put on an element that stands in for a selection cutting through the tree: the pair's first is
   * the element of the real tree the selection starts in.
   */
  @SuppressWarnings("rawtypes")
  public static final Key<Pair> SELECTION_BREAKS_AST_NODE = Key.create("RubyPsiUtil.SELECTION_BREAKS_AST_NODE");

  /**
   * Put on elements made from text by the program (not typed by the user).
   */
  public static final Key<Boolean> GENERATED = Key.create("RubyPsiUtil.GENERATED");

  private static final RubyPsiUtil INSTANCE = new RubyPsiUtil();

  private RubyPsiUtil() {
  }

  public static RubyPsiUtil getInstance() {
    return INSTANCE;
  }

  /**
   * @return the statement the element is part of (the element itself if it is one): the ancestor
   *         whose parent is a compound statement; null outside of statements
   */
  @Nullable
  public RPsiElement getStatement(@Nullable PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      final PsiElement parent = current.getParent();
      if (parent != null && parent.getNode() != null &&
          parent.getNode().getElementType() == RubyElementTypes.COMPOUND_STATEMENT) {
        return current instanceof RPsiElement ? (RPsiElement)current : null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * @return the statement of the given compound statement that holds the element (the element itself if it is
   *         one); null if the element is not inside that compound statement
   */
  @Nullable
  public RPsiElement getStatement(@NotNull RCompoundStatement compoundStatement, @Nullable PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      final PsiElement parent = current.getParent();
      if (parent == compoundStatement) {
        return current instanceof RPsiElement ? (RPsiElement)current : null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * @return the Ruby version of the element's file, the default one for other elements
   */
  @NotNull
  public LanguageLevel getLanguageLevel(@Nullable PsiElement element) {
    final LanguageLevel level = element instanceof RPsiElement ? ((RPsiElement)element).getLanguageLevel() : null;
    return level != null ? level : LanguageLevel.DEFAULT;
  }

  /**
   * @return the index-th direct child of the class, or null
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getChildByFilter(@NotNull PsiElement element, @NotNull Class<T> aClass, int index) {
    int count = 0;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child) && count++ == index) {
        return (T)child;
      }
    }
    return null;
  }

  /**
   * @return the index-th direct child whose node is of the type, or null
   */
  @Nullable
  public PsiElement getChildByFilter(@NotNull PsiElement element, @NotNull IElementType type, int index) {
    return getChildByFilter(element, TokenSet.create(type), index);
  }

  /**
   * @return the index-th direct child whose node is of one of the types, or null
   */
  @Nullable
  public PsiElement getChildByFilter(@NotNull PsiElement element, @NotNull TokenSet types, int index) {
    int count = 0;
    for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType()) && count++ == index) {
        return child.getPsi();
      }
    }
    return null;
  }

  /**
   * @return the direct children of the class, in order
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public <T> List<T> getChildrenByFilter(@NotNull PsiElement element, @NotNull Class<T> aClass) {
    final List<T> result = new ArrayList<T>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) {
        result.add((T)child);
      }
    }
    return result;
  }

  /**
   * @return the nearest sibling before the element that is of the class, or null
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getElementToLeftWithSameParent(@NotNull PsiElement element, @NotNull Class<T> aClass) {
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (aClass.isInstance(prev)) {
        return (T)prev;
      }
    }
    return null;
  }

  /**
   * @return the content of a string without substitutions, else the name the element stands for
   */
  @NotNull
  public String getElementText(@NotNull PsiElement element) {
    return RubyPsiUtilBase.getInstance().getElementText(element);
  }

  /**
   * @return the nearest sibling before the element that is neither white space nor a comment (a line
   *         end counts), or null
   */
  @Nullable
  public PsiElement getPrevSignificantSibling(@NotNull PsiElement element) {
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      final ASTNode node = prev.getNode();
      if (node == null || !INSIGNIFICANT.contains(node.getElementType())) {
        return prev;
      }
    }
    return null;
  }

  /**
   * @return the innermost expression the element is part of (the element itself if it is one), or null
   *         when no expression holds it
   */
  @Nullable
  public RExpression getCoveringExpression(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof RExpression) {
        return (RExpression)current;
      }
    }
    return null;
  }

  /**
   * @return whether the element declares what it names: it is written by an assignment (plain, multiple
   *         or operator assignment) or it is a parameter where the parameter is declared
   */
  public boolean isDeclaration(@NotNull PsiElement element) {
    if (RAssignmentExpressionNavigator.getAssignmentByLeftPart(element) != null ||
        RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null) {
      return true;
    }
    return element instanceof RIdentifier && ((RIdentifier)element).isParameterDeclaration();
  }

  /**
   * @return the nearest class or module the element is in, not counting the element itself
   */
  @Nullable
  public RContainer getContainingRClassOrModule(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
  }

  /**
   * @return the innermost Ruby element holding the element (the element itself if it is one)
   */
  @Nullable
  public RPsiElement getCoveringRPsiElement(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof RPsiElement) {
        return (RPsiElement)current;
      }
    }
    return null;
  }

  /**
   * @return the innermost call holding the element (the element itself if it is one)
   */
  @Nullable
  public RCall getCoveringRCall(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RCall.class, false);
  }

  /**
   * @return whether the element is inside a raise call
   */
  public boolean isInRaiseCall(@Nullable PsiElement element) {
    for (RCall call = getCoveringRCall(element); call != null; call = getCoveringRCall(call.getParent())) {
      if (call.getCallType() == RubyCallTypes.RAISE_CALL) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the element names are looked up from: the element itself, or for code typed in a code
   *         fragment, the Ruby element the fragment stands at; null outside of files
   */
  @Nullable
  public RPsiElement getRealContext(@NotNull RPsiElement element) {
    final PsiFile file = element.getContainingFile();
    if (file == null) {
      return null;
    }
    if (file instanceof RubyExpressionCodeFragment && file.getContext() != null) {
      return getCoveringRPsiElement(file.getContext());
    }
    return element;
  }

  /**
   * @return the Ruby file of the element, or null
   */
  @Nullable
  public RFile getRFile(@Nullable PsiElement element) {
    final PsiFile file = element != null ? element.getContainingFile() : null;
    return file instanceof RFile ? (RFile)file : null;
  }

  /**
   * @return the nearest class around the element, not counting the element itself
   */
  @Nullable
  public RClass getContainingRClass(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class);
  }

  /**
   * @return the nearest module around the element, not counting the element itself
   */
  @Nullable
  public RModule getContainingRModule(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RModule.class);
  }

  /**
   * @return the nearest method around the element, not counting the element itself
   */
  @Nullable
  public RMethod getContainingRMethod(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RMethod.class);
  }

  /**
   * @return the container the container is declared in when that is a class, else null
   */
  @Nullable
  public RClass getContainingRClassByContainer(@NotNull RContainer container) {
    final RContainer parent = getParentContainer(container);
    return parent instanceof RClass ? (RClass)parent : null;
  }

  /**
   * @return the container itself if it is a class, else the nearest class around it
   */
  @Nullable
  public RClass getContainingUpperRClass(@NotNull RContainer container) {
    return container instanceof RClass ? (RClass)container : getContainingRClass(container);
  }

  /**
   * @return the nearest container (file, class, module, method...) around the element, not counting
   *         the element itself
   */
  @Nullable
  public RContainer getParentContainer(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RContainer.class);
  }

  /**
   * @return whether the element is the name of a class, module or method definition
   */
  public boolean isClassModuleOrMethodName(@NotNull RPsiElement element) {
    final PsiElement parent = element.getParent();
    return RNameNavigator.getRName(element) != null || parent instanceof RName && parent.getParent() instanceof RMethod;
  }

  /**
   * @return whether the element is called as a method: the command of a call (foo 1, foo()) or the
   *         call of a block call (foo { })
   */
  public boolean isExplicitCall(@NotNull RPsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RCall) {
      return ((RCall)parent).getPsiCommand() == element;
    }
    return parent instanceof RBlockCall && ((RBlockCall)parent).getCall() == element;
  }

  /**
   * @return whether the element is a group written inside parentheses: ( ... )
   */
  public boolean isInParentheses(@NotNull RPsiElement element) {
    final ASTNode first = element.getNode().getFirstChildNode();
    final ASTNode last = element.getNode().getLastChildNode();
    return first != null && last != null && first != last &&
           (first.getElementType() == RubyTokenTypes.tLPAREN || first.getElementType() == RubyTokenTypes.tLPAREN_ARG ||
            first.getElementType() == RubyTokenTypes.tfLPAREN) &&
           last.getElementType() == RubyTokenTypes.tRPAREN;
  }

  /**
   * @return whether the first element starts before the second one
   */
  public boolean isBefore(@NotNull PsiElement element, @NotNull PsiElement anchor) {
    return element.getTextRange().getStartOffset() < anchor.getTextRange().getStartOffset();
  }

  /**
   * @return whether the element's node is of the type
   */
  public boolean checkElementType(@Nullable PsiElement element, @NotNull IElementType type) {
    return element != null && element.getNode() != null && element.getNode().getElementType() == type;
  }

  /**
   * @return the offset the element's text starts at (for named elements the text offset is that of
   *         the name)
   */
  public int getOriginalTextOffset(@NotNull PsiElement element) {
    return element.getTextRange().getStartOffset();
  }

  /**
   * @return the assignment that declares the element (plain or operator assignment), or null
   */
  @Nullable
  public PsiElement getDeclaration(@NotNull PsiElement element) {
    final PsiElement assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);
    return assignment != null ? assignment : RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element);
  }

  /**
   * @return the elements that are not null, in order
   */
  @NotNull
  public <T> List<T> collectNotNull(@NotNull List<T> elements) {
    final List<T> result = new ArrayList<T>();
    for (T element : elements) {
      if (element != null) {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * Renames the element: it is replaced by the element the prefix and the new name parse to.
   *
   * @return the new element
   */
  @NotNull
  public PsiElement setElementName(@NotNull RPsiElement element, @NotNull String newName, @Nullable String prefix) {
    final String text = prefix != null ? prefix + newName : newName;
    return element.replace(RubyElementFactory.createExpressionFromText(element, text));
  }

  /**
   * Replaces the element by the new one in its parent.
   *
   * @return the element now in the tree
   */
  @NotNull
  public PsiElement replaceInParent(@NotNull PsiElement element, @NotNull PsiElement newElement) {
    return element.replace(newElement);
  }

  /**
   * Adds the element after the last child of the parent.
   *
   * @return the element now in the tree
   */
  @NotNull
  public PsiElement addToEnd(@NotNull PsiElement parent, @NotNull PsiElement element) {
    return parent.add(element);
  }

  /**
   * Adds the element to the anchor's parent, right before the anchor.
   *
   * @return the element now in the tree
   */
  @NotNull
  public PsiElement addBeforeInParent(@NotNull PsiElement anchor, @NotNull PsiElement element) {
    return anchor.getParent().addBefore(element, anchor);
  }

  /**
   * Deletes the elements that are still in a tree.
   */
  public void removeElements(@NotNull PsiElement... elements) {
    for (PsiElement element : elements) {
      if (element != null && element.isValid() && element.getParent() != null) {
        element.delete();
      }
    }
  }

  /**
   * Marks the element as made by the program from text.
   */
  public void markGenerated(@NotNull PsiElement element) {
    element.putUserData(GENERATED, Boolean.TRUE);
  }

  /**
   * Computes the scope under a read action and keeps of it only the files with a Ruby part: Ruby
   * files and ERb templates (for a scope of elements, the elements in Ruby trees).
   */
  @NotNull
  public SearchScope restrictScopeToRubyFiles(@NotNull Computable<SearchScope> scopeComputable) {
    final SearchScope scope = ApplicationManager.getApplication().runReadAction(scopeComputable);
    if (scope instanceof LocalSearchScope) {
      final List<PsiElement> elements = new ArrayList<PsiElement>();
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        if (element.getContainingFile() instanceof RFile) {
          elements.add(element);
        }
      }
      return new LocalSearchScope(elements.toArray(new PsiElement[elements.size()]));
    }
    final Project project = scope instanceof GlobalSearchScope ? ((GlobalSearchScope)scope).getProject() : null;
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        final FileType type = file != null ? FileTypeManager.getInstance().getFileTypeByFile(file) : null;
        return (type == RubyFileType.RUBY || type == ERbFileType.ERB) && scope.contains(file);
      }
    };
  }

  private static final TokenSet INSIGNIFICANT =
    TokenSet.create(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.TLINE_COMMENT, RubyTokenTypes.tBLOCK_COMMENT);

  /**
   * @return whether the node's element declares what it names (see isDeclaration(PsiElement))
   */
  public boolean isDeclaration(@NotNull ASTNode node) {
    return isDeclaration(node.getPsi());
  }
}
