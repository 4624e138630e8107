package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Base of the Ruby inspections: they share the Ruby group and are on unless a tool says otherwise.
 */
public abstract class RubyInspection extends LocalInspectionTool {
  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.ruby.name");
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }
}
