/*
 * Suggests rewriting a Ruby array of simple string literals as a %w or %W words literal. The
 * visitor looks at arrays of two or more elements and gives up as soon as the elements are not all
 * of one string-literal kind, an element is empty or contains a space, or an element with
 * interpolation appears in an array that is not all RDStringLiteralImpl. If it does not give up,
 * it picks a delimiter pair that no element uses and registers a problem with a fix that carries
 * that pair. The fix rebuilds the array as words-literal text and replaces the array with the
 * parsed result.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.literalarray;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringLiteralImpl;

public class RubyLiteralArrayInspection extends RubyInspection {

	@Nls
	@NotNull
	public String getDisplayName() {
		return RBundle.message("inspection.literal.array");
	}

	@Override
	@NotNull
	public String getShortName() {
		return "RubyLiteralArrayInspection";
	}

	@Override
	@NotNull
	public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
		return new RubyLiteralArrayVisitor(holder);
	}

	private static class RubyLiteralArrayVisitor extends RubyInspectionVisitor {
		public RubyLiteralArrayVisitor(final ProblemsHolder holder) {
			super(holder);
		}

		/**
		 * Returns the first delimiter pair with neither character inside any element, or null when all ten are
		 * used. Removing the same index from both lists keeps the pairs aligned. Example: elements
		 * "(" and "}" remove "()" and then "{}", leaving "||".
		 */
		@Nullable
		private static String[] findUnmatchedDelimiters(final List<RPsiElement> elements) {
			final List<String> leftList = new ArrayList<String>();
			final List<String> rightList = new ArrayList<String>();

			Collections.addAll(leftList, "(", "{", "|", "<", "_", "&", "+", "-", "*", "=");
			Collections.addAll(rightList, ")", "}", "|", ">", "_", "&", "+", "-", "*", "=");

			for (RPsiElement psiElement : elements) {
				final String s = ((RStringLiteral) psiElement).getContent();
				// Walking from the end means remove(index) only shifts entries that have already
				// been checked, so no pair is skipped.
				for (int index = leftList.size() - 1; index >= 0; index--) {
					if (s.contains(leftList.get(index)) || s.contains(rightList.get(index))) {
						leftList.remove(index);
						rightList.remove(index);
					}
				}
			}

			return !leftList.isEmpty() ? new String[]
					{
							leftList.get(0),
							rightList.get(0)
					}
					: null;
		}

		@Override
		public void visitRArray(RArray array) {
			final List<RPsiElement> elements = array.getElements();
			// Arrays with zero or one element are never reported.
			if (elements.size() <= 1) {
				return;
			}

			// The first four flags start true and are cleared by the first element that breaks
			// them. foundComment starts false and becomes true once any element carries a comment.
			boolean onlyRStringLiterals = true,
					onlyRDStringLiterals = true,
					validWord = true,
					canInterpolate = true,
					foundComment = false;

			for (Iterator<RPsiElement> iterator = elements.iterator(); iterator.hasNext(); ) {
				RPsiElement element = iterator.next();

				if (!(element instanceof RStringLiteralImpl))
					onlyRStringLiterals = false;

				if (!(element instanceof RDStringLiteralImpl))
					onlyRDStringLiterals = false;

				if (element instanceof RBaseString) {
					final String content = ((RBaseString) element).getContent();
					// Words in a words literal are separated by whitespace, so an empty string or
					// one containing a space cannot become a single word.
					if (content.isEmpty() || content.contains(" ")) {
						validWord = false;
					}

					if (((RBaseString) element).hasExpressionSubstitutions()) {
						canInterpolate = false;
					}
				}

				foundComment |= RubyCommentsUtil.getArrayElementComment(element) != null;

				// Checked after every element so the loop returns at the first element that
				// disqualifies the array. Example: in an array that mixes the two literal kinds,
				// both kind flags are cleared by the second element at the latest, and the method
				// returns.
				if (!onlyRStringLiterals && !onlyRDStringLiterals)
					return;
				else if (!validWord)
					return;
				else if (!canInterpolate && !onlyRDStringLiterals)
					return;
			}

			// contains invalid words
			if ((!onlyRStringLiterals && !onlyRDStringLiterals) || !validWord)
				return;

			// Null means each of the ten pairs has a character inside some element, so nothing is
			// registered.
			String[] delimiters = findUnmatchedDelimiters(elements);

			if (delimiters != null) {
				// If any element has a comment, the report drops to information level; otherwise
				// it is an ordinary warning.
				ProblemHighlightType problemHighlightType =
						foundComment ? ProblemHighlightType.INFORMATION : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;

				registerProblem(array, RBundle.message("inspection.literal.array"), problemHighlightType,
						new RubyLiteralArrayFix(delimiters));
			}
		}
	}

	private static class RubyLiteralArrayFix extends RubyFix {
		/**
		 * Pair chosen by the visitor: index 0 opens the words literal and index 1 closes it.
		 */
		private String[] delimiters;

		public RubyLiteralArrayFix(final String[] delimiters) {
			this.delimiters = delimiters;
		}

		@Override
		protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
			PsiElement element = descriptor.getPsiElement();

			// If the descriptor's element is null or is not an array when the fix runs, the fix
			// does nothing.
			if (element != null && element instanceof RArray) {
				final String newText = buildWordsLiteral((RArray) element);

				if (newText != null) {
					// The cast assumes the factory parses the built text into an RWords node.
					element.replace((RWords) RubyElementFactory.createElementFromText(element, newText));
				}
			}
		}

		@Nullable
		private String buildWordsLiteral(final RArray array) {
			final StringBuilder sb = new StringBuilder();
			final List<RPsiElement> elements = array.getElements();
			boolean hasInterpolation = false;

			if (delimiters == null)
				return null;


			// This first pass only chooses between %w and %W, and it stops at the first element
			// that needs %W.
			for (Iterator<RPsiElement> iterator = elements.iterator(); iterator.hasNext(); ) {
				RBaseString literal = (RBaseString) iterator.next();

				if (literal.hasExpressionSubstitutions()) {
					hasInterpolation = true;
					break;
				}

				if (literal instanceof RDStringLiteralImpl) {
					final String s = literal.getContent();
					// test for escaped characters
					if (s.contains("\\")) {
						// %W processes escapes the way double-quoted strings do, so a backslash
						// keeps its meaning only under %W.
						hasInterpolation = true;
						break;
					}
				}
			}

			final String extPercentSign = hasInterpolation ? "%W" : "%w";

			// Example: elements a and b with the pair ( and ) build "%w(a b)".
			sb.append(extPercentSign).append(delimiters[0]);

			for (Iterator<RPsiElement> iterator = elements.iterator(); iterator.hasNext(); ) {
				RStringLiteral stringLiteral = (RStringLiteral) iterator.next();

				sb.append(stringLiteral.getContent()).append(" ");
			}

			// Removes the space appended after the last word, then closes the literal.
			sb.deleteCharAt(sb.length() - 1).append(delimiters[1]);

			return sb.toString();
		}

		@NotNull
		public String getName() {
			return RBundle.message("inspection.literal.array.msg");
		}
	}
}
