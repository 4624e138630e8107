package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

/**
 * Scope::Name
 */
public interface RColonReference extends RReference {
}
