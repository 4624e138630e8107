/*
 * Runs the folder runner script under a real `ruby` process on a temporary test tree. Two
 * Test::Unit scripts match the search mask, one of them in a subfolder, and a helper file that
 * raises when loaded does not match. The test expects a zero exit code and a summary of exactly
 * two passing tests.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The script that runs all the tests of a folder (RTestUnitRunCommandLineState's ALL_IN_FOLDER run), found as the
 * state finds it and run by the real interpreter on Test::Unit scripts.
 */
public class FolderRunnerScriptTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void runsTheScriptsMatchingTheMask() throws Exception {
    final File tests = folder.newFolder("test");
    // The subfolder holds b_test.rb, so the `**` mask must search below the top folder.
    new File(tests, "unit").mkdirs();
    Files.writeString(new File(tests, "a_test.rb").toPath(),
                      "require 'test/unit'\nclass ATest < Test::Unit::TestCase\n  def test_a; assert true; end\nend\n");
    Files.writeString(new File(tests, "unit/b_test.rb").toPath(),
                      "require 'test/unit'\nclass BTest < Test::Unit::TestCase\n  def test_b; assert_equal 2, 1 + 1; end\nend\n");
    // Loading this file would raise and fail the run, so a clean exit shows that the mask kept it
    // out.
    Files.writeString(new File(tests, "helper.rb").toPath(), "raise 'not a test script'\n");

    final String script = RubyUtil.getScriptFullPath("rb/testing/runner/tunit_or_minitest_in_folder_runner.rb");
    assertNotNull(script);
    // Errors are merged into the same stream so that they appear in the assertion message.
    final ProcessBuilder builder = new ProcessBuilder("ruby", script).redirectErrorStream(true);
    builder.environment().put("INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH", tests.getPath());
    builder.environment().put("INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK", "**/*_test.rb");
    final Process process = builder.start();
    // All output is read before waitFor, so the process cannot stall on a full output pipe.
    final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 0, process.waitFor());
    // Two tests and two assertions come from a_test.rb and unit/b_test.rb.
    assertTrue(output, output.contains("2 tests, 2 assertions, 0 failures"));
  }
}
