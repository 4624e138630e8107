package org.jetbrains.plugins.ruby.duplocator;

import com.intellij.dupLocator.DuplicatesProfile;
import com.intellij.dupLocator.NodeSpecificHasher;
import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.lang.Language;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Lets the duplicates finder hash Ruby code: each top-level statement of a file and the pieces of code under
 * it, as the settings tell how alike they must be.
 */
public class RubyDuplicatesProfile extends DuplicatesProfile {
  private final RubyDuplocatorSettings mySettings = new RubyDuplocatorSettings();

  @Override
  public boolean isMyLanguage(final Language language) {
    return language.isKindOf(RubyLanguage.INSTANCE);
  }

  @Override
  public NodeSpecificHasher createNodeSpecificHasher(final FragmentsCollector collector) {
    return new RubySpecificHasher(mySettings, collector, true);
  }
}
