package org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The class the code of an RSpec example group runs in: the group's container with the example group base
 * class (and the modules the group includes) mixed in; a helper spec's group also knows it tests a helper.
 */
public class RSpecExampleGroupContextSymbol extends ClassModuleSymbolWithMixins {
  @NonNls private static final String RSPEC2_EXAMPLE_GROUP_CLASS = "RSpec::Core::ExampleGroup";

  private final boolean myHelperGroup;

  public RSpecExampleGroupContextSymbol(@NotNull final RContainer container, @Nullable final Symbol parent,
                                        @NotNull final List<Symbol> includes, @Nullable final Symbol exampleGroupBaseClass,
                                        final boolean helperGroup) {
    super(container, parent, includes, Collections.<Symbol>emptyList(),
          exampleGroupBaseClass != null ? Collections.singletonList(exampleGroupBaseClass) : Collections.<Symbol>emptyList());
    myHelperGroup = helperGroup;
  }

  /**
   * Whether the group is that of a helper spec (its code may call "helper").
   */
  public boolean isHelperGroup() {
    return myHelperGroup;
  }

  /**
   * The class every RSpec 2 (and later) example group inherits from; null when RSpec 2 is not among the project's
   * code.
   */
  @Nullable
  public static Symbol getDefaultExampleGroupBaseClass_RSpec2x(@NotNull final Project project) {
    return SymbolUtil.findSymbol(project, Type.CLASS, RSPEC2_EXAMPLE_GROUP_CLASS, null);
  }
}
