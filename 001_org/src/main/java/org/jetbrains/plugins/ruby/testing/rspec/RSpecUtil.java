/*
 * Classifies RSpec code and environments for the Ruby plugin. It decides whether a module or
 * project has RSpec 1.x, 2.x or rspec-rails available, using gem lookups, marker files or resolved
 * Ruby symbols, and it picks the script used to run specs. Static name sets are built once when
 * the class loads and drive the call-kind predicates. collectChildren and
 * collectExamplesRecursively use those predicates to walk nested group blocks, and the scope
 * queries pass the same sets to RubyPsiInterpreter. determineCurrentExampleName combines
 * BddTestsUtil's group and example name builders to name the example that surrounds a PSI element.
 */
package org.jetbrains.plugins.ruby.testing.rspec;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.BddTestsUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

/**
 * Holder of static helpers only; the private constructor below keeps it from being instantiated.
 */
@SuppressWarnings({"UtilityClass", "ProperUtilityClassUsage"})
public class RSpecUtil {

  // Turns a bare group call name into its receiver-qualified form, e.g. "describe" becomes
  // "RSpec.describe"; it is used only to build PREFIXED_EXAMPLE_GROUP_CALLS.
  private static final Function<String, String> RSPEC_PREFIXER = new Function<String, String>() {
    @Override
    public String apply(@Nullable String name) {
      return "RSpec." + name;
    }
  };

  @NonNls public static final String RSPEC_GEM_NAME = "rspec";
  @NonNls public static final String RSPEC2_CORE_GEM_NAME = "rspec-core";
  // Single-element arrays, because the GemUtil lookups below take arrays of gem names.
  @NonNls private static final String[] RSPEC_GEM_NAMES = {RSPEC_GEM_NAME};

  @NonNls public static final String RSPEC_RAILS_GEM_NAME = "rspec-rails";
  @NonNls private static final String[] RSPEC_RAILS_GEM_NAMES = {RSPEC_RAILS_GEM_NAME};
  // Holds the same text as RSPEC_RAILS_GEM_NAME and is used only in RSPEC_RAILS_PLUGIN_NAMES,
  // together with RSPEC_ON_RAILS_NAME.
  @NonNls private static final String RSPEC_RAILS_GEM_NAME_COPY = "rspec-rails";
  @NonNls private static final String RSPEC_ON_RAILS_NAME = "rspec_on_rails";

  @NonNls public static final String SPECS_FOLDER = "spec";
  @NonNls public static final String SPEC_TEST_FILE_SUFFIX = "_spec.rb";
  @NonNls private static final String RSPEC_NAME = "rspec";
  // Name of the RSpec 1.x runner script; underSpecDirectory also reuses it as a path segment.
  @NonNls public static final String RSPEC_GEM_EXECUTABLE_API_1x = "spec";

  // "Owner.method" names of the methods that define examples in RSpec 2 and 1.x; they make up
  // EXAMPLE_SCOPE_FQNS for resolve-based scope checks.
  @NonNls private static final String RSPEC2_EXAMPLE_FQN = "RSpec::Core::ExampleGroup.example";
  @NonNls private static final String RSPEC2_SPECIFY_FQN = "RSpec::Core::ExampleGroup.specify";
  @NonNls private static final String RSPEC2_IT_FQN = "RSpec::Core::ExampleGroup.it";
  @NonNls private static final String RSPEC2_ITS_FQN = "RSpec::Core::Subject::ExampleGroupMethods.its";
  @NonNls private static final String RSPEC2_PENDING_FQN = "RSpec::Core::ExampleGroup.pending";
  @NonNls private static final String RSPEC2_FOCUSED_FQN = "RSpec::Core::ExampleGroup.focused";
  @NonNls private static final String RSPEC1_EXAMPLE_FQN = "Spec::Example::ExampleGroupMethods.example";
  @NonNls private static final String RSPEC1_XEXAMPLE_FQN = "Spec::Example::ExampleGroupMethods.xexample";
  @NonNls private static final String RSPEC1_SPECIFY_FQN = "Spec::Example::ExampleGroupMethods.specify";
  @NonNls private static final String RSPEC1_XSPECIFY_FQN = "Spec::Example::ExampleGroupMethods.xspecify";
  @NonNls private static final String RSPEC1_IT_FQN = "Spec::Example::ExampleGroupMethods.it";
  @NonNls private static final String RSPEC1_XIT_FQN = "Spec::Example::ExampleGroupMethods.xit";

