package org.jetbrains.plugins.ruby.associations;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

/**
 * The call kinds that declare an association of a model: the ActiveRecord ones (belongs_to, has_one,
 * has_many, has_and_belongs_to_many) and the Mongoid embedding ones.
 */
public class AssociationsCallTypes {
  public static final Set<RubyCallType> TYPES = Collections.unmodifiableSet(new HashSet<RubyCallType>(Arrays.asList(
    RailsCallTypeProvider.BELONGS_TO_CALL, RailsCallTypeProvider.HAS_ONE_CALL, RailsCallTypeProvider.HAS_MANY_CALL,
    RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL,
    MongoidCallTypeProvider.EMBEDS_ONE, MongoidCallTypeProvider.EMBEDS_MANY, MongoidCallTypeProvider.EMBEDDED_IN)));

  /**
   * The kinds whose association stands for one model, not a collection of them.
   */
  public static final Set<AssociationType> SINGULAR_ASSOCIATIONS = Collections.unmodifiableSet(EnumSet.of(
    AssociationType.BELONGS_TO, AssociationType.HAS_ONE, AssociationType.EMBEDS_ONE, AssociationType.EMBEDDED_IN));

  private AssociationsCallTypes() {
  }
}
