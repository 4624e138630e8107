package org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.Rails3DeprecatedVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Calls and constants of Rails 2 that Rails 3 deprecates, with the version that drops them: the
 * Prototype remote helpers and the error message helpers (gone from Rails 3.0 into plug-ins),
 * filter_parameter_logging (config.filter_parameters), RAILS_ROOT, RAILS_ENV and
 * RAILS_DEFAULT_LOGGER (Rails.root, Rails.env, Rails.logger).
 */
public class GeneralDeprecations {
  @NonNls private static final Map<String, String> CALLS = new HashMap<String, String>();
  @NonNls private static final Map<String, String> CONSTANTS = new HashMap<String, String>();

  static {
    for (String name : new String[]{"link_to_remote", "button_to_remote", "submit_to_remote", "form_remote_tag", "form_remote_for",
      "remote_form_for", "remote_function", "observe_field", "observe_form", "periodically_call_remote", "error_messages_for",
      "error_message_on"}) {
      CALLS.put(name, "3.0");
    }
    CALLS.put("filter_parameter_logging", "3.1");
    CONSTANTS.put("RAILS_ROOT", "3.2");
    CONSTANTS.put("RAILS_ENV", "3.2");
    CONSTANTS.put("RAILS_DEFAULT_LOGGER", "3.2");
  }

  private GeneralDeprecations() {
  }

  /**
   * Reports the name of a call (or of a method referred to without arguments) that Rails 3 drops.
   */
  public static void checkGeneralCall(final Rails3DeprecatedVisitor visitor, @Nullable final RPsiElement command) {
    final String name = command != null ? command.getText() : null;
    final String version = name != null ? CALLS.get(name) : null;
    if (version != null) {
      visitor.registerProblem(command, Rails3DeprecatedVisitor.buildDeprecationMessage(name, version));
    }
  }

  public static void checkRAILSConstants(final Rails3DeprecatedVisitor visitor, final RConstant constant) {
    final String name = constant.getText();
    final String version = CONSTANTS.get(name);
    if (version != null && !constant.isDeclaration()) {
      visitor.registerProblem(constant, Rails3DeprecatedVisitor.buildDeprecationMessage(name, version));
    }
  }
}