  // Entry points for describe, collected into EXAMPLE_SCOPE_DESCRIBE_FQNS as the second set handed
  // to isInResolvableCallScope.
  @NonNls private static final String RSPEC2_DESCRIBE_OBJECT_FQN = "RSpec::Core::ObjectExtensions.describe";
  @NonNls private static final String RSPEC1_DSL_DESCRIBE_FQN = "Spec::DSL::Main.describe";
  @NonNls private static final String RSPEC1_EXTENSIONS_DESCRIBE_FQN = "Spec::Extensions::Main.describe";
  @NonNls private static final String RSPEC2_DESCRIBE_FQN = "RSpec::Core::ExampleGroup.describe";
  @NonNls private static final String RSPEC1_DESCRIBE_FQN = "Spec::Example::ExampleGroupMethods.describe";

  // Group call names, compared with a call's possible command; the prefixed set adds the
  // "RSpec."-qualified forms.
  @NonNls private static final Set<String> EXAMPLE_GROUP_CALLS = newSet("describe", "context", "shared_examples", "shared_context");
  // Must stay below EXAMPLE_GROUP_CALLS: static initialisers run in textual order, so moving it up
  // would pass null to transform and fail class initialisation.
  @NonNls private static final Set<String> PREFIXED_EXAMPLE_GROUP_CALLS = newSet(Collections2.transform(EXAMPLE_GROUP_CALLS, RSPEC_PREFIXER));

  // "pending" is also in PENDING_CALLS, and isPendingExampleCall depends on it being in both sets.
  @NonNls private static final Set<String> EXAMPLE_CALLS = newSet("it", "example", "specify", "pending", "focused");
  @NonNls private static final Set<String> ITS_CALLS = newSet("its");
  @NonNls private static final Set<String> DISABLED_EXAMPLE_CALLS = newSet("xit", "xexample", "xspecify");
  @NonNls private static final Set<String> PENDING_CALLS = newSet("pending");

  // Hook names; collectChildren files them as examples only when
  // needCollectRepeatedMethodsAndShared is false.
  @NonNls private static final Set<String> EXAMPLE_BEFORE_AFTER_CALLS =
    newSet("before", "after", "setup", "teardown", "append_before", "prepend_after");
  @NonNls private static final Set<String> SHARED_EXAMPLE_GROUP_CALLS =
    newSet("shared_examples_for", "share_examples_for", "share_as");

  @NonNls private static final Set<String> SHARED_GROUP_REF_CALLS =
    newSet("it_should_behave_like", "it_behaves_like", "include_examples", "include_context");

  public static final String LET_CALL_NAME = "let";
  public static final String LET_BEFORE_CALL_NAME = "let!";
  public static final String SUBJECT_CALL_NAME = "subject";
  // let, let! and subject blocks count as instance context, so code inside them is treated like
  // code inside an example.
  private static final Set<String> LET_SUBJECT_CALLS = newSet(LET_CALL_NAME, LET_BEFORE_CALL_NAME, SUBJECT_CALL_NAME);

  // Calls whose blocks run at group level. The covering-scope lookups pass this set and
  // INSTANCE_CONTEXT_CALLS in opposite positions, depending on which kind of scope they look for.
  @NonNls
  public static final Set<String> CLASS_CONTEXT_CALLS = newSet(EXAMPLE_GROUP_CALLS, PREFIXED_EXAMPLE_GROUP_CALLS);
  // Calls whose blocks run inside an example instance: examples, hooks, its, shared-group
  // definitions and references, and let/subject.
  @NonNls
  public static final Set<String> INSTANCE_CONTEXT_CALLS =
    newSet(EXAMPLE_CALLS, DISABLED_EXAMPLE_CALLS, EXAMPLE_BEFORE_AFTER_CALLS, ITS_CALLS, SHARED_EXAMPLE_GROUP_CALLS,
      SHARED_GROUP_REF_CALLS, LET_SUBJECT_CALLS);

  // Class and module names that SymbolUtil looks up to tell which RSpec flavour the project's Ruby
  // symbols contain.
  private static final String RSPEC2_EXAMPLE_GROUP_CLASS = "RSpec::Core::ExampleGroup";
  private static final String RSPEC1_EXAMPLE_GROUP_CLASS = "Spec::Example::ExampleGroup";
  private static final String RSPEC1_TEST_UNIT_MODULE = "Spec::Test::Unit";
  private static final String RSPEC_RAILS_MODULE = "RSpec::Rails";
  private static final String RSPEC1_RAILS_EXAMPLE_MODULE = "Spec::Rails::Example";

  // name prefixed with '.', '::', '#' or whitespace
  private static final Pattern SPEC_PREFIX_PATTERN = Pattern.compile("^(\\s|\\.|#|::)");

