package org.jetbrains.plugins.ruby.testing;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public enum SupportedTestFramework {
  /**
   * These ids are what serialize stores. Renaming one makes previously stored strings lose that
   * framework: deserialize logs it and drops it.
   */
  TEST_UNIT(":test_unit", RBundle.message("test.frameworks.names.testunit")),
  SHOULDA(":shoulda", RBundle.message("test.frameworks.names.shoulda")),
  RSPEC(":rspec", RBundle.message("test.frameworks.names.rspec")),
  CUCUMBER(":cucumber", RBundle.message("test.frameworks.names.cucumber"));

  private final static Logger LOGGER = Logger.getInstance(SupportedTestFramework.class.getName());

   private final String frameworkId;
  private final String presentableName;

  SupportedTestFramework(@NonNls final String frameworkId, @NotNull final String presentableName) {
    this.frameworkId = frameworkId;
    this.presentableName = presentableName;
  }

  /**
   * Alphabetical name of package begining w/ colon (e.g. ':test_unit').
   *
   * @return alphabetical name of package
   */
  public String getFrameworkId() {
    return frameworkId;
  }

  /**
   * Presentable name.
   *
   * @return presentable name
   */
  public String getPresentableName() {
    return presentableName;
  }

  /**
   * Serialize test frameworks to string for persistent storage.
   *
   * @param frameworks to process
   * @return serialized string
   */
  public static String serialize(final List<SupportedTestFramework> frameworks) {
    final StringBuilder sb = new StringBuilder();
    for (SupportedTestFramework testFramework : frameworks) {
      // Every id is followed by a space, so [RSPEC, CUCUMBER] gives ":rspec :cucumber " and an
      // empty list gives "".
      sb.append(testFramework.getFrameworkId()).append(' ');
    }
    return sb.toString();
  }

  /**
   * Deserialize test framework from string.
   *
   * @param string to deserialize test framework from
   * @return deserialized test frameworks.
   */
  public static List<SupportedTestFramework> deserialize(final String string) {
    final List<SupportedTestFramework> testFrameworks = new ArrayList<SupportedTestFramework>();
    // StringTokenizer skips repeated and trailing spaces, so serialize output reads back to the
    // same list.
    final StringTokenizer stringTokenizer = new StringTokenizer(string, " ");
    while (stringTokenizer.hasMoreTokens()) {
      final String testFrameworkId = stringTokenizer.nextToken();
      boolean notFound = true;
      // An unknown id is logged and skipped instead of failing the whole read. A repeated id is
      // added once for each time it appears.
      for (SupportedTestFramework testFramework : values()) {
        if (testFramework.getFrameworkId().equals(testFrameworkId)) {
          testFrameworks.add(testFramework);
          notFound = false;
          break;
        }
      }
      if (notFound) {
        LOGGER.warn("Unexpected test framework id - " + testFrameworkId);
      }
    }
    return testFrameworks;
  }

  /**
   * Method that answers question that test framework is/are "behavior driven development" path from {@code frameworks}.
   *
   * @param frameworks to find "BDD" test framework
   * @return true if method finds at least one "BDD" test framework;
   *         false if the collection doesn't contain "BDD" test frameworks
   */
  public static boolean containsBddFramework(@NotNull final List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework supportedTestFramework : frameworks) {
      // Only RSpec and Cucumber count as BDD frameworks.
      if (supportedTestFramework == CUCUMBER || supportedTestFramework == RSPEC) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method that answers question that test framework is/are "test unit"
   * based path from {@code frameworks}.

   * @param frameworks to find "test unit based" test framework
   * @return true if method finds at least one "test unit based" test framework;
   *         false if the collection doesn't contain "test unit based" test frameworks
   */
  public static boolean containsTestUnitBasedFramework(@NotNull final List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework supportedTestFramework : frameworks) {
      // Shoulda counts as test-unit based alongside Test::Unit.
      if (supportedTestFramework == TEST_UNIT || supportedTestFramework == SHOULDA) {
        return true;
      }
    }
    return false;
  }
}
