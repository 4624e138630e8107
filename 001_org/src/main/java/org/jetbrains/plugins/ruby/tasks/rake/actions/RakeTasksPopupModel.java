/*
 * Supplies the data and rendering for the Rake task popup: the candidate names, the lookup of a
 * chosen name, a list cell renderer and the search pattern. getNames walks the Rake action group,
 * recursing into nested groups, and collects task full commands, the fixed reload text and other
 * action texts. getElementsByName searches the same tree for one id, with undocumented tasks
 * always included. Both need the base class's data context and return an empty array without it.
 * The checkbox state decides whether getNames includes undocumented tasks.
 */
package org.jetbrains.plugins.ruby.tasks.rake.actions;

import com.intellij.ide.util.gotoByName.GotoActionModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.tasks.rake.RakeAction;
import org.jetbrains.plugins.ruby.tasks.rake.RakeActionGroup;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.ReloadRakeTasksAction;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeTasksPopupModel extends AbstractActionsPopupModel {
  private static  final String undocumentedIncludedKey = "RakeTaksPopup.undocumentedIncluded";

  private static final String reloadActionText = RBundle.message("rake.popup.reload.action.text");
  /**
   * Longer descriptions are cut to this many characters and get the ellipsis appended. A
   * 100-character description is shown as its first 80 characters plus "...", 83 in all.
   */
  private static final int maxDescriptionLength = 80;
  private static final String ellipsis = "...";

  public RakeTasksPopupModel(@NotNull final Project project, @NotNull final Module module, @NotNull final Component component) {
    // "RAKE_GROUP" is the group id handed to the base class. getOriginActionsGroup below casts the
    // group it yields to RakeActionGroup.
    super("RAKE_GROUP", project, module, component);
  }

  @Override
  public String getPromptText() {
    return RBundle.message("rake.popup.promt.text");
  }

  @Override
  public String getCheckBoxName() {
    return RBundle.message("rake.popup.checkbox.show.undocumented");
  }

  @Override
  public char getCheckBoxMnemonic() {
    return 'u';
  }

  @Override
  public String getNotInMessage() {
    return RBundle.message("rake.popup.find.not.in.documented");
  }

  @Override
  public String getNotFoundMessage() {
    return RBundle.message("rake.popup.find.not.found");
  }

  @Override
  @NotNull
  protected String getCheckBoxStateSerializationId() {
    return undocumentedIncludedKey;
  }

  @Override
  public ListCellRenderer getListCellRenderer() {
    // A fresh panel is built for each cell, with the name or label in the WEST slot and, for Rake
    // tasks with a description, the description in the EAST slot.
    return new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        final JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.setOpaque(true);
        mainPanel.setBorder(new EmptyBorder(0, 0, 0, 5));

        final Color bgColor = isSelected ? UIUtil.getListSelectionBackground() : UIUtil.getListBackground();
        mainPanel.setBackground(bgColor);

        if (value instanceof RakeAction) {

          final RakeAction action = (RakeAction)value;
          final RakeTask task = action.getTask(getDataContext());
          // The renderer needs every RakeAction in the list to resolve to a task in the current
          // data context.
          assert task != null;

          // The action's presentation is refreshed against a context for this component, so the
          // icon and foreground colour reflect the current state.
          final AnAction actionToRender =
                  GotoActionModel.updateActionBeforeShow(action, createDataContextForComponent());
          final Presentation presentation = actionToRender.getPresentation();

          final Icon icon = presentation.getIcon();
          final Color fgColor = defaultActionForeground(isSelected, presentation);

          mainPanel.add(createActionLabel(action, task.getFullCommand(), fgColor, bgColor, icon), BorderLayout.WEST);
          
          final String description = task.getDescription();
          if (description != null) {
            String descString = (description.length() > maxDescriptionLength) ?
                                description.substring(0, maxDescriptionLength) + ellipsis : description;
            final JLabel label = new JLabel(descString);
            label.setBackground(bgColor);
            label.setForeground(fgColor);
            // The 15-pixel left gap separates the description from the task command.
            label.setBorder(new EmptyBorder(0, 15, 0, 0));
            mainPanel.add(label, BorderLayout.EAST);
          }
        } else {

          // Not a rake task: some other action of the group or a plain item

          final Icon icon;
          final String text;
          final Color fgColor;

          if (value instanceof AnAction) {

            final Icon actionIcon = ((AnAction)value).getTemplatePresentation().getIcon();
            icon = actionIcon != null ? actionIcon : IconUtil.getEmptyIcon(false);
            // The reload action shows the same fixed text that getElementName and addActionNames
            // use, so the displayed text matches the name used for matching.
            text = (value instanceof ReloadRakeTasksAction) ?
                   reloadActionText : ((AnAction)value).getTemplatePresentation().getText();

            final  DataContext dataContext = createDataContextForComponent();
            final  AnAction actionToRender = GotoActionModel.updateActionBeforeShow((AnAction)value, dataContext);

            fgColor = defaultActionForeground(isSelected, actionToRender.getPresentation());
          } else {
            // For non-action values, such as plain strings, the row uses an empty icon, the list's
            // own colours and the value's toString.
            icon = IconUtil.getEmptyIcon(false);
            fgColor = isSelected ? UIUtil.getListSelectionForeground() : UIUtil.getListForeground();
            text = value.toString();
          }

          JLabel label = new JLabel(text, icon, SwingConstants.LEFT);
          label.setBackground(bgColor);
          label.setForeground(fgColor);
          label.setFont(label.getFont().deriveFont(Font.PLAIN));
          mainPanel.add(label, BorderLayout.WEST);
        }

        return mainPanel;
      }
    };
  }

  @Override
  @NotNull
  public String[] getNames(boolean checkBoxState) {
    List<String> actions = new ArrayList<String>();

    DataContext dataContext = getDataContext();
    if (dataContext != null) {
      // checkBoxState is passed on as undocumentedIncluded, so ticking the box adds undocumented
      // tasks to the names.
      addActionNames(actions, getOriginActionsGroup(), dataContext, checkBoxState);
    }

    String[] result = ArrayUtil.toStringArray(actions);
    return result;
  }

  @Override
  @NotNull
  public Object[] getElementsByName(final String id, final boolean checkBoxState, final String pattern) {
    DataContext dataContext = getDataContext();
    if (dataContext == null) return AnAction.EMPTY_ARRAY;

    final AnAction[] children = getOriginActionsGroup().getChildren(dataContext, true);

    // If the group's only child is a DummyReloadingAction, that child is returned whatever id was
    // asked for.
    if (children.length == 1 && children[0] instanceof RakeActionGroup.DummyReloadingAction) {
      return new AnAction[]{children[0]};
    }

    // Nested groups are searched with undocumented tasks included. A name therefore still resolves
    // even when it was listed with the checkbox off.
    AnAction action = findActionById(id, children, dataContext);
    if (action != null) {
      return new AnAction[]{action};
    }

    return AnAction.EMPTY_ARRAY;
  }

  @Override
  @Nullable
  public String getFullName(Object element) {
    return getElementName(element);
  }

  @Override
  public String getElementName(Object element) {
    // The specific checks come before the generic AnAction case, so tasks yield their full command
    // and the reload action its fixed text. Values that are not actions give null.
    if (element instanceof RakeAction) return ((RakeAction)element).getTaskFullCmd();
    if (element instanceof ReloadRakeTasksAction) return reloadActionText;
    if (element instanceof AnAction) return ((AnAction)element).getTemplatePresentation().getText();

    return null;
  }

  /**
   * Flattens the group tree depth-first into display names. Nested groups add their children's
   * names but not their own, and separators add nothing.
   */
  private static void addActionNames(final Collection<String> actionNames, final RakeActionGroup group, final DataContext context, final boolean undocumentedIncluded) {
    final AnAction[] actions = group.getChildren(context, undocumentedIncluded);
    for (AnAction action : actions) {
      if (action instanceof RakeActionGroup) {
        addActionNames(actionNames, ((RakeActionGroup)action), context, undocumentedIncluded);
      } else if (action instanceof RakeAction) {
        actionNames.add(((RakeAction)action).getTaskFullCmd());
      } else if (action instanceof ReloadRakeTasksAction) {
        actionNames.add(reloadActionText);
      } else if (!(action instanceof Separator)) {
        actionNames.add(action.getTemplatePresentation().getText());
      }
    }
  }

  @Nullable
  private AnAction findActionById(final String id, AnAction actions[], final DataContext context) {
    for (AnAction action : actions) {
      if (action instanceof RakeActionGroup) {
        final AnAction actionById = findActionById(id, ((RakeActionGroup)action).getChildren(context, true) , context);
        if (actionById != null) return actionById;
      } else if (RakeTaskModuleCache.getActionId(id).equals(getActionId(action))) {
        return action;
      } else if (action instanceof ReloadRakeTasksAction && reloadActionText.equals(id)) {
        return action;
      }
    }
    return null;
  }

  @Override
  protected RakeActionGroup getOriginActionsGroup() {
    // The rest of this class needs a RakeActionGroup to call getChildren with the undocumented
    // flag.
    return (RakeActionGroup)super.getOriginActionsGroup();
  }

  @Override
  @Nullable
  protected Pattern compilePattern(String pattern) {
    return buildColumnSeparatedPattern(pattern);
  }

  @Override
  public boolean setShowAllItemsForEmptyPattern() {
    // With an empty pattern, every item is listed.
    return true;
  }

  @Nullable
  public static Pattern buildColumnSeparatedPattern(String start) {
    // The optional prefix lets the typed text match either at the start of the name or right after
    // any ':' or '_'. For example, "mig" matches "db:migrate" by consuming "db:" in the prefix
    // group.
    String all = "^(.*[:_])?" + NameUtil.buildRegexp(start, 0, true, true);
    Pattern pattern = null;
    try {
      // If the expression does not compile, the exception is ignored and null is returned.
      pattern = new Perl5Compiler().compile(all);
    }
    catch (MalformedPatternException e) {
    }

    return pattern;
  }
}
