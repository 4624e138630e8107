package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Picks, among the "New" actions of a node, the one that creates a file from the named template
 * ("Erb File"): the action shown under the template's name.
 */
public class PreselectTemplateCondition implements Condition<AnAction> {
  private final String myTemplateName;

  public PreselectTemplateCondition(@NonNls @NotNull final String templateName) {
    myTemplateName = templateName;
  }

  public boolean value(final AnAction action) {
    return myTemplateName.equals(action.getTemplatePresentation().getText());
  }
}
