/*
 * Holds the coverage settings attached to a Ruby run configuration and binds them to RCovRunner.
 * The state is an ignore-rcovrt flag and an ordered list of RCov patterns, each paired with an
 * enabled flag. writeExternal and readExternal round-trip this state through a JDOM element, after
 * the base class handles its own state. getFrom returns the instance for a configuration only when
 * it is of this type.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.WriteExternalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.coverage.run.RCovPattern;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class RubyCoverageEnabledConfiguration extends CoverageEnabledConfiguration {

  @NonNls private static final String IGNORE_RCOVRT_ATTRIBUTE = "IGNORE_RCOVRT";
  @NonNls private static final String COVERAGE_PATTERN_ELEMENT = "COVERAGE_PATTERN";
  @NonNls private static final String ENABLED_ATTRIBUTE = "ENABLED";

  private boolean ignoreRCovrt;
  /**
   * Starts as an immutable empty list; setAllPatterns stores the given list reference directly.
   */
  private @NotNull List<Pair<RCovPattern, Boolean>> patterns = Collections.emptyList();

  public RubyCoverageEnabledConfiguration(final AbstractRubyRunConfiguration configuration) {
    super(configuration);
    // Every instance starts with RCovRunner as its coverage runner.
    setCoverageRunner(CoverageRunner.getInstance(RCovRunner.class));
  }

  @Override
  public AbstractRubyRunConfiguration getConfiguration() {
    return (AbstractRubyRunConfiguration) super.getConfiguration();
  }

  @Nullable
  public static RubyCoverageEnabledConfiguration getFrom(final ModuleBasedConfiguration configuration) {
    final CoverageEnabledConfiguration covConf = CoverageEnabledConfiguration.getOrCreate(configuration);
    // Returns null when the configuration's coverage settings belong to another type.
    return covConf instanceof RubyCoverageEnabledConfiguration ? (RubyCoverageEnabledConfiguration) covConf : null;
  }

  @Override
  protected String coverageFileNameSeparator() {
    // Separator used by the base class when it builds coverage data file names.
    return "@";
  }

  public @NotNull List<Pair<RCovPattern, Boolean>> getAllPatterns() {
    return patterns;
  }

  public void setAllPatterns(@NotNull final List<Pair<RCovPattern, Boolean>> patterns) {
    this.patterns = patterns;
  }

  public boolean shouldIgnoreRCovrt() {
    return ignoreRCovrt;
  }

  public void setShouldIgnoreRCovrt(final boolean ignoreRCovrt) {
    this.ignoreRCovrt = ignoreRCovrt;
  }

  @Override
  public void writeExternal(final Element element) throws WriteExternalException {
    super.writeExternal(element);
    // The attribute is written only when true; when it is absent, readExternal reads it back as
    // false.
    if (ignoreRCovrt) {
      element.setAttribute(IGNORE_RCOVRT_ATTRIBUTE, String.valueOf(ignoreRCovrt));
    }
    for (Pair<RCovPattern, Boolean> rcovPattern : patterns) {
      final Element patternElement = new Element(COVERAGE_PATTERN_ELEMENT);
      // The enabled flag goes on the pattern element first, and then the pattern writes its own
      // attributes into the same element.
      patternElement.setAttribute(ENABLED_ATTRIBUTE, String.valueOf(rcovPattern.second));
      rcovPattern.first.writeExternal(patternElement);
      element.addContent(patternElement);
    }
  }

  @Override
  public void readExternal(final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Runs after the base state is read, so the runner after loading is RCovRunner whatever the
    // base class restored.
    setCoverageRunner(CoverageRunner.getInstance(RCovRunner.class));
    final String ignoreRCovrtAttribute = element.getAttributeValue(IGNORE_RCOVRT_ATTRIBUTE);
    // A missing attribute or any value other than a case-insensitive "true" gives false.
    ignoreRCovrt = ignoreRCovrtAttribute != null && Boolean.valueOf(ignoreRCovrtAttribute).booleanValue();

    final List patternElements = element.getChildren(COVERAGE_PATTERN_ELEMENT);
    // With no pattern elements, the current list is kept rather than replaced by an empty one.
    if (patternElements.size() > 0) {
      patterns = new ArrayList<Pair<RCovPattern, Boolean>>(patternElements.size());
      for (Object o : patternElements) {
        final Element patternElement = (Element) o;
        final String enabledAttr = patternElement.getAttributeValue(ENABLED_ATTRIBUTE);
        // Patterns without an ENABLED attribute load as disabled.
        final boolean enabled = enabledAttr != null && Boolean.valueOf(enabledAttr).booleanValue();

        final RCovPattern pattern = new RCovPattern();
        // Each pattern restores itself from its own element, mirroring writeExternal.
        pattern.readExternal(patternElement);
        patterns.add(new Pair<RCovPattern, Boolean>(pattern, enabled));
      }
    }
  }
}
