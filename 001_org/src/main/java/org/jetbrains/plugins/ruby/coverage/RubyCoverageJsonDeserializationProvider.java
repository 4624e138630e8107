package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads the coverage Ruby's Coverage library reports, written as JSON: a map from file path to the hit
 * counts of its lines (null for no code), or to a map with those counts under "lines"; SimpleCov's result
 * set holds such a map under "coverage" of each test suite.
 */
public class RubyCoverageJsonDeserializationProvider implements RubyCoverageDeserializationProvider {
  @NonNls private static final String LINES = "lines";
  @NonNls private static final String COVERAGE = "coverage";

  @Override
  public boolean acceptsFormat(@NotNull final String filePath, @NotNull final String firstLine) {
    return firstLine.trim().startsWith("{");
  }

  @NotNull
  @Override
  public List<RCovRawFileData> deserialize(@NotNull final String filePath) throws Exception {
    final Object data = new Yaml().load(FileUtil.loadFile(new File(filePath)));
    final List<RCovRawFileData> result = new ArrayList<RCovRawFileData>();
    if (data instanceof Map) {
      collect((Map<?, ?>)data, result);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static void collect(@NotNull final Map<?, ?> map, @NotNull final List<RCovRawFileData> result) {
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Map && ((Map)value).get(LINES) instanceof List) {
        value = ((Map)value).get(LINES);
      }
      if (value instanceof List) {
        result.add(new RCovRawFileData(String.valueOf(entry.getKey()), (List<Integer>)value));
      }
      else if (value instanceof Map && ((Map)value).get(COVERAGE) instanceof Map) {
        collect((Map<?, ?>)((Map)value).get(COVERAGE), result);
      }
    }
  }
}
