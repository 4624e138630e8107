/*
 * Collects the Ruby line comments that precede a declaration and turns them into documentation
 * text. getPsiHelp tries three sources in turn: help stored in an RHelpStub, then a YARD param or
 * type tag matched by identifier name, then the raw comment text joined by joinComments.
 * getPsiComments first picks an anchor. For constants and globals this is their declaration, and
 * for identifiers it is the enclosing assignment or the leaf before a block's variables. It then
 * lifts the anchor out of compound and body statements and walks backwards over whitespace,
 * gathering line comments. Two independent helpers find a comment trailing an array element and
 * compute a text range covering an element plus line comments on directly adjacent lines.
 */
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypeTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Utility class for ruby comments related operations
 */
public class RubyCommentsUtil {

  // whitespace holding a single line break, optionally surrounded by spaces
  private static final Pattern BLANK_LINE_PATTERN = Pattern.compile(" *\\n *");

  private RubyCommentsUtil() {
  }

  /**
   * Searches for leading comments for module/class definition or method declarations
   * @param element leaf element in tree
   * @return list of comments that declared prior given psi element.
   */
  @NotNull
  public static List<PsiComment> getPsiComments(@NotNull PsiElement element) {
    PsiElement anchor = element;

    // A constant or global at its declaration site takes the whole declaration as anchor, because
    // its comments sit above that declaration and not above the name; the assertion expects the
    // declaration to exist.
    if (RubyPsiUtil.getInstance().isDeclaration(element) &&
            (element instanceof RConstant || element instanceof RGlobalVariable)){
      anchor = RubyPsiUtil.getInstance().getDeclaration(element);
      assert anchor != null;
    } else if (element instanceof RIdentifier) {
      // Method parameters and identifiers that are neither block locals nor declarations get null
      // here, so the identifier itself stays the anchor.
      anchor = ObjectUtils.chooseNotNull(getIdentifierAnchor((RIdentifier) element), anchor);
    }

    List<PsiComment> psiComments = getPsiCommentsByAnchor(anchor);
    if (!psiComments.isEmpty()) {
      return psiComments;
    }

    // Fallback when nothing was found: if the preceding RPsiElement sibling is an identifier whose
    // text VisibilityUtil maps to a visibility, comments above that identifier are searched
    // instead.
    @SuppressWarnings("ConstantConditions")
    final RPsiElement prevSibling = PsiTreeUtil.getPrevSiblingOfType(anchor, RPsiElement.class);
    if (prevSibling instanceof RIdentifier && VisibilityUtil.getVisibility(prevSibling.getText()) != null) {
      anchor = prevSibling;
    }

    return getPsiCommentsByAnchor(anchor);
  }

  @Nullable
  private static PsiElement getIdentifierAnchor(RIdentifier identifier) {
    final boolean methodParameter = UsageAnalyzer.isMethodParameter(identifier);
    final boolean blockLocal = UsageAnalyzer.isBlockParameter(identifier) ||
            UsageAnalyzer.isBlockCallLocalDeclaration(identifier);
    final boolean declaration = UsageAnalyzer.isDeclaration(identifier);

    // Unlike getIdentifierDocumentation, a method parameter gets no anchor here, so getPsiComments
    // keeps the parameter itself; its @param text is reached only through
    // getIdentifierDocumentation.
    if (methodParameter) {
      return null;
    }
    if (blockLocal || declaration) {
      return findAnchorElement(identifier, methodParameter, blockLocal, declaration);
    }
    return null;
  }

  /**
   * Returns concatenated documentation {@link String} for resolved psi's comments
   * if any
   *
   * @param element leaf element in tree
   * @return documentation for element declaration or null
   */
  @Nullable
  public static String getPsiHelp(@NotNull PsiElement element) {
    // Invalid elements return null before any stub or tree access.
    if (!element.isValid()) {
      return null;
    }
    // Help already stored in the stub is returned without reading comments from the tree.
    if (element instanceof StubBasedPsiElementBase) {
      final StubElement stub = ((StubBasedPsiElementBase) element).getStub();
      if (stub instanceof RHelpStub) {
        return ((RHelpStub) stub).getHelp();
      }
    }

    // For an identifier, a matching YARD tag description takes priority; when none matches, the
    // raw comments of the identifier are joined instead.
    if (element instanceof RIdentifier) {
      final String documentation = getIdentifierDocumentation((RIdentifier) element);
      if (documentation != null) {
        return documentation;
      }
    }
    return joinComments(getPsiComments(element));
  }

