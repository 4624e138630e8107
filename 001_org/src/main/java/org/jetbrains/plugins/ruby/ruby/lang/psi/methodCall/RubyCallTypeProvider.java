package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Adds the call types of a framework (rake, RSpec, ...) to the registry when it is made.
 */
public interface RubyCallTypeProvider {
  ExtensionPointName<RubyCallTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.callTypeProvider");

  void registerCallTypes(RubyCallTypeRegistry registry);
}
