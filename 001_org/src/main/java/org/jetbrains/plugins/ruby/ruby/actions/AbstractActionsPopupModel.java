package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.ide.DataManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a popup of the actions of one registered group shows for a module: the names to choose
 * from, the actions behind them and how they are drawn. A checkbox of the popup widens the list;
 * its state is kept under getCheckBoxStateSerializationId.
 */
public abstract class AbstractActionsPopupModel {
  private final String myActionGroupId;
  private final Project myProject;
  private final Module myModule;
  private final Component myComponent;

  protected AbstractActionsPopupModel(@NotNull final String actionGroupId, @NotNull final Project project,
                                      @NotNull final Module module, @Nullable final Component component) {
    myActionGroupId = actionGroupId;
    myProject = project;
    myModule = module;
    myComponent = component;
  }

  public abstract String getPromptText();

  public abstract String getCheckBoxName();

  public abstract char getCheckBoxMnemonic();

  /**
   * @return the message when nothing matches among the items shown without the checkbox
   */
  public abstract String getNotInMessage();

  public abstract String getNotFoundMessage();

  public abstract ListCellRenderer getListCellRenderer();

  /**
   * @param checkBoxState whether the checkbox is on
   * @return the names of the items the popup lists
   */
  @NotNull
  public abstract String[] getNames(boolean checkBoxState);

  /**
   * @return the actions listed under the name
   */
  @NotNull
  public abstract Object[] getElementsByName(String name, boolean checkBoxState, String pattern);

  @Nullable
  public abstract String getFullName(Object element);

  public abstract String getElementName(Object element);

  @NotNull
  protected abstract String getCheckBoxStateSerializationId();

  /**
   * @return the pattern the typed text stands for, or null if it stands for none
   */
  @Nullable
  protected Pattern compilePattern(final String pattern) {
    try {
      return new Perl5Compiler().compile(pattern);
    }
    catch (MalformedPatternException e) {
      return null;
    }
  }

  /**
   * A name matches when the pattern of the typed text matches it from its start.
   */
  public boolean matches(@NotNull final String elementName, @NotNull final String pattern) {
    final Pattern compiled = compilePattern(pattern);
    return compiled != null && new Perl5Matcher().matchesPrefix(elementName, compiled);
  }

  /**
   * @return true if every item is listed while nothing is typed
   */
  public boolean setShowAllItemsForEmptyPattern() {
    return false;
  }

  public boolean loadInitialCheckBoxState() {
    return Boolean.parseBoolean(PropertiesComponent.getInstance().getValue(getCheckBoxStateSerializationId()));
  }

  public void saveInitialCheckBoxState(final boolean state) {
    PropertiesComponent.getInstance().setValue(getCheckBoxStateSerializationId(), Boolean.toString(state));
  }

  /**
   * @return the group registered under the id this model was made with
   */
  protected ActionGroup getOriginActionsGroup() {
    return (ActionGroup)ActionManager.getInstance().getAction(myActionGroupId);
  }

  @Nullable
  protected String getActionId(@NotNull final AnAction action) {
    return ActionManager.getInstance().getId(action);
  }

  /**
   * @return the context the group's actions are listed and run in: this model's project and
   * module
   */
  @Nullable
  protected DataContext getDataContext() {
    return createDataContextForComponent();
  }

  @NotNull
  protected DataContext createDataContextForComponent() {
    final DataContext componentContext = DataManager.getInstance().getDataContext(myComponent);
    return new DataContext() {
      @Override
      public Object getData(final String dataId) {
        if (CommonDataKeys.PROJECT.getName().equals(dataId)) return myProject;
        if (LangDataKeys.MODULE.getName().equals(dataId)) return myModule;
        if (PlatformDataKeys.CONTEXT_COMPONENT.getName().equals(dataId)) return myComponent;
        return componentContext.getData(dataId);
      }
    };
  }

  /**
   * Disabled actions are drawn grey unless selected.
   */
  @NotNull
  protected static Color defaultActionForeground(final boolean isSelected, @NotNull final Presentation presentation) {
    if (isSelected) return UIUtil.getListSelectionForeground();
    return presentation.isEnabled() && presentation.isVisible() ? UIUtil.getListForeground() : Color.GRAY;
  }

  @NotNull
  protected static JLabel createActionLabel(@NotNull final AnAction action, final String text, final Color fg, final Color bg,
                                            @Nullable final Icon icon) {
    final JLabel label = new JLabel(text, icon, SwingConstants.LEFT);
    label.setOpaque(true);
    label.setForeground(fg);
    label.setBackground(bg);
    final String description = action.getTemplatePresentation().getDescription();
    if (description != null) label.setToolTipText(description);
    return label;
  }
}
