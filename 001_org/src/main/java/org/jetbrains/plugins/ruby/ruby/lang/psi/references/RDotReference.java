package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

/**
 * receiver.name
 */
public interface RDotReference extends RReference {
}
