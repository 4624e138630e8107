/*
 * Keeps a Ruby run's settings in fields and stores them as option elements under the
 * configuration's element. Both checkConfiguration and getState go through the subclass's
 * validateConfiguration, each turning its exceptions into the kind its caller expects. getState
 * asks for the command line state only after that check passes. The module is kept by name and
 * looked up lazily in getModule, so a configuration read before its module exists can still find
 * it later. readExternal turns $PROJECT_DIR$ back into the project path in every attribute before
 * reading anything, while this class's writeExternal never collapses paths itself.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import com.intellij.util.PathMappingSettings;
import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Base of the Ruby run configurations: the module, the interpreter (the module's Ruby SDK or another one
 * chosen for this configuration), interpreter arguments, working directory and environment, and how they
 * are stored. Subclasses add what they run, their editor, their checks and their command line state.
 */
public abstract class AbstractRubyRunConfiguration<T extends AbstractRubyRunConfiguration> extends ModuleBasedConfiguration
  implements AbstractRubyRunConfigurationParams {
  /**
   * Each option is stored as an option element with name and value attributes, and these keys are
   * its stored names; changing one keeps existing stored configurations from reading that option.
   */
  @NonNls private static final String OPTION = "option";
  @NonNls private static final String NAME = "name";
  @NonNls private static final String VALUE = "value";
  @NonNls private static final String RUBY_ARGS = "RUBY_ARGS";
  @NonNls private static final String WORK_DIR = "WORK DIR";
  @NonNls private static final String SHOULD_USE_SDK = "SHOULD_USE_SDK";
  @NonNls private static final String ALTERN_SDK_NAME = "ALTERN_SDK_NAME";
  @NonNls private static final String PASS_PARENT_ENVS = "myPassParentEnvs";
  @NonNls private static final String MODULE = "module";
  @NonNls private static final String ENVS = "envs";
  @NonNls private static final String ENV = "env";
  @NonNls private static final String PROJECT_DIR_MACRO = "$PROJECT_DIR$";
  @NonNls private static final String SCRATCHES_FOLDER = "scratches";

  /**
   * The setters turn null into "", so these strings are never null.
   */
  private String myRubyArgs = "";
  private String myWorkingDirectory = "";
  /**
   * Insertion order is kept, so variables are written, and read back, in the order they were
   * added.
   */
  private Map<String, String> myEnvs = new LinkedHashMap<String, String>();
  /**
   * Defaults to true, and readExternal keeps it true when the option is missing.
   */
  private boolean myPassParentEnvs = true;
  /**
   * A cache of the module found for myModuleName; the name is what gets stored.
   */
  private Module myModule;
  private String myModuleName;
  /**
   * Only while this is set does getSdk use myAlternativeSdk; the SDK stays remembered when it is
   * switched off.
   */
  private boolean myShouldUseAlternativeSdk;
  private Sdk myAlternativeSdk;
  /**
   * Where the project's folders are on the machine of a remote interpreter; empty for a local one.
   */
  private PathMappingSettings myMappingSettings = new PathMappingSettings();

  /**
   * Starts with an empty name and a module holder for the project.
   */
  protected AbstractRubyRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super("", new RunConfigurationModule(project), factory);
  }

  protected abstract SettingsEditor<T> createConfigurationEditor();

  /**
   * The id under which the kind of configuration writes its own settings (its externalizer's); none by default.
   */
  @Nullable
  protected String getSerializationId() {
    return null;
  }

  /**
   * Throws, through RunConfigurationUtil.throwExecutionOrRuntimeException, the first problem that keeps the
   * configuration from running.
   */
  protected abstract void validateConfiguration(boolean isExecution) throws Exception;

  protected abstract RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException;

  /**
   * The configuration's own editor with those of the run configuration extensions.
   */
  @Override
  @SuppressWarnings("unchecked")
  public SettingsEditor<T> getConfigurationEditor() {
    final SettingsEditorGroup<T> group = new SettingsEditorGroup<T>();
    group.addEditor(RBundle.message("run.configuration.editor.configuration.title"), createConfigurationEditor());
    // The unchecked cast assumes T is the concrete class of this configuration.
    RubyRunConfigurationExtensionsManager.getInstance().appendEditors((T)this, group);
    return group;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    try {
      // false tells the check it is not a launch; configuration errors pass through unchanged.
      validateConfiguration(false);
    }
    catch (RuntimeConfigurationException e) {
      throw e;
    }
    catch (Exception e) {
      // Any other exception becomes a configuration error carrying only its message.
      throw new RuntimeConfigurationError(e.getMessage());
    }
  }

  @Override
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
    try {
      // Same check as checkConfiguration but for a launch; any non-execution exception, a
      // configuration error included, is wrapped with its message and cause.
      validateConfiguration(true);
    }
    catch (ExecutionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    return createCommandLineState(env);
  }

  /**
   * The interpreter to run: the SDK chosen for this configuration when that is switched on, else the Ruby
   * SDK of the module.
   */
  @Nullable
  public Sdk getSdk() {
    if (myShouldUseAlternativeSdk) {
      // Returned even when null: once the flag is on, the module's SDK is not consulted.
      return myAlternativeSdk;
    }
    return RModuleUtil.getInstance().findRubySdkForModule(getModule());
  }

  @Nullable
  public Module getModule() {
    // Looked up only while nothing is cached and a name is known; a failed lookup leaves null and
    // is retried on the next call.
    if (myModule == null && myModuleName != null) {
      myModule = ModuleManager.getInstance(getProject()).findModuleByName(myModuleName);
    }
    return myModule;
  }

  /**
   * The module holder follows the configuration's module.
   */
  @Override
  public RunConfigurationModule getConfigurationModule() {
    final RunConfigurationModule configurationModule = super.getConfigurationModule();
    // Set on every call, null included, so the holder never lags behind setModule or readExternal.
    configurationModule.setModule(getModule());
    return configurationModule;
  }

  public void setModule(@Nullable final Module module) {
    myModule = module;
    // Name and module change together so writeExternal stores the name of the module just set.
    myModuleName = module != null ? module.getName() : null;
  }

  @NotNull
  public String getRubyArgs() {
    return myRubyArgs;
  }

  public void setRubyArgs(@Nullable final String rubyArgs) {
    myRubyArgs = StringUtil.notNullize(rubyArgs);
  }

  @NotNull
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(@Nullable final String workingDirectory) {
    myWorkingDirectory = asSysIndependentPath(workingDirectory);
  }

  /**
   * The variables set for the run; the map itself, so callers may change it.
   */
  @NotNull
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public void setEnvs(@NotNull final Map<String, String> envs) {
    // Copied, so later changes to the caller's map do not reach this configuration.
    myEnvs = new LinkedHashMap<String, String>(envs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(final boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public boolean shouldUseAlternativeSdk() {
    return myShouldUseAlternativeSdk;
  }

  public void setShouldUseAlternativeSdk(final boolean shouldUseAlternativeSdk) {
    myShouldUseAlternativeSdk = shouldUseAlternativeSdk;
  }

  @Nullable
  public Sdk getAlternativeSdk() {
    return myAlternativeSdk;
  }

  public void setAlternativeSdk(@Nullable final Sdk sdk) {
    myAlternativeSdk = sdk;
  }

  /**
   * Whether the configuration runs a scratch file: its working directory is the IDE's scratches folder or
   * lies under it.
   */
  public static boolean isScratchRunConfiguration(@NotNull final AbstractRubyRunConfiguration configuration) {
    final String workingDirectory = configuration.getWorkingDirectory();
    if (StringUtil.isEmptyOrSpaces(workingDirectory)) return false;
    // Built with '/' to match the working directory, which setWorkingDirectory already stored with
    // '/'.
    final String scratches = FileUtil.toSystemIndependentName(PathManager.getConfigPath()) + "/" + SCRATCHES_FOLDER;
    // With scratches at /cfg/scratches, /cfg/scratches and /cfg/scratches/a match but
    // /cfg/scratchesOld does not, because the prefix test includes the slash.
    return workingDirectory.equals(scratches) || workingDirectory.startsWith(scratches + "/");
  }

  /**
   * The path with '/' separators; null gives "".
   */
  @NotNull
  protected static String asSysIndependentPath(@Nullable final String path) {
    return path == null ? "" : FileUtil.toSystemIndependentName(path);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Expands the element in place before any option is read, so the paths read below are
    // absolute.
    expandPathsRecursively(element);
    setRubyArgs(readOption(element, RUBY_ARGS));
    setWorkingDirectory(readOption(element, WORK_DIR));
    // A missing option parses as false.
    myShouldUseAlternativeSdk = Boolean.parseBoolean(readOption(element, SHOULD_USE_SDK));
    final String sdkName = readOption(element, ALTERN_SDK_NAME);
    // The SDK is found by name in the global table; an unknown name gives null, and writeOption's
    // "" for no SDK also gives null.
    myAlternativeSdk = StringUtil.isEmpty(sdkName) ? null : ProjectJdkTable.getInstance().findJdk(sdkName);
    final String passParentEnvs = readOption(element, PASS_PARENT_ENVS);
    // A missing option counts as true, so configurations stored without it still pass the parent
    // environment.
    myPassParentEnvs = passParentEnvs == null || Boolean.parseBoolean(passParentEnvs);
    final Element moduleElement = element.getChild(MODULE);
    // Cleared so getModule resolves the newly read name rather than keeping the old module.
    myModule = null;
    myModuleName = moduleElement != null ? moduleElement.getAttributeValue(NAME) : null;
    // Cleared first so a second read does not merge with earlier variables; a repeated name keeps
    // its last value.
    myEnvs.clear();
    final Element envs = element.getChild(ENVS);
    if (envs != null) {
      for (Object env : envs.getChildren(ENV)) {
        myEnvs.put(((Element)env).getAttributeValue(NAME), ((Element)env).getAttributeValue(VALUE));
      }
    }
    myMappingSettings = PathMappingSettings.readExternal(element);
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeOption(element, RUBY_ARGS, myRubyArgs);
    writeOption(element, WORK_DIR, myWorkingDirectory);
    writeOption(element, SHOULD_USE_SDK, String.valueOf(myShouldUseAlternativeSdk));
    // No SDK is stored as "", which readExternal reads back as none.
    writeOption(element, ALTERN_SDK_NAME, myAlternativeSdk != null ? myAlternativeSdk.getName() : "");
    writeOption(element, PASS_PARENT_ENVS, String.valueOf(myPassParentEnvs));
    // No module element is written when no name is known, and readExternal then reads the name as
    // null.
    if (myModuleName != null) {
      element.addContent(new Element(MODULE).setAttribute(NAME, myModuleName));
    }
    // The envs element is written even when there are no variables.
    final Element envs = new Element(ENVS);
    for (Map.Entry<String, String> entry : myEnvs.entrySet()) {
      envs.addContent(new Element(ENV).setAttribute(NAME, entry.getKey()).setAttribute(VALUE, entry.getValue()));
    }
    element.addContent(envs);
    PathMappingSettings.writeExternal(element, myMappingSettings);
  }

  @NotNull
  public PathMappingSettings getMappingSettings() {
    return myMappingSettings;
  }

  @Nullable
  public static String readOption(@NotNull final Element element, @NotNull final String name) {
    // The first option with the name wins; a missing option, or one without a value attribute,
    // gives null.
    for (Object child : element.getChildren(OPTION)) {
      if (name.equals(((Element)child).getAttributeValue(NAME))) {
        return ((Element)child).getAttributeValue(VALUE);
      }
    }
    return null;
  }

  public static void writeOption(@NotNull final Element element, @NotNull final String name, @Nullable final String value) {
    // null is written as "", so it reads back as "" rather than null.
    element.addContent(new Element(OPTION).setAttribute(NAME, name).setAttribute(VALUE, StringUtil.notNullize(value)));
  }

  /**
   * Writes paths under the project folder as $PROJECT_DIR$/..., in every attribute of the element and its
   * children, so the stored configuration moves with the project.
   */
  protected void collapsePathsRecursively(@NotNull final Element element) {
    final String basePath = getProject().getBasePath();
    // A project without a base path is left as it is.
    if (basePath == null) return;
    replaceInAttributes(element, basePath, PROJECT_DIR_MACRO);
  }

  private void expandPathsRecursively(@NotNull final Element element) {
    final String basePath = getProject().getBasePath();
    if (basePath == null) return;
    replaceInAttributes(element, PROJECT_DIR_MACRO, basePath);
  }

  private static void replaceInAttributes(@NotNull final Element element, @NotNull final String from, @NotNull final String to) {
    for (Object attribute : element.getAttributes()) {
      final String value = ((Attribute)attribute).getValue();
      // Only whole path segments match: with base /p/app, /p/app/spec becomes $PROJECT_DIR$/spec
      // while /p/application is untouched.
      if (value.equals(from) || value.startsWith(from + "/")) {
        ((Attribute)attribute).setValue(to + value.substring(from.length()));
      }
    }
    // Recurses into every child; text content is never changed, only attributes.
    for (Object child : (List)element.getChildren()) {
      replaceInAttributes((Element)child, from, to);
    }
  }

  @Override
  public RunConfiguration clone() {
    final AbstractRubyRunConfiguration copy = (AbstractRubyRunConfiguration)super.clone();
    // The variables map gets its own copy so the clone and the original do not change each other's
    // variables.
    copy.myEnvs = new LinkedHashMap<String, String>(myEnvs);
    return copy;
  }
}