  private static final String PENDING_NAME = "pending";
  private static final String[] RSPEC_GEM_NAME_PREFIXES = new String[]{RSPEC_GEM_NAME + ' '};
  private static final String[] RSPEC_RAILS_PLUGIN_NAMES = new String[]{RSPEC_RAILS_GEM_NAME_COPY, RSPEC_ON_RAILS_NAME};
  // Example-level names; EXAMPLE_SCOPE_CALL_NAMES is the array form that the ExampleNameBuilder
  // constructor takes.
  private static final Set<String> EXAMPLE_SCOPE_CALLS = newSet(EXAMPLE_CALLS, DISABLED_EXAMPLE_CALLS, ITS_CALLS, PENDING_CALLS);
  private static final String[] EXAMPLE_SCOPE_CALL_NAMES = ArrayUtil.toStringArray(EXAMPLE_SCOPE_CALLS);
  // Built from the same two sets as CLASS_CONTEXT_CALLS, so it has the same contents; its array
  // form feeds the GroupNameBuilder.
  private static final Set<String> CLASS_CONTEXT_CALL_NAMES = newSet(EXAMPLE_GROUP_CALLS, PREFIXED_EXAMPLE_GROUP_CALLS);
  private static final String[] CLASS_CONTEXT_CALL_NAME_ARRAY = ArrayUtil.toStringArray(CLASS_CONTEXT_CALL_NAMES);

  // Used only by the resolve-based isInExampleScope. its appears under three owners, so any of
  // them resolves as an example scope.
  private static final Set<String> EXAMPLE_SCOPE_FQNS = newSet(
    "RSpec::Its.its", RSpecUtil.RSPEC2_ITS_FQN, "RSpec::Core::MemoizedHelpers::ClassMethods.its",
    RSpecUtil.RSPEC2_EXAMPLE_FQN, RSpecUtil.RSPEC2_SPECIFY_FQN, RSpecUtil.RSPEC2_IT_FQN, RSpecUtil.RSPEC2_PENDING_FQN,
    RSpecUtil.RSPEC2_FOCUSED_FQN, RSpecUtil.RSPEC1_EXAMPLE_FQN, RSpecUtil.RSPEC1_XEXAMPLE_FQN, RSpecUtil.RSPEC1_SPECIFY_FQN,
    RSpecUtil.RSPEC1_XSPECIFY_FQN, RSpecUtil.RSPEC1_IT_FQN, RSpecUtil.RSPEC1_XIT_FQN
  );

  private static final Set<String> EXAMPLE_SCOPE_DESCRIBE_FQNS = newSet(
    RSpecUtil.RSPEC2_DESCRIBE_OBJECT_FQN, RSpecUtil.RSPEC1_DSL_DESCRIBE_FQN, RSpecUtil.RSPEC1_EXTENSIONS_DESCRIBE_FQN,
    RSpecUtil.RSPEC2_DESCRIBE_FQN, RSpecUtil.RSPEC1_DESCRIBE_FQN
  );

  public final static String GENERATORS_R30_PREFIX = "rspec:";
  // Boundary for isRSpec1xVersion: any version that compares lower is treated as 1.x, e.g.
  // "1.3.2"; this version itself and "2.14.0" are not.
  public static final String RSPEC2_GEM_FIRST_BETA_VERSION = "2.0.0.beta.1";
  // Marker scripts under the app root; finding either one means rspec-rails was installed in the
  // Rails project.
  public static final String RSPEC_RAILS_MARKER_SCRIPT = "spec/spec_helper.rb";
  public static final String RSPEC3_RAILS_MARKER_SCRIPT = "spec/rails_helper.rb";


  private RSpecUtil() {
  }

  @NotNull
  public static String getRailsSpecFolderPathOrUrl(@NotNull String railsAppRootPathOrUrl) {
    // Joins with '/', so it works for both paths and VFS URLs; e.g. "/app" gives "/app/spec".
    return railsAppRootPathOrUrl + '/' + SPECS_FOLDER;
  }

  public static boolean isRSpecRailsSupportInstalledInRailsProject(@NotNull String rorAppHomeDirUrl) {
    // Checks spec_helper.rb first and falls back to rails_helper.rb, the RSpec 3 layout; either
    // file existing gives true.
    @Nullable final String specHelperPath = RailsUtil.getPathIfFileExists(rorAppHomeDirUrl, RSPEC_RAILS_MARKER_SCRIPT);
    return specHelperPath != null
           || RailsUtil.getPathIfFileExists(rorAppHomeDirUrl, RSPEC3_RAILS_MARKER_SCRIPT) != null;
  }

