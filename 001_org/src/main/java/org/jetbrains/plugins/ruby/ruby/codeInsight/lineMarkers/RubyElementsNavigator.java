/*
 * Handles a gutter icon click by sending the user to one of a fixed set of PSI elements captured
 * when the handler was built. The constructor filters and stores the targets, navigate hands them
 * to openTargets, and openTargets does nothing for an empty list, jumps straight to a single
 * target, and otherwise shows a movable chooser popup at the click point whose callback navigates
 * to every selected entry.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public class RubyElementsNavigator<T extends PsiElement> implements GutterIconNavigationHandler<T>
{
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyElementsNavigator");

  private final String title;
  private final List<Navigatable> targets;

  /**
   * Elements that are already invalid are dropped. Each kept element is cast to Navigatable, so an
   * element that is not one fails here with a ClassCastException.
   */
  public RubyElementsNavigator(String title, Collection<? extends PsiElement> elements)
  {
    this.title = title;
    targets = new ArrayList<Navigatable>();

    for (PsiElement element : elements)
    {
      if (element.isValid())
        targets.add((Navigatable)element);
    }
  }

  public void navigate(MouseEvent e, T psiElement)
  {
    // The clicked element is ignored; the targets are the ones fixed at construction.
    openTargets(e, title, new DefaultPsiElementCellRenderer(), targets);
  }

  public static void openTargets(@NotNull MouseEvent e,
                                 @NotNull String title,
                                 @NotNull ListCellRenderer listRenderer,
                                 @NotNull List<Navigatable> targets)
  {
    if (targets.isEmpty())
      return;

    // With a single target there is nothing to choose, so navigation happens at once and the
    // editor takes focus.
    if (targets.size() == 1)
    {
      targets.get(0).navigate(true);
      return;
    }

    // Prepare popup item
    final JList list = new JBList(targets);
    list.setCellRenderer(listRenderer);

    new PopupChooserBuilder(list).
        setTitle(title).
        setMovable(true).
        setItemChoosenCallback(new Runnable()
        {
          public void run()
          {
            int[] indices = list.getSelectedIndices();
            // Guards the callback against running with no selected entry.
            if (indices == null || indices.length == 0)
              return;
            for (Object element : list.getSelectedValues())
            {
              final PsiElement psiElement = (PsiElement)element;
              // Targets were valid when gathered, but the PSI may have changed while the popup was
              // open; the logger's assertion reports that case before navigating.
              LOG.assertTrue(psiElement.isValid());
              ((Navigatable)psiElement).navigate(true);
            }
          }
        }).
        createPopup().show(new RelativePoint(e));
  }

}
