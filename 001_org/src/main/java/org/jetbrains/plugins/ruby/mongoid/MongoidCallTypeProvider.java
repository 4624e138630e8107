/*
 * Declares four Mongoid class-body calls as Ruby call types and adds them all to the registry when
 * registerCallTypes runs.
 */
package org.jetbrains.plugins.ruby.mongoid;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * The declarations of a Mongoid document: its fields and its embedded documents.
 */
public class MongoidCallTypeProvider implements RubyCallTypeProvider {
  /**
   * Each name is the method as written in a document class, e.g. embeds_many :comments.
   */
  public static final RubyCallType EMBEDS_ONE = new RubyEvalCallType("embeds_one", true);
  public static final RubyCallType EMBEDS_MANY = new RubyEvalCallType("embeds_many", true);
  public static final RubyCallType EMBEDDED_IN = new RubyEvalCallType("embedded_in", true);
  public static final RubyCallType FIELD = new RubyEvalCallType("field", true);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    // A new constant must also be listed here to be registered.
    registry.registerCallTypes(EMBEDS_ONE, EMBEDS_MANY, EMBEDDED_IN, FIELD);
  }
}
