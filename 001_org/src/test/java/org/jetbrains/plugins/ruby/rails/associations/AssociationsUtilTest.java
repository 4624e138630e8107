/*
 * Checks that createAssociationText joins the association kind, its name and the through and
 * source options into one Ruby call, that AssociationType reports belongs_to as not allowing
 * through, and that an unknown call name such as validates maps to UNDEFINED.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The text of a generated association call, from the kind's name and its options.
 */
public class AssociationsUtilTest {
  @Test
  public void associationTextIsTheKindsCallWithItsOptions() {
    Map<String, String> params = new HashMap<String, String>();
    params.put(AssociationsUtil.ASSOCIATION_TYPE, "has_many");
    params.put(AssociationsUtil.ASSOCIATION_NAME, "tags");
    params.put(AssociationsUtil.ASSOCIATION_THROUGH, "taggings");
    params.put(AssociationsUtil.ASSOCIATION_SOURCE, "tag");
    assertEquals("has_many :tags, :through => :taggings, :source => :tag", AssociationsUtil.createAssociationText(params));
    assertFalse(AssociationType.get("belongs_to").allowsThrough());
    assertSame(AssociationType.UNDEFINED, AssociationType.get("validates"));
  }
}
