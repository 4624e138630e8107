/*
 * Produces editor gutter markers for Ruby code in two passes. The fast pass, getLineMarkerInfo,
 * only yields method separators, and only while the IDE setting for them is on. It places a
 * separator above a method, class or module that has an earlier separator-eligible sibling in the
 * same parent. The slow pass, collectSlowLineMarkers, looks only at the name nodes of methods,
 * classes and modules and can add three kinds of marker: overriding elements, partial declarations
 * (classes and modules only) and super methods (methods only). Each marker pairs a tooltip
 * provider with a RubyElementsNavigator over the same collection, so hovering lists the elements
 * and clicking jumps to them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubySuperMethodInfoProvider;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider
{


  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element)
  {
    // Non-Ruby PSI never gets a marker from this provider.
    if (!(element instanceof RPsiElement))
      return null;

    final DaemonCodeAnalyzerSettings settings = DaemonCodeAnalyzerSettings.getInstance();
    // Separators are the only fast marker; override, partial and super-method markers come from
    // the slow pass.
    if (settings.SHOW_METHOD_SEPARATORS)
      return getLineSeparator(this, element);

    return null;
  }

  /**
   * True only when the element is the name node of its parent method, class or module.
   * collectSlowLineMarkers relies on this before casting the parent to RContainer.
   */
  public static boolean isNameElement(PsiElement element)
  {
    PsiElement parent = element.getParent();

    // Analyze methods names
    if (parent instanceof RMethod && element == ((RMethod)parent).getMethodName())
      return true;

    // Analyze class names
    if (parent instanceof RClass && element == ((RClass)parent).getClassName())
      return true;

    // Analyze module names
    if (parent instanceof RModule && element == ((RModule)parent).getModuleName())
      return true;

    return false;
  }

  /**
   * Decides eligibility both for the element that would get a separator and for the earlier
   * siblings scanned in getLineSeparator.
   */
  public boolean isSeparatorAllowed(PsiElement element)
  {
    if (element instanceof RMethod || element instanceof RClass || element instanceof RModule)
      return true;
    return false;
  }

  // Analyze super methods
  private static void collectSuperMethodMarkers(PsiElement element,
                                                RMethod method,
                                                Collection<LineMarkerInfo> result)
  {
    // An empty result means the method overrides nothing and gets no marker.
    final Collection<? extends PsiElement> superMethods = RubySuperMethodsSearch.search(method).findAll();

    if (!superMethods.isEmpty())
    {
      Icon overridingMethodIcon = null;
      // Only the first super method reaches the providers: once the icon is set on that pass, the
      // null check skips the work for every later element.
      for (PsiElement qualifiedElement : superMethods)
      {
        // Prepare icon:
        if (overridingMethodIcon == null)
        {
          final RubySuperMethodInfoProvider[] providers = Extensions.getExtensions(RubySuperMethodInfoProvider.EP_NAME);

          // The first registered provider that returns a non-null icon wins.
          for (RubySuperMethodInfoProvider provider : providers)
          {
            overridingMethodIcon = provider.getSuperMethodIcon(method, qualifiedElement);
            if (overridingMethodIcon != null)
              break;
          }

          // When no provider supplies an icon, the platform's default overriding icon is used.
          if (overridingMethodIcon == null)
            overridingMethodIcon = AllIcons.Gutter.OverridingMethod;
        }
      }

      // Add marker for super methods icon.
      final LineMarkerInfo lineMarkerInfo =
          new LineMarkerInfo<PsiElement>(element,
                                         element.getTextRange(),
                                         overridingMethodIcon,
                                         6,
                                         new RubyOverridenToolTipProvider(superMethods),
                                         new RubyElementsNavigator<PsiElement>(RBundle.message(
                                             "line.marker.select.overriden.variant"),
                                                                               superMethods),
                                         GutterIconRenderer.Alignment.RIGHT);

      result.add(lineMarkerInfo);
    }
  }

  public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result)
  {
    for (PsiElement element : elements)
    {
      if (isNameElement(element))
      {
        // isNameElement guarantees the parent is a method, class or module. All three kinds are
        // checked for overriding elements before the kind-specific checks below.
        RContainer parent = (RContainer)element.getParent();

        // Analyze method overriding
        collectOverridingMarkers(element, parent, result);

        // Analyze partial declarations
        if (parent instanceof RClass || parent instanceof RModule)
        {
          collectPartialMarkers(element, parent, result);
        }
        // Analyze super methods
        if (parent instanceof RMethod)
        {
          collectSuperMethodMarkers(element, (RMethod)parent, result);
        }
      }
    }
  }

  private static void collectOverridingMarkers(PsiElement element,
                                               RContainer container,
                                               Collection<LineMarkerInfo> result)
  {
    // Analyze method overriding
    final Collection<PsiElement> elements = RubyOverrideImplementUtil.getOverridingElements(container);
    // The marker is added only when something actually overrides this container; otherwise the
    // result collection is left unchanged.
    if (!elements.isEmpty())
    {
      result.add(new LineMarkerInfo<PsiElement>(element,
                                                element.getTextRange(),
                                                AllIcons.Gutter.OverridenMethod,
                                                6,
                                                new RubyOverridingToolTipProvider(elements),
                                                new RubyElementsNavigator<PsiElement>(
                                                    RBundle.message("line.marker.select.overriding.variant"),
                                                    elements),
                                                GutterIconRenderer.Alignment.RIGHT));
    }
  }

  private static void collectPartialMarkers(PsiElement element,
                                            RContainer container,
                                            Collection<LineMarkerInfo> result)
  {
    // Partial declarations are looked up by the container's fully qualified name. No marker is
    // added when there are none.
    final Collection<PsiElement> partials = RubyFQNUtil.getFQNBasedPartialDeclarations(container, false, container);

    if (!partials.isEmpty())
    {
      result.add(new LineMarkerInfo<PsiElement>(element,
                                                element.getTextRange(),
                                                RubyIcons.Ruby.Partial, 6,
                                                new RubyPartialToolTipProvider(partials),
                                                new RubyElementsNavigator<PsiElement>(
                                                    RBundle.message("line.marker.select.overriden.partial.variant"),
                                                    partials),
                                                GutterIconRenderer.Alignment.RIGHT));
    }
  }

  @Nullable
  public static LineMarkerInfo getLineSeparator(final RubyLineSeparatorProvider provider, final PsiElement element)
  {
    // The anonymous Runnable cannot assign a local variable, so the Ref carries the marker out of
    // the read action. It stays null when any check rejects the element.
    final Ref<LineMarkerInfo> ref = new Ref<LineMarkerInfo>(null);

    // Parent, children and text offsets are read from the PSI, so the checks run under a read
    // action.
    ApplicationManager.getApplication().runReadAction(new Runnable()
    {
      public void run()
      {
        if (!provider.isSeparatorAllowed(element))
          return;

        final PsiElement parent = element.getParent();
        if (parent == null)
          return;

        boolean separatorAllowed = false;

        // Siblings are scanned in order only up to the element itself. For a parent whose children
        // are class A then method b, A finds no earlier eligible sibling and gets no separator,
        // while b gets one. The first definition in a parent never has a line above it.
        for (PsiElement otherElement : parent.getChildren())
        {
          if (otherElement == element)
            break;
          
          // Non-Ruby children such as whitespace are skipped and never make a separator allowed.
          if (otherElement instanceof RPsiElement)
          {
            if (provider.isSeparatorAllowed(otherElement))
            {
              separatorAllowed = true;
              break;
            }
          }
        }

        if (!separatorAllowed)
          return;
        
        ref.set(createSeparatorInfo(element));
      }
    });

    return ref.get();
  }

  private static LineMarkerInfo<PsiElement> createSeparatorInfo(PsiElement element)
  {
    // Create marker
    final List<PsiComment> comments = RubyCommentsUtil.getPsiComments(element);

    final int offset;
    // When the element has preceding comments, the separator is anchored at the first comment, so
    // the comments stay below the line together with their definition.
    if (comments.isEmpty())
      offset = element.getTextOffset();
    else
      offset = comments.get(0).getTextOffset();

    // The marker has no icon, tooltip or navigation handler; it exists only to draw the separator.
    final LineMarkerInfo info = new LineMarkerInfo<PsiElement>(element, offset, null, 4, null, null);

    // Set default separator options.
    final Color separatorColor = EditorColorsManager.getInstance().getGlobalScheme().getColor(CodeInsightColors.METHOD_SEPARATORS_COLOR);
    info.separatorColor = separatorColor;
    // TOP draws the line above the line containing the anchor offset.
    info.separatorPlacement = SeparatorPlacement.TOP;
    return info;
  }
}