  @Nullable
  public static String joinComments(@NotNull List<PsiComment> list) {
    // Joins the raw text of each comment in list order with a newline between them, so "# a" and
    // "# b" become "# a\n# b"; an empty list, or comments whose text is all empty, give null
    // rather than an empty string.
    StringBuilder documentationStringBuilder = new StringBuilder();
    for (PsiComment comment : list) {
      if (documentationStringBuilder.length() > 0) {
        documentationStringBuilder.append("\n");
      }
      documentationStringBuilder.append(comment.getText());
    }

    return documentationStringBuilder.length() > 0 ? documentationStringBuilder.toString() : null;
  }

  /**
   * @return method parameter, block parameter or declaration documentation
   */
  @Nullable
  private static String getIdentifierDocumentation(RIdentifier identifier) {
    final boolean methodParameter = UsageAnalyzer.isMethodParameter(identifier);
    final boolean blockLocal = UsageAnalyzer.isBlockParameter(identifier) ||
            UsageAnalyzer.isBlockCallLocalDeclaration(identifier);
    final boolean declaration = UsageAnalyzer.isDeclaration(identifier);

    // Identifiers of any other kind have no tag-based documentation.
    if (!methodParameter && !blockLocal && !declaration) {
      return null;
    }

    final PsiElement anchor = findAnchorElement(identifier, methodParameter, blockLocal, declaration);
    if (anchor == null) {
      return null;
    }

    // The anchor is the enclosing method, the enclosing assignment, or the visible leaf just
    // before the block's variable list, so the YARD tags come from the comments above that
    // construct.
    final List<PsiComment> psiComments = getPsiComments(anchor);
    final String name = identifier.getName();
    if (name == null) {
      return null;
    }

    // The first matching tag wins. Method parameters match only @param-style tags by name, and
    // block locals and declarations match only type tags by name; no match gives null.
    for (YARDTag tag : YARDParser.parse(psiComments)) {
      if (methodParameter && tag instanceof YARDParamTag &&
              name.equals(((YARDParamTag) tag).getName())) {
        return ((YARDParamTag) tag).getDescription();
      } else if ((blockLocal || declaration) && tag instanceof YARDTypeTag &&
              name.equals(((YARDTypeTag) tag).getName())) {
        return ((YARDTypeTag) tag).getDescription();
      }
    }
    return null;
  }

  @Nullable
  private static PsiElement findAnchorElement(RIdentifier identifier,
                                              boolean methodParameter,
                                              boolean blockLocal,
                                              boolean declaration) {
    // Flags are checked in priority order: method parameter, then block local, then declaration.
    if (methodParameter) {
      return PsiTreeUtil.getParentOfType(identifier, RMethod.class);
    }

    if (blockLocal) {
      final RBlockVariables parentOfType = PsiTreeUtil.getParentOfType(identifier, RBlockVariables.class);
      return parentOfType == null ? null : PsiTreeUtil.prevVisibleLeaf(parentOfType);
    }

    if (declaration) {
      return PsiTreeUtil.getParentOfType(identifier, RAssignmentExpression.class);
    }

    // Both callers return early when all three flags are false, so this is reached only on a
    // caller breaking that rule.
    throw new IllegalArgumentException("one of the three bools must be true!");
  }

  @NotNull
  private static PsiElement prepareAnchor(@NotNull PsiElement anchor) {
    // While the anchor is the first child of a compound or body statement, climb to that parent.
    // Comments written above the first statement of a body can then be found as siblings of the
    // enclosing statement. The climb stops at a node that has a previous sibling, or whose parent
    // is of another type.
    while (null == anchor.getPrevSibling()) {
      PsiElement parent = anchor.getParent();
      if (!(parent instanceof RCompoundStatement) && !(parent instanceof RBodyStatement)) {
        break;
      }
      anchor = parent;
    }
    return anchor;
  }

