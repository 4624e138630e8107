/*
 * Holds one Mongoid document field as its name and the source text of its declared type, both
 * fixed at construction.
 */
package org.jetbrains.plugins.ruby.mongoid;

import org.jetbrains.annotations.NonNls;

public class MongoField {
  private final String name;
  private final String dataType;

  public MongoField(@NonNls final String name, @NonNls final String dataType) {
    this.name = name;
    this.dataType = dataType;
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }
}
