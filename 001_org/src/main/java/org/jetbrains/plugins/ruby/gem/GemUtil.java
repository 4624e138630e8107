package org.jetbrains.plugins.ruby.gem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;

/**
 * Helpers over gems.
 */
public class GemUtil {
  private GemUtil() {
  }

  /**
   * The gems grouped by name, the groups ordered by name, each group's versions newest first.
   */
  @NotNull
  public static List<List<GemInfo>> getPackedGems(@NotNull final Collection<GemInfo> gems) {
    final Map<String, List<GemInfo>> byName = new TreeMap<String, List<GemInfo>>();
    for (GemInfo gem : gems) {
      List<GemInfo> versions = byName.get(gem.getName());
      if (versions == null) {
        versions = new ArrayList<GemInfo>();
        byName.put(gem.getName(), versions);
      }
      versions.add(gem);
    }
    final List<List<GemInfo>> result = new ArrayList<List<GemInfo>>();
    for (List<GemInfo> versions : byName.values()) {
      Collections.sort(versions, Collections.reverseOrder(new GemComparator()));
      result.add(versions);
    }
    return result;
  }
}
