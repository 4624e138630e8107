/*
 * Adds the test target (folder, script, file mask, target type) and the preload server to the Ruby
 * run settings, with its own store and load. Reading lets the base read first, which also expands
 * $PROJECT_DIR$, then reads the target options, the subclass's options through readTestsOptions,
 * the type and the server. Writing puts the target options first, then the subclass's, the type,
 * the server and the base options, and finally collapses project paths across everything written.
 * The type and the server are stored by constant name, and a missing or unknown name falls back to
 * the setters' defaults.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;

/**
 * Base of the tests run configurations: what they run (the scripts of a folder matching a mask, or one script),
 * the preload server they run under, and how these are stored. Subclasses add and store their own options
 * between the target and its type.
 */
public abstract class AbstractRubyTestsRunConfiguration<T extends AbstractRubyTestsRunConfiguration> extends AbstractRubyRunConfiguration<T>
  implements AbstractRubyTestsRunConfigurationParams {
  @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
  @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
  @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
  @NonNls private static final String TEST_TEST_TYPE = "TEST_TEST_TYPE";
  @NonNls private static final String PRELOAD_SERVER = "PRELOAD_SERVER";

  /**
   * Defaults; the setters keep every field non-null.
   */
  private String myTestsFolderPath = "";
  private String myTestScriptPath = "";
  private String myTestFileMask = "";
  private TestType myTestType = TestType.TEST_SCRIPT;
  private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;

  protected AbstractRubyTestsRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  @NotNull
  public TestType getTestType() {
    return myTestType;
  }

  public void setTestType(@Nullable final TestType testType) {
    // null, which is also what an unreadable stored type gives, falls back to a single script.
    myTestType = testType != null ? testType : TestType.TEST_SCRIPT;
  }

  @NotNull
  public String getTestsFolderPath() {
    return myTestsFolderPath;
  }

  public void setTestsFolderPath(@Nullable final String path) {
    myTestsFolderPath = asSysIndependentPath(path);
  }

  @NotNull
  public String getTestScriptPath() {
    return myTestScriptPath;
  }

  public void setTestScriptPath(@Nullable final String path) {
    myTestScriptPath = asSysIndependentPath(path);
  }

  @NotNull
  public String getTestFileMask() {
    return myTestFileMask;
  }

  public void setTestFileMask(@Nullable final String mask) {
    myTestFileMask = StringUtil.notNullize(mask);
  }

  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return myPreloadServer;
  }

  public void setPreloadServer(@Nullable final PreLoadUtil.PreLoadServer server) {
    // null, including an unknown stored name, falls back to no preload server.
    myPreloadServer = server != null ? server : PreLoadUtil.PreLoadServer.None;
  }

  /**
   * Reads the options of the kind of configuration; called after the target's paths and mask are read.
   */
  protected abstract void readTestsOptions(@NotNull Element element);

  /**
   * Writes the options of the kind of configuration; called after the target's paths and mask are written.
   */
  protected abstract void writeTestsOptions(@NotNull Element element);

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // Must come first: the base expands $PROJECT_DIR$ in the element, so the target paths read
    // below are absolute.
    super.readExternal(element);
    setTestsFolderPath(readOption(element, TESTS_FOLDER_PATH));
    setTestScriptPath(readOption(element, TEST_SCRIPT_PATH));
    setTestFileMask(readOption(element, TEST_FILE_MASK));
    readTestsOptions(element);
    // The type is read after the subclass's options, so while readTestsOptions runs getTestType
    // still gives the earlier value.
    setTestType(readEnum(TestType.class, readOption(element, TEST_TEST_TYPE)));
    setPreloadServer(readEnum(PreLoadUtil.PreLoadServer.class, readOption(element, PRELOAD_SERVER)));
  }

  @Nullable
  private static <E extends Enum<E>> E readEnum(@NotNull final Class<E> enumClass, @Nullable final String name) {
    for (E value : enumClass.getEnumConstants()) {
      // An exact, case-sensitive match on the constant name; a null name matches nothing and gives
      // null.
      if (value.name().equals(name)) return value;
    }
    return null;
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    writeOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    writeOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    writeOption(element, TEST_FILE_MASK, myTestFileMask);
    writeTestsOptions(element);
    writeOption(element, TEST_TEST_TYPE, myTestType.name());
    writeOption(element, PRELOAD_SERVER, myPreloadServer.name());
    super.writeExternal(element);
    // Runs last so every path under the project base, in these options and in the base ones such
    // as the working directory, is stored as $PROJECT_DIR$/....
    collapsePathsRecursively(element);
  }
}
