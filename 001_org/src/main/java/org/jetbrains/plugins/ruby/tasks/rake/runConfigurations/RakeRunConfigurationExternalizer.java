/*
 * Maps a Rake run configuration to and from string options kept in an XML element, each under a
 * fixed key. writeExternal stores the task name, the task arguments, the serialized test-framework
 * list and three boolean flags. readExternal rebuilds them from the map that buildOptionsByElement
 * returns. One shared instance comes from getInstance, and getID gives the base class its settings
 * identifier.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfigurationExternalizer extends SettingsExternalizer {
  private static final RakeRunConfigurationExternalizer INSTANCE = new RakeRunConfigurationExternalizer();

  // Keys
  // NB!!!
  // !! Don't change ID and keys values, otherwise it breaks deserialization from old xml files !!
  // NB!!!
  @NonNls private static final String SETTINGS_ID = "RAKE_RUN_CONFIG_SETTINGS_ID";
  @NonNls private static final String TASK_NAME_KEY = "RAKE_TASK_NAME";
  @NonNls private static final String TASK_ARGS_KEY = "RAKE_TASK_ARGS";
  @NonNls private static final String ATTACHED_TEST_FRAMEWORKS_KEY = "RAKE_TASK_ATTACHED_TEST_FRAMEWORKS";
  /**
   * Only read, never written: when an element stores this flag as true, readExternal adds
   * Test::Unit to the attached frameworks.
   */
  @Deprecated @NonNls private static final String SHOULD_ATTACH_TEST_RUNNER_UI_KEY = "RAKE_TASK_SHOULD_ATTACH_TEST_RUNNER_UI";
  @NonNls private static final String OPTION_TRACE_KEY = "RAKE_TASK_OPTION_TRACE";
  @NonNls private static final String OPTION_DRYRUN_KEY = "RAKE_TASK_OPTION_DRYRUN";
  @NonNls private static final String OPTION_PREREQS_KEY = "RAKE_TASK_OPTION_PREREQS";

  public static RakeRunConfigurationExternalizer getInstance() {
    return INSTANCE;
  }

  public void writeExternal(final RakeRunConfiguration o, final Element element) {
    writeOption(TASK_NAME_KEY, o.getTaskName(), element);
    writeOption(TASK_ARGS_KEY, o.getTaskArgs(), element);
    // The framework list is stored in its serialized form, turned into text with String.valueOf.
    writeOption(ATTACHED_TEST_FRAMEWORKS_KEY, String.valueOf(SupportedTestFramework.serialize(o.getAttachedTestFrameworks())), element);
    writeOption(OPTION_TRACE_KEY, String.valueOf(o.isOptionTraceEnabled()), element);
    writeOption(OPTION_DRYRUN_KEY, String.valueOf(o.isOptionDryrunEnabled()), element);
    writeOption(OPTION_PREREQS_KEY, String.valueOf(o.isOptionPrereqsEnabled()), element);
  }

  public void readExternal(final RakeRunConfiguration o, final Element element) {
    // A key absent from the element maps to null, so the setters below can receive null.
    final Map<String, String> settings = buildOptionsByElement(element);

    o.setTaskName(settings.get(TASK_NAME_KEY));
    o.setTaskArgs(settings.get(TASK_ARGS_KEY));
    // Boolean.valueOf gives true only for "true" in any case, so a missing or malformed option
    // reads as disabled.
    o.setOptionTrace(Boolean.valueOf(settings.get(OPTION_TRACE_KEY)));
    o.setOptionDryrun(Boolean.valueOf(settings.get(OPTION_DRYRUN_KEY)));
    o.setOptionPrereqs(Boolean.valueOf(settings.get(OPTION_PREREQS_KEY)));

    final List<SupportedTestFramework> attachedFrameworks = new ArrayList<SupportedTestFramework>();
    final String s = settings.get(ATTACHED_TEST_FRAMEWORKS_KEY);
    // With no framework key the list stays empty; deserialization is skipped.
    if (s != null) attachedFrameworks.addAll(SupportedTestFramework.deserialize(s));

    // The deprecated flag means Test::Unit has to be attached
    if (Boolean.valueOf(settings.get(SHOULD_ATTACH_TEST_RUNNER_UI_KEY)) && !attachedFrameworks.contains(SupportedTestFramework.TEST_UNIT)) {
      // The contains check keeps Test::Unit from appearing twice, e.g. when the serialized list
      // already holds TEST_UNIT and the old flag is also true.
      attachedFrameworks.add(SupportedTestFramework.TEST_UNIT);
    }
    o.setAttachedTestFrameworks(attachedFrameworks);
  }

  /**
   * Identifies these settings to the SettingsExternalizer base.
   */
  @Override
  @NotNull
  public String getID() {
    return SETTINGS_ID;
  }
}
