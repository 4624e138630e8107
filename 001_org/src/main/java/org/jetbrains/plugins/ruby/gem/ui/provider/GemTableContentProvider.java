package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * The gems a gems table lists: one row per gem name, holding that gem's versions.
 */
public interface GemTableContentProvider {
  List<List<GemInfo>> getPackedGems();
}
