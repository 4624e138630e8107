/*
 * Builds the HTML gutter tooltip shared by the Ruby marker kinds. It consists of a subclass
 * message, the word "in", then location strings that subclasses derive for the container around
 * the hovered element. The stored element collection is for subclasses to use; the layout of the
 * locations is decided entirely in fun.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class RubyToolTipProvider implements Function<PsiElement, String>
{
  @NonNls private static final String LINE_BREAK = "<br>&nbsp;&nbsp;";
  @NonNls private static final String COMMA_SEPARATOR = ",&nbsp;";

  protected final Collection<? extends PsiElement> myElements;

  protected RubyToolTipProvider(@NotNull final Collection<? extends PsiElement> elements)
  {
    myElements = elements;
  }

  public String fun(PsiElement element)
  {
    // Subclasses receive the nearest enclosing RContainer, which is null when the element has
    // none.
    RContainer container = PsiTreeUtil.getParentOfType(element, RContainer.class);

    StringBuilder builder = new StringBuilder();
    builder.append(getMessageString(container));
    builder.append("&nbsp;").append(RBundle.message("in"));

    LinkedHashSet<String> locationStrings = getPresentableLocations(container);

    final int size = locationStrings.size();
    // Up to 10 locations each go on their own indented line; more are joined with commas to keep
    // the tooltip compact.
    String separator = size <= 10 ? LINE_BREAK : COMMA_SEPARATOR;
    boolean first = true;

    int len = 0;
    for (String locationString : locationStrings)
    {
      // Null locations are skipped without clearing the first-entry flag.
      if (locationString == null)
        continue;

      // In comma mode, len sums the lengths of entries appended after a separator, and once it
      // exceeds 50 the next entry starts a new line and the count resets. With 20-character
      // entries, len reaches 20, 40 and then 60, so the fifth entry breaks.
      if (!first)
      {
        // Add separators
        if (len > 50)
        {
          builder.append(LINE_BREAK);
          len = 0;
        }
        else
        {
          builder.append(separator);
          // Reference comparison works because separator is always one of the two constants. In
          // line-break mode len stays 0, so the break branch is never taken.
          if (separator != LINE_BREAK)
          {
            len += locationString.length();
          }
        }
      }
      else
      {
        // A single location stays on the message line; several start on a new indented line.
        builder.append(size == 1 ? "&nbsp;" : LINE_BREAK);
        first = false;
      }
      builder.append(locationString);
    }

    return builder.toString();
  }

  protected abstract LinkedHashSet<String> getPresentableLocations(RContainer container);

  protected abstract String getMessageString(RContainer container);
}
