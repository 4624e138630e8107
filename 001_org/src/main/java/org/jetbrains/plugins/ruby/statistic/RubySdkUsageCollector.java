/*
 * Counts Ruby modules per SDK display text under "ruby-sdk-version". It strips the RVM label and
 * any gemset suffix, so that modules sharing one interpreter but using different gemsets fall
 * under the same key. Modules for which no Ruby SDK is found add nothing.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import gnu.trove.TObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

/**
 * Collect SDK names
 */
public class RubySdkUsageCollector extends ModuleUsageCollector{
  @Override
  protected void addUsagesForModule(TObjectIntHashMap<String> usages, Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk != null) {
        // replaceFirst removes only the first "RVM:" together with the whitespace that follows it.
        String text = RubySdkRenderer.getSdkText(sdk, false, true).replaceFirst("RVM:\\s*", "");
        String gemset = RVMSupportUtil.getGemset(sdk);
        // The gemset suffix is removed only when the SDK reports a gemset; otherwise the text is
        // counted as rendered.
        if (gemset != null) text = text.replace(RVMSupportUtil.getGemsetSuffix(gemset), "");
        addUsage(usages, text);
    }
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    return GroupDescriptor.create("ruby-sdk-version");
  }
}
