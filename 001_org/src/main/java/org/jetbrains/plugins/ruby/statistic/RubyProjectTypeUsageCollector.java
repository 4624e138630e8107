/*
 * Sorts each Ruby module into exactly one kind and counts modules per kind under
 * "ruby-project-type". The kinds are Rails with its major.minor version, RubyMotion with its SDK
 * version, a gem, or plain Ruby. The checks run in that order, so a Rails app that also has Motion
 * support counts only as Rails.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.openapi.module.Module;

import gnu.trove.TObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

/**
 * Collect project's type and it's version
 */
public class RubyProjectTypeUsageCollector extends ModuleUsageCollector{
  @Override
  protected void addUsagesForModule(TObjectIntHashMap<String> usages, Module module) {
    if (RailsApp.fromModule(module) != null) {
      final GemInfo rails = GemManager.findGem(module, "rails");
      // If no rails gem is found the key is "rails unknown"; a found gem whose real version is
      // null becomes "rails edge" through shortenVersion.
      addUsage(usages, "rails " + (rails != null ? shortenVersion(rails.getRealVersion()) : "unknown"));
    }
    else if (RubyMotionUtil.getInstance().hasRubyMotionSupport(module)) {
      addUsage(usages, "motion " + RubyMotionUtil.getInstance().getSdkVersion(module));
    }
    else {
      addUsage(usages, isGemModule(module)? "gem" : "plain ruby");
    }
  }

  private static boolean isGemModule(Module module) {
    return GemUtil.isGemModule(module);
  }

  private static String shortenVersion(@Nullable String version) {
    if(version == null) return "edge";
    // The dot is escaped because split takes a regex. For example, "4.2.1" has three parts and
    // returns "4.2", while "4.2" or "5" come back unchanged.
    final String[] components = version.split("\\.");
    if(components.length > 2) {
      return components[0] + "." + components[1];
    }
    return version;
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    return GroupDescriptor.create("ruby-project-type");
  }
}
