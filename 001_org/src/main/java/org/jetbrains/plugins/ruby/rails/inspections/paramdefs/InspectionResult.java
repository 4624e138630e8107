/*
 * Immutable value objects that describe the outcome of checking a PSI element: a result kind, an
 * optional description and highlight type, and quick fixes. Static factories pick the kind. Plain
 * outcomes carry no text. Warning factories use LIKE_UNKNOWN_SYMBOL highlighting. Not-applicable
 * results build an "a, b or c expected" message from expectation strings, and aggregated results
 * merge several results into one problem on the first result's element. Both subclasses share
 * joinAlternatives to deduplicate and join strings.
 */
package org.jetbrains.plugins.ruby.rails.inspections.paramdefs;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class InspectionResult {
  /**
   * Kind of outcome; among the factories here, only warning, not-applicable and aggregated results
   * get a highlight type, while OK, PROBABLY_OK, IGNORED and empty results get null.
   */
  public static enum Type {
    OK,
    PROBABLY_OK,
    PROBLEM,
    NOT_APPLICABLE,
    IGNORED,
  }
  
  /**
   * When a factory passes no fixes, the varargs parameter yields an empty array rather than null,
   * which the NotNull contract of getQuickFixes depends on.
   */
  private final LocalQuickFix[] quickFixes;
  private final String description;
  private final ProblemHighlightType highlightType;
  private final PsiElement affectedPsiElement;
  private final Type type;

  private InspectionResult(@NotNull final PsiElement element,
                           @Nullable final ProblemHighlightType highlightType,
                           @NotNull Type type,
                           @Nullable final String description,
                           @NotNull final LocalQuickFix... quickFixes) {
    this.quickFixes = quickFixes;
    this.description = description;
    this.highlightType = highlightType;
    affectedPsiElement = element;
    this.type = type;
  }

  /**
   * Although typed PROBLEM, this result has neither a description nor a highlight type, unlike the
   * warning factories.
   */
  public static InspectionResult createEmptyResult(@NotNull final PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.PROBLEM, null);
  }

  public static InspectionResult createOkResult(@NotNull final PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.OK, null);
  }

  public static InspectionResult createIgnoredResult(@NotNull final PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.IGNORED, null);
  }

  public static InspectionResult createProbablyAcceptibleResult(@NotNull final PsiElement affectedElement) {
    return new InspectionResult(affectedElement, null, Type.PROBABLY_OK, null);
  }

  public static InspectionResult createWarningResult(@NotNull final PsiElement affectedElement,
                                                     @NotNull final String description) {
    // creates a warning without any quick fix
    return createWarningResultWithFixes(affectedElement, description);
  }

  public static InspectionResult createUnboundResult(@NotNull final PsiElement unboundValue) {
    return createWarningResult(unboundValue, RBundle.message("inspection.paramdef.unbound.paramdef.warning"));
  }

  /**
   * The expectations become the description through joinAlternatives, so for example ("Symbol",
   * "String") gives "Symbol or String expected" in set order.
   */
  public static InspectionResult createNotApplicableResult(@NotNull final PsiElement affectedElement,
                                                            @NotNull final String... expectations) {
    return new NotApplicableInspectionResult(affectedElement, expectations);
  }

  /**
   * Expectation lists are concatenated in argument order with duplicates kept; only the message
   * deduplicates them. The element comes from results[0], so at least one result is required, or
   * an ArrayIndexOutOfBoundsException is thrown.
   */
  public static InspectionResult createResultByNotApplicables(@NotNull NotApplicableInspectionResult... results) {
    List<String> list = new ArrayList<String>();
    for(NotApplicableInspectionResult result: results) {
      list.addAll(result.getExpectations());
    }
    return new NotApplicableInspectionResult(results[0].getAffectedPsiElement(),
                                             ArrayUtil.toStringArray(list));
  }

  public static InspectionResult createDefaultWarningResult(@NotNull final PsiElement affectedElement) {
    return createWarningResultWithFixes(
            affectedElement,
            RBundle.message("inspection.paramdef.unexpected.param.value", RubyPsiUtil.getInstance().getElementText(affectedElement))
    );
  }

  /**
   * Creates warning with given fix. If fix is null then the warning has no quick fixes.
   * @param affectedElement element to highlight
   * @param description warning text
   * @param fix quick fix for the problem, may be null
   * @return result with given parameters
   */
  public static InspectionResult createWarningResultWithFix(@NotNull final PsiElement affectedElement,
                                                            @NotNull final String description,
                                                            @Nullable final LocalQuickFix fix) {
    // A null fix selects the constructor call without fixes, so the result holds an empty array
    // instead of an array containing null.
    return fix == null ? 
      new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description) :
      new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description, fix);
  }


  public static InspectionResult createWarningResultWithFixes(@NotNull final PsiElement affectedElement,
                                                            @NotNull final String description,
                                                            @NotNull final LocalQuickFix... quickFixes) {
    return new InspectionResult(affectedElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.PROBLEM, description, quickFixes);
  }

  /**
   * Unlike the other createWarningResult overload, this merges existing results; it needs at least
   * one result because the aggregate takes results[0]'s element.
   */
  public static InspectionResult createWarningResult(@NotNull InspectionResult... results) {
    return new AggregatedInsResult(Type.PROBLEM, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, results);
  }

  @NotNull
  public LocalQuickFix[] getQuickFixes() {
    return quickFixes;
  }

  @Nullable
  public String getProblemDescription() {
    return description;
  }

  @Nullable
  public ProblemHighlightType getHighlightingType() {
    return highlightType;
  }

  @NotNull
  public PsiElement getAffectedPsiElement() {
    return affectedPsiElement;
  }

  @NotNull
  public Type getType() {
    return type;
  }

  public String toString() {
    return "InspectionResult[type=" + type + ", description=" + description +"]";
  }

  /**
   * Duplicates are dropped through a HashSet, so the output order follows the set, not the input.
   * For example, ("a", "b", "a", "c") leaves three unique strings joined as "x, y or z"; two give
   * "x or y", one gives just itself, and none gives an empty string.
   */
  private static String joinAlternatives(String... alternatives) {
    final Set<String> alternativesSet = new HashSet<String>();
    ContainerUtil.addAll(alternativesSet, alternatives);
    final String[] uniqueAlternatives = ArrayUtil.toStringArray(alternativesSet);
    final StringBuffer message = new StringBuffer();
    for (int i = 0; i < uniqueAlternatives.length; i++) {
      // Only a non-first last item gets " or "; every other non-first item gets ", ". With three
      // items, i=1 appends ", " and i=2 appends " or ".
      if (i > 0 && i == uniqueAlternatives.length - 1) {
        message.append(" or ");
      } else if (i != 0) {
        message.append(", ");
      }
      message.append(uniqueAlternatives[i]);
    }
    return message.toString();
  }

  public static class NotApplicableInspectionResult extends InspectionResult {
    private final List<String> expectations;

    private NotApplicableInspectionResult(@NotNull PsiElement affectedPsiElement, @Nullable String... expectations) {
      super(affectedPsiElement, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, Type.NOT_APPLICABLE, joinAlternatives(expectations) + " expected");
      // The description is built from the raw array before it is wrapped. Arrays.asList gives a
      // fixed-size list view that createResultByNotApplicables later reads.
      this.expectations = Arrays.asList(expectations);
    }

    public List<String> getExpectations() {
      return expectations;
    }
  }

  private static class AggregatedInsResult extends InspectionResult {
    private AggregatedInsResult(@NotNull Type type,
                                ProblemHighlightType highlightType,
                                InspectionResult... results) {
      // The merged result highlights the first result's element, joins all descriptions as
      // alternatives and carries every fix from every input.
      super(results[0].getAffectedPsiElement(), highlightType, type, collectDescriptions(results), collectQuickFixes(results));
    }

    /**
     * Each input's description is collected and then passed through joinAlternatives, so identical
     * messages appear once in the combined text.
     */
    private static String collectDescriptions(InspectionResult... results) {
      List<String> descriptions = new ArrayList<String>();
      for(InspectionResult result: results){
        descriptions.add(result.getProblemDescription());
      }
      return joinAlternatives(ArrayUtil.toStringArray(descriptions));
    }

    /**
     * Fixes are appended in argument order with duplicates kept, unlike descriptions, which are
     * deduplicated.
     */
    private static LocalQuickFix[] collectQuickFixes(InspectionResult... results) {
      List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
      for(InspectionResult result: results){
        ContainerUtil.addAll(fixes, result.getQuickFixes());
      }
      return fixes.toArray(new LocalQuickFix[fixes.size()]);
    }
  }
}
