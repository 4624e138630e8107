/*
 * Checks that the deserialization service reads a SimpleCov result set through the registered JSON
 * provider into per-file data, and gives null for a file that is not JSON.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.idea.Launcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

public class RubyCoverageDeserializationTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void readsSimpleCovResultSetThroughTheRegisteredJsonProvider() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      File resultSet = folder.newFile(".resultset.json");
      // One suite holds one file whose lines are [1, null, 0]: index 0 was hit once, and index 1
      // is null and so not relevant.
      Files.writeString(resultSet.toPath(), "{\"RSpec\": {\"coverage\": {\"/app/a.rb\": {\"lines\": [1, null, 0]}}, \"timestamp\": 1}}\n");
      List<RCovRawFileData> data = RubyCoverageDeserializationService.getInstance().deserialize(resultSet.getPath());
      assertEquals(1, data.size());
      assertEquals("/app/a.rb", data.get(0).getFilePath());
      assertEquals(1, data.get(0).getHits(0));
      assertFalse(data.get(0).isRelevant(1));
      File other = folder.newFile("coverage.txt");
      Files.writeString(other.toPath(), "not json\n");
      // Text that is not JSON gives null rather than an exception.
      assertNull(RubyCoverageDeserializationService.getInstance().deserialize(other.getPath()));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
