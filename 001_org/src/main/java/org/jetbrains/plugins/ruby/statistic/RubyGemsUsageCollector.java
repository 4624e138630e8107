/*
 * Adds one to a gem name's count for each gem that GemManager returns for a Ruby module, and
 * reports the totals under the "ruby-gems-names" group.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.openapi.module.Module;

import gnu.trove.TObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * Collect gems names
 */
public class RubyGemsUsageCollector extends ModuleUsageCollector{
  @Override
  protected void addUsagesForModule(TObjectIntHashMap<String> usages, Module module) {
    // Only the name is used as the key, so different versions of one gem merge, and a gem used by
    // several modules counts once per module.
    for (GemInfo gem : GemManager.getAllGems(module)) {
      final String name = gem.getName();
      addUsage(usages, name);
    }
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    return GroupDescriptor.create("ruby-gems-names");
  }
}
