/*
 * Checks the coverage settings of a Ruby script configuration and how coverage data is read into
 * lines. The settings must take the first registered coverage runner and keep their patterns
 * through writeExternal and readExternal. Ruby's built-in Coverage module then writes JSON for a
 * small script to the settings' coverage file path. The first registered coverage engine turns
 * that JSON into per-line data.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.idea.Launcher;
import com.intellij.openapi.util.Pair;
import com.intellij.rt.coverage.data.LineData;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.coverage.run.RCovPattern;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

public class RCovRunnerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void readsCoverageOfRubyRunIntoLines() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyRunConfiguration configuration =
        new RubyRunConfiguration(launcher.getProject(), RubyRunConfigurationType.getInstance().getRubyScriptFactory());
      configuration.setName("a");
      configuration.setWorkingDirectory(folder.getRoot().getPath());
      RubyCoverageEnabledConfiguration settings = (RubyCoverageEnabledConfiguration)CoverageEnabledConfiguration.getOrCreate(configuration);
      assertSame(launcher.getApplication().getExtensions("com.intellij.coverageRunner").get(0), settings.getCoverageRunner());

      settings.setAllPatterns(Collections.singletonList(Pair.create(new RCovPattern("spec/", false), true)));
      Element element = new Element("coverage");
      settings.writeExternal(element);
      // Clearing the patterns before readExternal proves the pattern comes back from the element
      // rather than from memory.
      settings.setAllPatterns(Collections.<Pair<RCovPattern, Boolean>>emptyList());
      settings.readExternal(element);
      assertEquals("spec/", settings.getAllPatterns().get(0).first.getPattern());
      assertTrue(settings.getAllPatterns().get(0).second);

      Files.writeString(new File(folder.getRoot(), "a.rb").toPath(), "def f(x)\n  if x\n    1\n  else\n    2\n  end\nend\n# note\nf(true)\n");
      File data = new File(settings.getCoverageFilePath());
      data.getParentFile().mkdirs();
      // Coverage.result maps each loaded file to per-line hit counts, with null for lines that are
      // not code; load 'a.rb' resolves against the working folder.
      Process ruby = new ProcessBuilder("ruby", "-rcoverage", "-rjson", "-e",
                                        "Coverage.start; load 'a.rb'; File.write(ARGV[0], JSON.dump(Coverage.result))", data.getPath())
        .directory(folder.getRoot()).inheritIO().start();
      assertEquals(0, ruby.waitFor());

      RubyCoverageEngine engine = (RubyCoverageEngine)launcher.getApplication().getExtensions("com.intellij.coverageEngine").get(0);
      LineData[] lines = engine.createCoverageSuite(settings).getCoverageData()
        .getClassData(folder.getRoot().getPath() + "/a.rb").getLines();
      assertEquals(10, lines.length);
      assertEquals(2, lines[3].getStatus());
      assertEquals(1, lines[3].getHits());
      assertNull(lines[4]);
      assertEquals(0, lines[5].getStatus());
      assertNull(lines[8]);
      assertEquals(2, lines[9].getStatus());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
