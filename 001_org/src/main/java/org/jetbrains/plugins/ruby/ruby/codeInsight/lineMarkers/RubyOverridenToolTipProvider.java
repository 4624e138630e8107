package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Tooltip of the gutter mark of a method that overrides others, listing the methods it overrides: "Overrides method in" and where they are.
 */
public class RubyOverridenToolTipProvider extends RubyToolTipProvider
{
  public RubyOverridenToolTipProvider(@NotNull final Collection<? extends PsiElement> elements)
  {
    super(elements);
  }

  /**
   * The class or module of each element, with its file.
   */
  @Override
  protected LinkedHashSet<String> getPresentableLocations(final RContainer container)
  {
    final LinkedHashSet<String> locations = new LinkedHashSet<String>();
    for (PsiElement element : myElements)
    {
      final RContainer location = PsiTreeUtil.getParentOfType(element, RContainer.class);
      if (location != null)
        locations.add(RContainerPresentationUtil.getContainerNameWithLocation(location, true));
    }
    return locations;
  }

  @Override
  protected String getMessageString(final RContainer container)
  {
    return RBundle.message("line.marker.overrides.method");
  }
}
