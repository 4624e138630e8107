package org.jetbrains.plugins.ruby.duplocator;

import com.intellij.dupLocator.NodeSpecificHasher;
import com.intellij.dupLocator.TreeHasher;
import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Hashes a Ruby tree bottom up: a node's hash joins its own (as the node hasher gives it) with its
 * children's in order, its cost adds theirs up. Each subtree that costs at least the settings'
 * lower bound is handed to the collector, so alike subtrees meet under one hash.
 */
public class RubyTreeHasher extends TreeHasher {
  private final FragmentsCollector myCallback;
  private final RubyDuplocatorSettings mySettings;
  private final boolean myParentSuggestsCollect;

  /**
   * @param parentSuggestsCollect whether the roots hashed are collected too, not only the subtrees
   *                              below them
   */
  public RubyTreeHasher(@NotNull final FragmentsCollector callback, @NotNull final RubyDuplocatorSettings settings,
                        final boolean parentSuggestsCollect) {
    myCallback = callback;
    mySettings = settings;
    myParentSuggestsCollect = parentSuggestsCollect;
  }

  @Override
  public void hash(final PsiElement root, final NodeSpecificHasher hasher) {
    hash(root, hasher, myParentSuggestsCollect);
  }

  /**
   * @return the hash and the cost of the subtree
   */
  private int[] hash(final PsiElement node, final NodeSpecificHasher hasher, final boolean collect) {
    int hash = hasher.getNodeHash(node);
    int cost = hasher.getNodeCost(node);
    for (PsiElement child : hasher.getNodeChildren(node)) {
      if (child == null) continue;
      final int[] childResult = hash(child, hasher, true);
      hash = 31 * hash + childResult[0];
      cost += childResult[1];
    }
    if (collect && cost >= mySettings.LOWER_BOUND) {
      myCallback.add(hash, cost, node);
    }
    return new int[]{hash, cost};
  }
}
