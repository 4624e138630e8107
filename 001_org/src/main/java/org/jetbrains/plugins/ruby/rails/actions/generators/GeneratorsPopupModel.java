/*
 * Supplies the list data and rendering for the Rails generators popup, drawing every entry from
 * the module's GeneratorsActionGroup through the popup's data context. Both getNames and
 * getElementsByName query that group's children and pass along a boolean flag; in lookups this
 * flag is the checkbox state. Generator actions go by their generator name, the reload action by a
 * fixed bundle text, and other actions by their template text. Naming, lookup and rendering all
 * follow this same rule, so a name the list shows always maps back to its action. Matching always
 * lets the loading entry through and otherwise defers to the base matcher.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.ide.util.gotoByName.GotoActionModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.oro.text.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorsActionGroup;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.tasks.rake.actions.RakeTasksPopupModel;

public class GeneratorsPopupModel extends AbstractActionsPopupModel {

    /**
     * Key returned by getCheckBoxStateSerializationId, under which the popup's checkbox state is
     * stored.
     */
    private static final String serializationId = "RailsGeneratorsPopup.hiddenIncluded";
    /**
     * Label for the reload action, used in place of its template text by getNames,
     * getElementsByName, getElementName and the renderer, so all four agree on it.
     */
    private static final String reloadActionText = RBundle.message("rails.generators.popup.reload.action.text");

    public GeneratorsPopupModel(@NotNull Project project, @NotNull Module module, @NotNull Component component) {

        super("RAILS_GENERATORS_GROUP", project, module, component);
    }

    @Override
    public String getPromptText() {
        return RBundle.message("rails.generators.popup.promt.text");
    }

    @Override
    public String getCheckBoxName() {
        return RBundle.message("rails.generators.popup.checkbox.show.hidden");
    }

    @Override
    public char getCheckBoxMnemonic() {
        return 'h';
    }

    @Override
    public String getNotInMessage() {
        return RBundle.message("rails.generators.popup.find.not.in.documented");
    }

    @Override
    public String getNotFoundMessage() {
        return RBundle.message("rails.generators.popup.find.not.found");
    }

    @Override
    @NotNull
    protected String getCheckBoxStateSerializationId() {
        return serializationId;
    }

    @Override
    public ListCellRenderer getListCellRenderer() {
        // Each call builds a new panel instead of reusing the default label. The panel carries the
        // selection or list background, holds one label on its WEST side and has a 5-pixel right
        // inset.
        return new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.setOpaque(true);
                panel.setBorder(new EmptyBorder(0, 0, 0, 5));

                Color background = isSelected ? UIUtil.getListSelectionBackground() : UIUtil.getListBackground();
                panel.setBackground(background);

                // Generator actions are labelled with their generator name rather than their
                // presentation text, matching the names produced by getNames.
                if (value instanceof SimpleGeneratorAction) {
                    final SimpleGeneratorAction action = (SimpleGeneratorAction) value;
                    final String text = action.getGeneratorName();
                    final Icon icon = action.getTemplatePresentation().getIcon();
                    // The colour comes from the presentation after updateActionBeforeShow runs
                    // against this component's data context, so it reflects the action's current
                    // state rather than its template.
                    final Color fg = defaultActionForeground(isSelected, GotoActionModel.updateActionBeforeShow(action, createDataContextForComponent()).getPresentation());

                    panel.add(createActionLabel(action, text, fg, background, icon), BorderLayout.WEST);

                } else if (value instanceof AnAction) {
                    // A missing icon becomes an empty icon, which keeps the text lined up with
                    // rows that have icons.
                    final Icon icon = ((AnAction) value).getTemplatePresentation().getIcon() != null ?
                            ((AnAction) value).getTemplatePresentation().getIcon() :
                            IconUtil.getEmptyIcon(false);

                    final String text;
                    // The reload check must come before the template-text fallback, because
                    // ReloadGeneratorsAction is itself an AnAction and would otherwise show its
                    // template text.
                    if (value instanceof ReloadGeneratorsAction) {
                        text = reloadActionText;
                    } else {
                        text = ((AnAction) value).getTemplatePresentation().getText();
                    }

                    DataContext dataContext = createDataContextForComponent();
                    Color fg = defaultActionForeground(isSelected, GotoActionModel.updateActionBeforeShow((AnAction) value, dataContext).getPresentation());

                    JLabel mainLabel = new JLabel(text, icon, SwingConstants.LEFT);
                    mainLabel.setBackground(background);
                    mainLabel.setForeground(fg);
                    mainLabel.setFont(mainLabel.getFont().deriveFont(Font.PLAIN));
                    panel.add(mainLabel, BorderLayout.WEST);

                } else {
                    // Values that are not actions are drawn from toString with plain list colours
                    // and no action update.
                    final Icon icon = IconUtil.getEmptyIcon(false);
                    final Color foreground = isSelected ? UIUtil.getListSelectionForeground() : UIUtil.getListForeground();
                    final String text = value.toString();

                    JLabel mainLabel = new JLabel(text, icon, SwingConstants.LEFT);
                    mainLabel.setBackground(background);
                    mainLabel.setForeground(foreground);
                    mainLabel.setFont(mainLabel.getFont().deriveFont(Font.PLAIN));
                    panel.add(mainLabel, BorderLayout.WEST);
                }
                return panel;
            }
        };
    }

    @Override
    @NotNull
    public String[] getNames(boolean visibleOnly) {
        // Names follow the order of the group's children. Separators are skipped, so a group of
        // generator, separator and reload yields two names.
        final ArrayList<String> names = new ArrayList<String>();
        final DataContext dataContext = getDataContext();
        // Without a data context the result is an empty array.
        if (dataContext != null) {

            final AnAction[] actions = getOriginActionsGroup().getChildren(dataContext, visibleOnly);
            for (AnAction action : actions) {
                if (action instanceof SimpleGeneratorAction) {
                    names.add(((SimpleGeneratorAction) action).getGeneratorName());
                } else if (action instanceof ReloadGeneratorsAction) {
                    names.add(reloadActionText);
                } else if (!(action instanceof Separator)) {
                    names.add(action.getTemplatePresentation().getText());
                }
            }
        }

        return ArrayUtil.toStringArray(names);
    }

    @Override
    @NotNull
    public Object[] getElementsByName(String id, boolean checkBoxState, String pattern) {
        final DataContext dataContext = getDataContext();
        if (dataContext != null) {
            final AnAction[] actions = getOriginActionsGroup().getChildren(dataContext, checkBoxState);

            // If the group's only child is the DummyReloadingAction, it is returned for any id, so
            // that single entry is shown whatever name was asked for.
            if (actions.length == 1 && actions[0] instanceof GeneratorsActionGroup.DummyReloadingAction)
                return new AnAction[]{actions[0]};

            // The first match ends the loop, so each name resolves to at most one action. Null
            // children are skipped.
            for (AnAction action : actions) {
                if (action == null)
                    continue;
                // The requested name is turned into an action id through GeneratorsModuleCache and
                // compared with the action's own id, not with its display text.
                if (GeneratorsModuleCache.getActionId(id).equals(getActionId(action)))
                    return new AnAction[]{action};

                // The reload action is matched by its display label instead, the same text
                // getNames produced for it.
                if (action instanceof ReloadGeneratorsAction && reloadActionText.equals(id))
                    return new AnAction[]{action};
            }
        }

        // An empty array is returned when there is no data context or no child matches.
        return AnAction.EMPTY_ARRAY;
    }

    @Override
    @Nullable
    public String getFullName(Object element) {
        // Full and short names are the same here, so this also returns null for values that are
        // not AnAction instances.
        return getElementName(element);
    }

    @Override
    public String getElementName(Object element) {
        if (element instanceof SimpleGeneratorAction)
            return ((SimpleGeneratorAction) element).getGeneratorName();
        else if (element instanceof ReloadGeneratorsAction)
            return reloadActionText;
        else if (element instanceof AnAction)
            return ((AnAction) element).getTemplatePresentation().getText();
        else
            return null;
    }

    @Override
    // only to override return value.
    protected GeneratorsActionGroup getOriginActionsGroup() {
        // The cast requires the base model's group to be a GeneratorsActionGroup; any other group
        // type throws ClassCastException here.
        return (GeneratorsActionGroup) super.getOriginActionsGroup();
    }

    @Override
    public boolean matches(@NotNull String elementName, @NotNull String pattern) {
        // The loading entry matches every pattern, so it stays in the list while the user types.
        // All other names are left to the base matcher.
        if (GeneratorsActionGroup.LOADING_GENERATORS.equals(elementName))
            return true;
        if (super.matches(elementName, pattern))
            return true;
        return false;
    }

    // Uses the same pattern as the rake tasks popup.
    @Override
    @Nullable
    protected Pattern compilePattern(String pattern) {
        // The result may be null, as the annotation allows.
        return RakeTasksPopupModel.buildColumnSeparatedPattern(pattern);
    }

    @Override
    public boolean setShowAllItemsForEmptyPattern() {
        // With an empty pattern the popup lists every item instead of none.
        return true;
    }
}