  public static boolean isRSpecSupportEnabled(@NotNull final Module module) {
    // Checks the rspec gem or plugin first, then the rspec-rails gem or plugins, then the
    // Rails-gated rspec-rails check.
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_GEM_NAMES, RSPEC_GEM_NAME_PREFIXES) ||
           GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES) ||
           isRSpecRailsSupportEnabled(module);
  }

  public static boolean isRSpecRailsSupportEnabled(@NotNull final Module module) {
    // Without a Rails facet this returns false, even when an rspec-rails gem is attached.
    if (!RailsFacetUtil.hasRailsSupport(module)) {
      return false;
    }

    return GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES);
  }

  public static boolean isRSpecRailsSupportProbablyEnabled(@NotNull final Module module, @NotNull final Sdk sdk) {
    // Same Rails gate as isRSpecRailsSupportEnabled, but it delegates to GemUtil's "probably"
    // check, which also receives the SDK.
    if (!RailsFacetUtil.hasRailsSupport(module)) {
      return false;
    }

    return GemUtil.isGemOrRailsPluginSupportProbablyEnabled(module, sdk, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES);
  }

  public static boolean isRSpecTestFile(final Project project, @Nullable final VirtualFile file) {
    // The file-name test runs before the project-wide symbol lookup, so files not named like specs
    // never trigger that lookup.
    if (!isFileWithRSpecTestFileName(file)) {
      return false;
    }

    return isAnyRSpecSupportLoaded(project);
  }

  public static boolean isTestUnitWithRSpecFile(final Project project, @NotNull final PsiFile file) {
    final VirtualFile virtualFile = file.getVirtualFile();
    // PSI files with no VirtualFile, or with names that are not valid Test::Unit names, are
    // rejected before any symbol lookup.
    if (virtualFile == null || !TestUnitUtil.isFileWithValidTestUnitFileName(virtualFile)) {
      return false;
    }

    return isTestUnitWithRSpecSupportLoaded(project, file);
  }

  public static boolean isTestUnitWithRSpecSupportLoaded(final Project project, @Nullable final PsiFile file) {
    if (!isAnyRSpecSupportLoaded(project)) {
      return false;
    }

    // The file is passed as context, so the Spec::Test::Unit module has to resolve from that file.
    return SymbolUtil.findSymbol(project, Type.MODULE, RSPEC1_TEST_UNIT_MODULE, file) != null;
  }

  public static boolean isRSpecRailsTestFile(final Project project, @Nullable final VirtualFile file) {
    if (!isFileWithRSpecTestFileName(file)) {
      return false;
    }

    return isRSpecRailsSupportLoaded(project);
  }

  public static boolean isFileWithRSpecTestFileName(@Nullable final VirtualFile file) {
    // Null and directories give false; e.g. "user_spec.rb" matches, while "spec_helper.rb" does
    // not.
    if (file == null || file.isDirectory()) {
      return false;
    }

    return file.getName().endsWith(SPEC_TEST_FILE_SUFFIX);
  }

  public static boolean underSpecDirectory(@Nullable final VirtualFile file) {
    // Matches a "/spec/" segment anywhere in the path, e.g. "/app/spec/models/a_spec.rb"; a path
    // that ends in "/spec" with no trailing slash does not match.
    return file != null && file.getPath().contains("/" + RSPEC_GEM_EXECUTABLE_API_1x + "/");
  }

  @Nullable
  public static String determinePreferredSpecExecutablePath(@Nullable final Module module, @Nullable final Sdk sdk,
                                                            @Nullable final String rspecVersion) {

    // A Rails module's own "spec" script is preferred over gem executables whenever RailsUtil
    // finds one.
    if (module != null && RailsFacetUtil.hasRailsSupport(module)) {
      final String railsScriptExecutablePath = RailsUtil.getRailsScriptExecutablePath(module, SPECS_FOLDER);
      if (railsScriptExecutablePath != null) {
        return railsScriptExecutablePath;
      }
    }

    // An explicit SDK wins; otherwise the module's Ruby SDK is used. With neither module nor SDK
    // the result is null.
    final Sdk effectiveSdk = sdk != null ? sdk :
                             module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) :
                             null;

    return effectiveSdk != null ? getRSpecGemExecutablePath(module, effectiveSdk, rspecVersion) : null;
  }

  @Nullable
  public static String determineCurrentExampleName(@NotNull PsiElement psiElement, final boolean forExamplesFilter) {
    // The attached gem's version is read once here; the anonymous group builder captures it for
    // each isMethodDescription call.
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    final GemInfo gemInfo = getAttachedRSpecGem(module);
    final String version = gemInfo != null ? gemInfo.getVersion() : null;

    // Group names come from the group-level call names, with isMethodDescription answered by the
    // version-aware rule below.
    final BddTestsUtil.GroupNameBuilder groupNameBuilder = new BddTestsUtil.GroupNameBuilder(CLASS_CONTEXT_CALL_NAME_ARRAY) {
      @Override
      protected boolean isMethodDescription(@Nullable String name, @NotNull RPsiElement nameElement) {
        return isMethodDescriptionAfterModule(name, nameElement, version);
      }
    };
    final BddTestsUtil.ExampleNameBuilder exampleNameBuilder = new BddTestsUtil.ExampleNameBuilder(EXAMPLE_SCOPE_CALL_NAMES) {
      @Override
      public void register(@NotNull RubyPsiInterpreter interpreter) {
        super.register(interpreter);
        // 'its' examples are named after their argument and the matcher in their block
        interpreter.registerCallable(new PsiCallable() {
          @Override
          public void processCall(RCallArguments arguments) {
            final PsiElement callElement = arguments.getRCallElement();
            // Only PSI elements can be navigated to their block call; when none is found,
            // notNullize stores an empty string rather than null.
            final RBlockCall blockCall = callElement instanceof RPsiElement
                                         ? RBlockCallNavigator.getByCall((RPsiElement)callElement) : null;
            myExampleShortName = StringUtil.notNullize(blockCall != null
                                                       ? determineItsExampleFullName(blockCall, forExamplesFilter) : null);
          }
        }, ArrayUtil.toStringArray(ITS_CALLS));
      }
    };
    // A false result from the builders means no name can be formed, so the method returns null.
    if (!BddTestsUtil.gatherGroupsAndExampleNames(psiElement, groupNameBuilder, exampleNameBuilder)) {
      return null;
    }

    // The spin-allocated buffer is disposed in finally; the string is built before disposal, so it
    // stays valid after release.
    final StringBuilder buf = StringBuilderSpinAllocator.alloc();
    try {
      // Result is the full group name, then a space and the example's short name when there is
      // one, e.g. "User#save stores it".
      buf.append(groupNameBuilder.getFullGroupName());
      final String exampleShortName = exampleNameBuilder.getExampleShortName();
      if (exampleShortName != null) {
        buf.append(' ').append(exampleShortName);
      }
      return buf.toString();
    }
    finally {
      StringBuilderSpinAllocator.dispose(buf);
    }
  }

  // True when the version is at most 2.12.0, or the parent is a constant or colon reference, and
  // the name also starts with whitespace, '.', '#' or '::'. E.g. version "2.11.0" with "#save"
  // gives true; "2.14.0" with "#save" under a plain identifier gives false.
  private static boolean isMethodDescriptionAfterModule(@Nullable final String name, @NotNull RPsiElement parent, @Nullable String version) {
    return (VersionComparatorUtil.compare(version, "2.12.0") <= 0 || parent instanceof RConstant || parent instanceof RColonReference) &&
           SPEC_PREFIX_PATTERN.matcher(name).find();
  }

  // Builds an its name from its single argument, unwrapping a one-element array, e.g. its([:size])
  // gives ":size". Zero or several arguments give null.
  @Nullable
  public static String determineItsExampleFullName(@NotNull RBlockCall blockCall, boolean forExamplesFilter) {
    final RPossibleCall possibleCall = blockCall.getCall();
    if (!(possibleCall instanceof RCall)) {
      return null;
    }

    final RCall call = (RCall)possibleCall;
    final List<RPsiElement> arguments = call.getArguments();
    String argumentText = null;
    if (arguments.size() == 1) {
      RPsiElement argument = arguments.get(0);
      if (argument instanceof RArray) {
        List<RPsiElement> elements = ((RArray) argument).getElements();
        if (elements.size() == 1) {
          argument = elements.get(0);
        }
      }
      argumentText = RubyPsiUtil.getInstance().getElementText(argument);
    }
    final String matcherName = determineItsExampleMatcherName(blockCall);
    // For `its(:size) { should_not be_empty }` the result is ":size should not be empty", or just
    // ":size" when building a name for an examples filter.
    return forExamplesFilter || argumentText == null ? argumentText : argumentText + (matcherName != null ? ' ' + matcherName : "");
  }

  public static boolean isInExampleScope(@NotNull PsiElement psiElement) {
    // Resolve-based check that matches calls by fully qualified method name instead of by command
    // text.
    return RubyPsiInterpreter.isInResolvableCallScope(psiElement, EXAMPLE_SCOPE_FQNS, EXAMPLE_SCOPE_DESCRIBE_FQNS);
  }

  public static boolean isProbablyInExampleScope(@NotNull PsiElement psiElement) {
    // Name-based variant: it matches command names only, with group-level calls as the second set.
    return RubyPsiInterpreter.isInCallScope(psiElement, EXAMPLE_SCOPE_CALLS, CLASS_CONTEXT_CALL_NAMES);
  }

  public static boolean isProbablyInInstanceContextScope(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, INSTANCE_CONTEXT_CALLS, CLASS_CONTEXT_CALL_NAMES);
  }

  public static boolean isProbablyInExampleGroupScope(@NotNull PsiElement psiElement) {
    // Same check as isProbablyInExampleScope with the two sets swapped, so group calls are the
    // target.
    return RubyPsiInterpreter.isInCallScope(psiElement, CLASS_CONTEXT_CALL_NAMES, EXAMPLE_SCOPE_CALLS);
  }

  public static boolean isExampleGroupCall(@NotNull RPossibleCall call) {
    // Only block calls count as groups, so `describe "x"` with no block is not a group;
    // "RSpec.describe" forms also match.
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (EXAMPLE_GROUP_CALLS.contains(possibleCommand) ||
                                       PREFIXED_EXAMPLE_GROUP_CALLS.contains(possibleCommand));
  }

  public static boolean isExampleCall(@NotNull RPossibleCall call) {
    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (EXAMPLE_CALLS.contains(possibleCommand) ||
                                       DISABLED_EXAMPLE_CALLS.contains(possibleCommand) ||
                                       ITS_CALLS.contains(possibleCommand));
  }

  public static boolean isDisabledExampleCall(@NotNull RPossibleCall call) {
    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (DISABLED_EXAMPLE_CALLS.contains(possibleCommand));
  }

  public static boolean isExampleBeforeAfterCall(@NotNull RPossibleCall call) {
    // Hooks count only with a block.
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (EXAMPLE_BEFORE_AFTER_CALLS.contains(possibleCommand));
  }

  public static boolean isSharedExampleGroup(@NotNull RPossibleCall call) {
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (SHARED_EXAMPLE_GROUP_CALLS.contains(possibleCommand));
  }

  public static boolean isSharedGroupRef(@NotNull RPossibleCall call) {
    // No block is needed; `it_behaves_like "x"` is usually a plain call.
    final String possibleCommand = call.getPossibleCommand();
    return possibleCommand != null && (SHARED_GROUP_REF_CALLS.contains(possibleCommand));
  }

  public static boolean isExampleSubjectCall(@NotNull RPossibleCall call) {
    final String possibleCommand = call.getPossibleCommand();
    // Matches only its calls.
    return possibleCommand != null && (ITS_CALLS.contains(possibleCommand));
  }

  public static boolean isPendingExampleCall(@NotNull RPossibleCall call) {
    // Non-examples and the x-variants are rejected first, so `xit` never reports pending even
    // though it is an example call.
    if (!isExampleCall(call) || isDisabledExampleCall(call)) {
      return false;
    }

    final String possibleCommand = call.getPossibleCommand();
    if (possibleCommand != null && PENDING_CALLS.contains(possibleCommand)) {
      return true;
    }

    // A call that is not a block call itself may still be wrapped by one, which
    // RBlockCallNavigator finds; an example with no block counts as pending.
    final RBlockCall blockCall = call instanceof RBlockCall ? (RBlockCall)call : RBlockCallNavigator.getByCall(call);
    if (blockCall == null) {
      return true;
    }

    // Only direct statements of the block are scanned: `it "a" do pending end` is pending, but a
    // pending nested inside an if in that block is not found.
    for (PsiElement psiElement : blockCall.getBlock().getCompoundStatement().getChildren()) {
      if (psiElement instanceof RBlockCall) {
        if (PENDING_NAME.equals(((RBlockCall)psiElement).getPossibleCommand())) {
          return true;
        }
      }
      else if (psiElement instanceof RCall) {
        if (PENDING_NAME.equals(((RCall)psiElement).getCommand())) {
          return true;
        }
      }
      else if (psiElement instanceof RIdentifier && PENDING_NAME.equals(psiElement.getText())) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static List<RPsiElement> collectAllExamplesFrom(@NotNull RPsiElement root) {
    final List<RPsiElement> examples = new ArrayList<RPsiElement>();
    collectExamplesRecursively(root, examples);
    // When nothing is found, the shared empty list is returned instead of the local one; it is
    // immutable, so callers must not add to it.
    return examples.size() > 0 ? examples : Collections.<RPsiElement>emptyList();
  }

  @Nullable
  private static String getRSpecGemExecutablePath(@Nullable final Module module, @NotNull final Sdk sdk,
                                                  @Nullable final String rspecVersion) {
    GemInfo rspecGem;

    // The module's attached gem is preferred; if there is none, the SDK is searched for the rspec
    // gem, and finding no gem gives null.
    rspecGem = getAttachedRSpecGem(module);

    if (rspecGem == null) {
      rspecGem = GemSearchUtil.findGem(sdk, RSPEC_GEM_NAME, null);
    }

    if (rspecGem == null) {
      return null;
    }

    // RSpec 1.x runs specs with the 'spec' script of the 'rspec' gem, later versions with the 'rspec' script of rspec-core
    boolean shouldUseVersionOfRSpecCoreGem = StringUtil.isEmpty(rspecVersion) ? !isRSpec1xVersion(rspecGem.getVersion()) :
                                             !isRSpec1xVersion(rspecVersion);
    // E.g. no rspecVersion and gem version "1.3.2" pick gem "rspec" with script "spec";
    // rspecVersion "2.14.1" picks "rspec-core" with script "rspec".
    final String versionRequiredGemName = shouldUseVersionOfRSpecCoreGem ? RSPEC2_CORE_GEM_NAME : RSPEC_GEM_NAME;
    final String executableScriptName = shouldUseVersionOfRSpecCoreGem ? RSPEC_NAME : RSPEC_GEM_EXECUTABLE_API_1x;
    return GemUtil.getGemExecutableRubyScriptPath(module, sdk, versionRequiredGemName, executableScriptName);
  }

  @Nullable
  public static GemInfo getAttachedRSpecGem(@Nullable final Module module) {
    if (module == null) {
      return null;
    }
    // The rspec gem wins. With only rspec-rails attached, rspec-core is returned, and rspec-rails
    // without rspec-core gives null.
    @Nullable final GemInfo rspec = GemManager.findGem(module, RSPEC_GEM_NAME);
    if (rspec != null) {
      return rspec;
    }

    if (GemManager.findGem(module, RSPEC_RAILS_GEM_NAME) != null) {
      return GemManager.findGem(module, RSPEC2_CORE_GEM_NAME);
    }

    return null;
  }

  public static boolean isRSpec1xAttached(@Nullable final Module module) {
    final GemInfo rspecGem = getAttachedRSpecGem(module);
    return rspecGem != null && isRSpec1xVersion(rspecGem.getVersion());
  }

  private static boolean isRSpec1xVersion(final String version) {
    // E.g. "1.3.2" gives true; "2.0.0.beta.1" compares equal and gives false, as does "2.14.0".
    return VersionComparatorUtil.compare(version, RSPEC2_GEM_FIRST_BETA_VERSION) < 0;
  }

  public static boolean isRSpec2xGemAttached(@NotNull final Module module) {
    final GemInfo installedGem = getAttachedRSpecGem(module);
    // Not just the negation of isRSpec1xAttached: both return false when no RSpec gem is attached.
    return installedGem != null && !isRSpec1xVersion(installedGem.getVersion());
  }

  public static boolean isRSpec20SupportLoaded(final Project project) {
    // Detection goes through project symbols rather than gem metadata, with no file context.
    return SymbolUtil.findSymbol(project, Type.CLASS, RSPEC2_EXAMPLE_GROUP_CLASS, null) != null;
  }

  public static boolean isRSpec1xSupportLoaded(final Project project) {
    return SymbolUtil.findSymbol(project, Type.CLASS, RSPEC1_EXAMPLE_GROUP_CLASS, null) != null;
  }

  private static boolean isAnyRSpecSupportLoaded(final Project project) {
    return isRSpec20SupportLoaded(project) || isRSpec1xSupportLoaded(project);
  }

  private static boolean isRSpecRailsSupportLoaded(final Project project) {
    // The rspec-rails module is tried first, then the RSpec 1.x Rails example module; finding
    // either gives true.
    if (SymbolUtil.findSymbol(project, Type.MODULE, RSPEC_RAILS_MODULE, null) == null) {
      return SymbolUtil.findSymbol(project, Type.MODULE, RSPEC1_RAILS_EXAMPLE_MODULE, null) != null;
    }
    return true;
  }

  // Handles two shapes of parent. For a group or shared-group block call, its block's direct
  // statements are sorted: nested groups and non-object-class containers go to blocks, while
  // examples, shared-group references and (unless needCollectRepeatedMethodsAndShared) hooks go to
  // examples. For any other container, only group block calls and nested non-object-class containers
  // are taken, into blocks. Anything else adds nothing.
  public static void collectChildren(final RPsiElement psi,
                                               final List<RPsiElement> blocks,
                                               final List<RPsiElement> examples,
                                               final boolean needCollectRepeatedMethodsAndShared) {
    if (psi instanceof RBlockCall) {
      final RBlockCall call = (RBlockCall)psi;
      if (!isExampleGroupCall(call) && !isSharedExampleGroup(call)) {
        return;
      }

      // Children of the compound statement are walked directly; any child that is neither a
      // possible call nor a container is skipped.
      for (PsiElement statement : call.getBlock().getCompoundStatement().getChildren()) {
        if (statement instanceof RPossibleCall) {
          final RPossibleCall blockPossibleCall = (RPossibleCall)statement;
          if (isExampleGroupCall(blockPossibleCall) || isSharedExampleGroup(blockPossibleCall)) {
            blocks.add(blockPossibleCall);
          }
          else if ((!needCollectRepeatedMethodsAndShared && isExampleBeforeAfterCall(blockPossibleCall))
                   || isExampleCall(blockPossibleCall) || isSharedGroupRef(blockPossibleCall)) {
            examples.add(blockPossibleCall);
          }
        }
        else if ((statement instanceof RContainer) &&
                 !(statement instanceof RObjectClass)) {
          blocks.add(((RContainer)statement));
        }
      }
    }
    else if (psi instanceof RContainer){
      final RContainer container = (RContainer) psi;
      final List<? extends RPsiElement> statements = container.getStatements();
      for (RPsiElement statement : statements) {
        // Only group block calls are taken at this level, so an `it` written directly at file top
        // level is not collected.
        if (statement instanceof RBlockCall) {
          final RBlockCall blockCall = (RBlockCall) statement;
          if (isExampleGroupCall(blockCall) || isSharedExampleGroup(blockCall)) {
            blocks.add(statement);
          }
        }
        else if ((statement instanceof RContainer) && !(statement instanceof RObjectClass)) {
          blocks.add(((RContainer) statement));
        }
      }
    }
  }

  // Collects examples under a root. Groups and nested containers go into the local blocks list
  // and are recursed into. Examples and shared-group references go straight into the result.
  // Passing true leaves before/after hooks out of the result.
  private static void collectExamplesRecursively(@NotNull RPsiElement root, final List<RPsiElement> examples) {
    // Each level has its own blocks list. This level's direct examples are appended before the
    // examples of its nested groups, giving a depth-first order.
    final List<RPsiElement> blocks = new ArrayList<RPsiElement>();
    collectChildren(root, blocks, examples, true);

    for (RPsiElement blockRoot : blocks) {
      collectExamplesRecursively(blockRoot, examples);
    }
  }

  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrBeforeAfterScope(@NotNull PsiElement psiElement) {
    // Finds the nearest covering block whose command is in INSTANCE_CONTEXT_CALLS, with the
    // group-level calls as the other set; null when none covers the element.
    final RPossibleCall call =
      RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, INSTANCE_CONTEXT_CALLS, CLASS_CONTEXT_CALLS);
    return call;
  }

  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    // Mirror of the lookup above with the sets swapped; a covering call that is not a block call
    // maps to null.
    final RPossibleCall possibleClassContextCall =
      RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, CLASS_CONTEXT_CALLS, INSTANCE_CONTEXT_CALLS);
    return possibleClassContextCall != null && possibleClassContextCall instanceof RBlockCall ? (RBlockCall)possibleClassContextCall : null;
  }

  @Nullable
  public static VirtualFile getRSpecLibFolder(Module module) {
    // Lib folder of the rspec gem or Rails plugin, found by the same name and prefix arrays as
    // isRSpecSupportEnabled.
    return GemUtil.getGemOrRailsPluginLibDir(module, RSPEC_GEM_NAME, RSPEC_GEM_NAME_PREFIXES);
  }

  @Nullable
  public static String determineItsExampleMatcherName(@Nullable RBlockCall blockCall) {
    if (blockCall == null) {
      return null;
    }
    // Uses the last statement of the block, e.g. "should be_valid" becomes "should be valid"; an
    // empty block or a null argument gives null.
    final List<RPsiElement> statements = blockCall.getBlock().getCompoundStatement().getStatements();
    if (!statements.isEmpty()) {
      RPsiElement lastStatement = statements.get(statements.size() - 1);
      return lastStatement.getText().replace("\n", " ").replace("_", " ");
    }
    return null;
  }

  @NotNull
  private static Set<String> newSet(@NotNull String... strings) {
    // Immutable set; duplicate arguments collapse.
    return Collections.unmodifiableSet(Sets.newHashSet(strings));
  }

  @NotNull
  private static Set<String> newSet(@NotNull Collection<String>... collections) {
    // Union of the given collections, wrapped as an immutable set.
    final Set<String> result = Sets.newHashSet();
    for (Collection<String> collection : collections) {
      result.addAll(collection);
    }
    return Collections.unmodifiableSet(result);
  }

  public static boolean isShouldCall(RubyCallType callType) {
    // UNKNOWN is rejected before getCommandName is read; after that, only "should" and
    // "should_not" give true.
    if (callType == RubyCallType.UNKNOWN) {
      return false;
    }
    return "should".equals(callType.getCommandName()) ||
           "should_not".equals(callType.getCommandName());
  }

  public static boolean underShouldCall(RCall dummyCall) {
    // Searches strictly above the call and stops at the first RCompoundStatement. A should call
    // beyond the current statement block returns null there, and only the nearest enclosing RCall
    // is tested.
    final PsiElement parent =
      PsiTreeUtil.getParentOfType(dummyCall, RCall.class, true, RCompoundStatement.class);
    return parent != null && isShouldCall(((RCall)parent).getCallType());
  }
}
