/*
 * Checks that the update list keeps only remote versions newer than the newest installed version
 * of each installed gem, with the installed gems packed lazily through a supplier.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class UpdateGemContentProviderTest {
  private static GemInfo gem(String name, String version) {
    return new GemInfo(name, version, null);
  }

  @Test
  public void listsOnlyNewerVersionsOfInstalledGems() {
    final List<GemInfo> local = Arrays.asList(gem("rake", "10.0"), gem("rake", "9.2"), gem("rails", "4.0"));
    UpdateGemContentProvider provider = new UpdateGemContentProvider(
      Arrays.asList(gem("rake", "9.10"), gem("rake", "10.0"), gem("rake", "12.1"), gem("rake", "10.10"), gem("rails", "3.2"), gem("foo", "1.0")),
      () -> GemUtil.getPackedGems(local));
    List<List<GemInfo>> packed = provider.getPackedGems();
    assertEquals(1, packed.size());
    // Versions compare numerically: 12.1 and 10.10 beat the installed 10.0, 9.10 does not, rails
    // 3.2 is older than 4.0, and foo is not installed, so one group remains.
    assertEquals("[rake (12.1), rake (10.10)]", packed.get(0).toString());
  }
}
