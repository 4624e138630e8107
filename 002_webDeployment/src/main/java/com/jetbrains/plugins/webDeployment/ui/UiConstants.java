package com.jetbrains.plugins.webDeployment.ui;

import java.awt.Color;

public class UiConstants {
  private UiConstants() {
  }

  public static class NodeAttributes {
    /**
     * Background of the files that are mapped to the server.
     */
    public static final Color MAPPED_BACKGROUND = new Color(0xE4F1E4);
  }
}
