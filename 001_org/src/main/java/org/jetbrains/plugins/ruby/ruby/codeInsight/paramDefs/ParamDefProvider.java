package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Registers method signatures (parameter definitions) with the {@link ParamDefManager}.
 */
public interface ParamDefProvider {
  ExtensionPointName<ParamDefProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.paramDefProvider");

  void registerParamDefs(ParamDefManager manager);
}
