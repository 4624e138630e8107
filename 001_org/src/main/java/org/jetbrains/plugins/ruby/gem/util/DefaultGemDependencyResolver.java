package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Resolves the requirements against the SDK's gems (and those from paths): each requirement takes the newest gem
 * that satisfies it, whose own requirements are then resolved the same way. A name chosen once is kept; a
 * requirement no gem satisfies is left out.
 */
public class DefaultGemDependencyResolver extends GemDependencyResolver {
  public DefaultGemDependencyResolver(@NotNull final Collection<GemInfo> sdkGems, @NotNull final Set<GemDependency> additionalRequirements) {
    super(sdkGems, additionalRequirements);
  }

  @Override
  protected void doResolve() {
    final Set<String> chosenNames = new HashSet<String>();
    for (GemInfo gem : myGems) {
      chosenNames.add(gem.getName());
    }
    boolean changed = true;
    while (changed) {
      changed = false;
      for (GemDependency requirement : new ArrayList<GemDependency>(myRequirements)) {
        if (chosenNames.contains(requirement.getName())) continue;
        GemInfo newest = null;
        for (GemInfo gem : mySdkGems) {
          if (gem.getName().equals(requirement.getName()) && requirement.isSatisfied(gem) &&
              (newest == null || VersionComparatorUtil.compare(gem.getVersion(), newest.getVersion()) > 0)) {
            newest = gem;
          }
        }
        if (newest != null) {
          myGems.add(newest);
          chosenNames.add(newest.getName());
          myRequirements.addAll(asRequirements(newest));
          changed = true;
        }
      }
    }
    myResolveResult = new HashSet<GemInfo>(myGems);
    isResolved = true;
  }
}
