package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Picks, among the "New" actions of a node, the action of any of the named Rails generators
 * ("controller", "rspec_controller"...): the action shown under the generator's name.
 */
public class PreselectGeneratorCondition implements Condition<AnAction> {
  private final List<String> myGeneratorNames;

  public PreselectGeneratorCondition(@NonNls @NotNull final String... generatorNames) {
    myGeneratorNames = Arrays.asList(generatorNames);
  }

  public boolean value(final AnAction action) {
    return myGeneratorNames.contains(action.getTemplatePresentation().getText());
  }
}
