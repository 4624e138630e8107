/*
 * Counts string keys that subclasses derive from each Ruby-enabled module of a project and turns
 * the counts into usage descriptors for the statistics framework. getProjectUsages walks all
 * modules and passes each one with Ruby support, together with one shared count map, to the
 * subclass's addUsagesForModule. It then converts every map entry into one UsageDescriptor of key
 * and count. Subclasses record keys through addUsage.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.AbstractApplicationUsagesCollector;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.hash.HashSet;

import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectIntProcedure;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Base class for all collectors, which collects propertied depending on a given module
 */
public abstract class ModuleUsageCollector extends AbstractApplicationUsagesCollector {
  @Override
  @NotNull
  public Set<UsageDescriptor> getProjectUsages(@NotNull Project project) {
    
    final TObjectIntHashMap<String> usages = new TObjectIntHashMap<>();
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    for (Module module : modules) {
      // Modules without Ruby support never reach the subclass, so a project with none of them
      // yields an empty set.
      if (RModuleUtil.getInstance().hasRubySupport(module)) {
        addUsagesForModule(usages, module);
      }
    }
    final Set<UsageDescriptor> result = new HashSet<>();
    usages.forEachEntry(new TObjectIntProcedure<String>() {
      @Override
      public boolean execute(String s, int i) {
        result.add(new UsageDescriptor(s, i));
        // Returning true keeps forEachEntry going over every entry; returning false would stop it
        // early.
        return true;
      }
    });
    return result;
  }

  protected abstract void addUsagesForModule(TObjectIntHashMap<String> usages, Module module);

  /**
   * Increments the key's count, starting it at 1 if the key is new. For example, three modules
   * adding "rails 4.2" leave that key at 3.
   */
  protected static void addUsage(TObjectIntHashMap<String> usages, String name) {
    if (usages.containsKey(name)) {
      usages.adjustValue(name, 1);
    }
    else {
      usages.put(name, 1);
    }
  }
}
