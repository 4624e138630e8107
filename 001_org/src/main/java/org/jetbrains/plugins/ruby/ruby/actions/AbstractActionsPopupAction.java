package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * An action that lets the user pick one of the actions of a group by typing part of its name, and
 * runs it in the module the action was invoked in. The last typed text is kept under
 * getSearchMaskProperty.
 */
public abstract class AbstractActionsPopupAction extends AnAction {
  protected AbstractActionsPopupAction(@Nullable final Icon icon) {
    super(null, null, icon);
  }

  /**
   * @return the name the last typed text is kept under, or null to keep none
   */
  @Nullable
  protected abstract String getSearchMaskProperty();

  /**
   * @return true if the action can run in the context; otherwise the user has been told why not
   */
  protected abstract boolean checkBeforePerform(@NotNull DataContext dataContext);

  protected abstract String getFeatureId();

  /**
   * Tells the user why the group offers nothing to choose.
   */
  protected abstract void warnIfActionCannotBePerformed(@NotNull DataContext dataContext);

  protected abstract AbstractActionsPopupModel createModel(@NotNull Project project, @NotNull Module module,
                                                           @NotNull Component alignComponent);

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    e.getPresentation().setEnabled(CommonDataKeys.PROJECT.getData(dataContext) != null
                                   && RModuleUtil.getInstance().getModule(dataContext) != null);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (project == null || module == null || !checkBeforePerform(dataContext)) return;
    FeatureUsageTracker.getInstance().triggerFeatureUsed(getFeatureId());

    final Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    final AbstractActionsPopupModel model = createModel(project, module, component);
    if (model.getNames(true).length == 0) {
      warnIfActionCannotBePerformed(dataContext);
      return;
    }
    if (GraphicsEnvironment.isHeadless()) return;

    final String property = getSearchMaskProperty();
    final JTextField patternField = new JTextField(property != null ? PropertiesComponent.getInstance().getValue(property) : "", 30);
    final JCheckBox checkBox = new JCheckBox(model.getCheckBoxName(), model.loadInitialCheckBoxState());
    checkBox.setMnemonic(model.getCheckBoxMnemonic());
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(model.getPromptText()), BorderLayout.NORTH);
    panel.add(patternField, BorderLayout.CENTER);
    panel.add(checkBox, BorderLayout.SOUTH);
    if (JOptionPane.showConfirmDialog(component, panel, getTemplatePresentation().getText(), JOptionPane.OK_CANCEL_OPTION)
        != JOptionPane.OK_OPTION) {
      return;
    }
    final String pattern = patternField.getText().trim();
    if (property != null) PropertiesComponent.getInstance().setValue(property, pattern);
    model.saveInitialCheckBoxState(checkBox.isSelected());

    final List<String> names = getMatchingNames(model, pattern, checkBox.isSelected());
    if (names.isEmpty()) {
      // Without the checkbox, say so when the wider list would have had a match.
      final boolean elsewhere = !checkBox.isSelected() && !getMatchingNames(model, pattern, true).isEmpty();
      JOptionPane.showMessageDialog(component, elsewhere ? model.getNotInMessage() : model.getNotFoundMessage());
      return;
    }
    final String name = names.size() == 1 ? names.get(0)
                        : (String)JOptionPane.showInputDialog(component, model.getPromptText(), getTemplatePresentation().getText(),
                                                              JOptionPane.PLAIN_MESSAGE, null, names.toArray(), names.get(0));
    if (name == null) return;
    for (Object element : model.getElementsByName(name, checkBox.isSelected(), pattern)) {
      if (element instanceof AnAction) {
        final AnAction action = (AnAction)element;
        action.actionPerformed(new AnActionEvent(model.createDataContextForComponent(),
                                                 action.getTemplatePresentation().copy(), "ActionsPopup"));
        return;
      }
    }
  }

  /**
   * The names the typed text matches; all names for an empty text if the model shows all then.
   */
  @NotNull
  protected static List<String> getMatchingNames(@NotNull final AbstractActionsPopupModel model, @NotNull final String pattern,
                                                  final boolean checkBoxState) {
    final List<String> result = new ArrayList<String>();
    for (String name : model.getNames(checkBoxState)) {
      if (pattern.isEmpty() ? model.setShowAllItemsForEmptyPattern() : model.matches(name, pattern)) {
        result.add(name);
      }
    }
    return result;
  }

  /**
   * @return the Ruby SDK of the module the action was invoked in
   */
  @Nullable
  protected static Sdk getSdk(@NotNull final DataContext dataContext) {
    return RModuleUtil.getInstance().findRubySdkForModule(RModuleUtil.getInstance().getModule(dataContext));
  }
}
