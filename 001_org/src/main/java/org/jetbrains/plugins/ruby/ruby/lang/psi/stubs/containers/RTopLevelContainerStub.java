package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

/**
 * The stub of the top-level container of Ruby code in a template.
 */
public interface RTopLevelContainerStub extends RContainerStub<RTopLevelContainer> {
}
