package org.jetbrains.plugins.ruby.rails.associations;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of an association, written as the call that declares it (has_many :comments).
 */
public enum AssociationType {
  BELONGS_TO("belongs_to", false),
  HAS_ONE("has_one", true),
  HAS_MANY("has_many", true),
  HAS_AND_BELONGS_TO_MANY("has_and_belongs_to_many", false),
  EMBEDS_ONE("embeds_one", false),
  EMBEDS_MANY("embeds_many", false),
  EMBEDDED_IN("embedded_in", false),
  UNDEFINED("", false);

  @NonNls private final String myCallName;
  private final boolean myAllowsThrough;

  AssociationType(@NonNls final String callName, final boolean allowsThrough) {
    myCallName = callName;
    myAllowsThrough = allowsThrough;
  }

  /**
   * @return whether the kind takes a :through option (has_many and has_one)
   */
  public boolean allowsThrough() {
    return myAllowsThrough;
  }

  /**
   * @return the kind declared by the call of that name; UNDEFINED for any other name or null
   */
  @NotNull
  public static AssociationType get(@Nullable final String callName) {
    for (AssociationType type : values()) {
      if (type != UNDEFINED && type.myCallName.equals(callName)) return type;
    }
    return UNDEFINED;
  }

  @Override
  public String toString() {
    return myCallName;
  }
}
