/*
 * Holds values by the name of their DataKey and returns them to getData by that name.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data known of a gem, each value under its key (see GemsDataKeys).
 */
public class GemDataContext implements DataContext {
  private final Map<String, Object> myData = new HashMap<String, Object>();

  public <T> void put(@NotNull final DataKey<T> key, @Nullable final T value) {
    // A second put under the same key replaces the value; a null value reads back the same as an
    // absent key.
    myData.put(key.getName(), value);
  }

  @Override
  @Nullable
  public Object getData(final String dataId) {
    return myData.get(dataId);
  }
}
