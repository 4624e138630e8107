/*
 * Declares the call types that Rails class bodies use and hands all of them, together with the
 * render call owned by RenderCallIndex, to the registry in a single registerCallTypes call. Each
 * constant is one shared instance. RailsTypeUtil picks a value type by comparing a call type
 * against STRING_CALL, INTEGER_CALL, FLOAT_CALL and ATTRIBUTE_CALL with ==, so those comparisons
 * only match these exact objects.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.plugins.ruby.rails.associations.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * The calls of Rails class bodies whose arguments name what they declare: the associations of a
 * model, its named scopes and attributes, the helpers of a controller, and the columns of a
 * table definition (t.string :name).
 */
public class RailsCallTypeProvider implements RubyCallTypeProvider {
  /**
   * One association call type per declaring method. The four names are the same as the call names
   * of the matching AssociationType kinds; the embeds and embedded kinds get no call type here.
   */
  public static final RubyCallType BELONGS_TO_CALL = new AssociationCallType("belongs_to");
  public static final RubyCallType HAS_ONE_CALL = new AssociationCallType("has_one");
  public static final RubyCallType HAS_MANY_CALL = new AssociationCallType("has_many");
  public static final RubyCallType HAS_AND_BELONGS_TO_MANY_CALL = new AssociationCallType("has_and_belongs_to_many");
  public static final RubyCallType HELPER_CALL = new RubyEvalCallType("helper", true);
  public static final RubyCallType NAMED_SCOPE_CALL = new RubyEvalCallType("named_scope", true);
  public static final RubyCallType NAMED_SCOPE3_CALL = new RubyEvalCallType("scope", true);
  public static final RubyCallType ATTRIBUTE_CALL = new RubyEvalCallType("attribute", false);
  public static final RubyCallType STRING_CALL = new RubyEvalCallType("string", false);
  public static final RubyCallType INTEGER_CALL = new RubyEvalCallType("integer", false);
  public static final RubyCallType FLOAT_CALL = new RubyEvalCallType("float", false);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    // A constant left out of this list never reaches the registry.
    registry.registerCallTypes(BELONGS_TO_CALL, HAS_ONE_CALL, HAS_MANY_CALL, HAS_AND_BELONGS_TO_MANY_CALL, HELPER_CALL,
                               NAMED_SCOPE_CALL, NAMED_SCOPE3_CALL, ATTRIBUTE_CALL, STRING_CALL, INTEGER_CALL, FLOAT_CALL,
                               RenderCallIndex.RENDER_CALL);
  }
}