  /**
   * Searches for leading comments for give anchor item
   * @param anchor leaf element in tree
   * @return list of line comments directly preceding the anchor
   */
  @NotNull
  private static List<PsiComment> getPsiCommentsByAnchor(@NotNull PsiElement anchor) {
    // Comments are found from nearest to farthest and inserted at the front, so the list ends up
    // in source order.
    List<PsiComment> psiComments = new LinkedList<PsiComment>();
    PsiElement anchorElement = prepareAnchor(anchor);

    PsiComment prevComment;
    // Each found comment becomes the new anchor, so a run of comments separated only by
    // whitespace, blank lines included, is gathered; any other element ends the run.
    while ((prevComment = getPrevComment(anchorElement)) != null) {
      psiComments.add(0, prevComment);
      anchorElement = prevComment;
    }

    return psiComments;
  }

  /**
   * for example
   *    a = [1, # comments for 1
   *        2, # comments for 2
   *        3
   *        ]
   */
  @Nullable
  public static PsiComment getArrayElementComment(@NotNull PsiElement arrayElement) {
    // Looks forward from the element, skipping whitespace and commas, and returns the first line
    // comment. Any other element, or the end of the siblings, gives null.
    PsiElement nextSibling = arrayElement.getNextSibling();

    while (true) {
      if (isLineCommentElement(nextSibling)) {
        return (PsiComment) nextSibling;
      }

      // The null check comes after the comment check because isLineCommentElement already returns
      // false for null.
      if (nextSibling == null) return null;

      ASTNode next = nextSibling.getNode();
      if (next == null) return null;

      if (nextSibling instanceof PsiWhiteSpace ||
          RubyTokenTypes.tCOMMA == next.getElementType()) {
        nextSibling = nextSibling.getNextSibling();
      } else return null;
    }
  }

  /**
   * gets previous comment for given anchor element
   */
  @Nullable
  public static PsiComment getPrevComment(@NotNull PsiElement anchorElement) {
    // Any amount of whitespace, including several empty lines, may separate the anchor from the
    // comment; any other sibling, or none, gives null.
    PsiElement prevSibling = anchorElement.getPrevSibling();
    while (true) {
      if (isLineCommentElement(prevSibling)) {
        return (PsiComment) prevSibling;
      }
      if (prevSibling instanceof PsiWhiteSpace) {
        prevSibling = prevSibling.getPrevSibling();
      } else {
        return null;
      }
    }
  }

  private static boolean isLineCommentElement(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    final ASTNode node = element.getNode();
    if (node == null) {
      return false;
    }
    return node.getElementType() == RubyTokenTypes.TLINE_COMMENT;
  }

  public static TextRange getLineCommentsRange(PsiElement element) {
    // Starts from the element's text offset and length, then widens to comment lines directly
    // above and below.
    int start = element.getTextOffset();
    int end = start + element.getTextLength();

    PsiElement citizen = element;
    while (true) {
      citizen = citizen.getPrevSibling();
      // Only whitespace holding exactly one line break counts, so an empty line between a comment
      // and the element stops the backward extension.
      if (isBlankWhitespace(citizen)) {
        citizen = citizen.getPrevSibling();
        if (RubyPsiUtil.getInstance().checkElementType(citizen, RubyTokenTypes.TLINE_COMMENT)) {
          start = citizen.getTextOffset();
          continue;
        }
      }
      break;
    }

    citizen = element;
    while (true) {
      PsiElement nextSibling = citizen.getNextSibling();
      if (nextSibling != null) {
        // One character is added whenever any sibling follows. For example, with an element at
        // 10..15 followed by "\n" and "# note", end goes 15 → 16, then to the comment's end 22,
        // and to 23 if another single-break whitespace follows it. If the next sibling is not
        // single-break whitespace, end stays one past the element.
        end++;
      }
      if (isBlankWhitespace(nextSibling)) {
        end = nextSibling.getTextRange().getEndOffset();
        nextSibling = nextSibling.getNextSibling();
        citizen = nextSibling;
        if (RubyPsiUtil.getInstance().checkElementType(nextSibling, RubyTokenTypes.TLINE_COMMENT)) {
          end = citizen.getTextRange().getEndOffset();
          continue;
        }
      }
      break;
    }

    return new TextRange(start, end);
  }

  private static boolean isBlankWhitespace(PsiElement citizen) {
    // A null or non-whitespace element is never blank, and whitespace with no line break or with
    // two line breaks does not match the pattern.
    return citizen instanceof PsiWhiteSpace && BLANK_LINE_PATTERN.matcher(citizen.getText()).matches();
  }
}
