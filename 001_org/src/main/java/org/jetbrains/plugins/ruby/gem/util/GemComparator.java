package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.util.text.VersionComparatorUtil;

import java.util.Comparator;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Orders gems by name, then the same gem's versions oldest first ("1.10" after "1.9").
 */
public class GemComparator implements Comparator<GemInfo> {
  @Override
  public int compare(final GemInfo gem1, final GemInfo gem2) {
    final int byName = gem1.getName().compareTo(gem2.getName());
    return byName != 0 ? byName : VersionComparatorUtil.compare(gem1.getVersion(), gem2.getVersion());
  }
}
