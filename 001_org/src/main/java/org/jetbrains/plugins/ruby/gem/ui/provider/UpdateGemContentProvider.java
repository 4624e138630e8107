/*
 * Narrows a delegate provider's local gems to the remote gems that are newer versions of them, and
 * packs those for the gem table. The constructor copies every remote gem into a set. It then keeps
 * each remote gem whose name matches a local group and which GemComparator ranks above that
 * group's gem. getPackedGems groups only this updatable set, while getAllRemoteGems hands back the
 * full copied set.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import com.intellij.openapi.util.MultiValuesMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;

/**
 * Wraps Content provider and applies filter on it
 *
 */
public class UpdateGemContentProvider implements GemTableContentProvider {
  private final Collection<GemInfo> updatableGems;
  private final Collection<GemInfo> allRemoteGems;
  private final GemTableContentProvider delegate;

  public UpdateGemContentProvider(final Collection<GemInfo> remoteGems,
                                  final GemTableContentProvider delegate) {
    this.delegate = delegate;
    allRemoteGems = new HashSet<GemInfo>();
    // One array feeds both the all-remote set and the name lookup in findUpdatableGems.
    final GemInfo[] gemInfos = remoteGems.toArray(new GemInfo[remoteGems.size()]);
    Collections.addAll(allRemoteGems, gemInfos);
    // The delegate must already be assigned, because findUpdatableGems reads
    // delegate.getPackedGems().
    updatableGems = findUpdatableGems(gemInfos);
  }

  private Collection<GemInfo> findUpdatableGems(final GemInfo[] remoteGems) {
    final Set<GemInfo> updateGems = new HashSet<GemInfo>();
    final List<List<GemInfo>> localGems = delegate.getPackedGems();
    final MultiValuesMap<String, GemInfo> remoteGemsByName = new MultiValuesMap<String, GemInfo>();
    final GemComparator comparator = new GemComparator();

    for (GemInfo remoteGem : remoteGems) {
      remoteGemsByName.put(remoteGem.getName(), remoteGem);
    }

    for (List<GemInfo> localGemSubList : localGems) {
      // The first entry of each packed group stands for the local gem being compared.
      final GemInfo localGem = localGemSubList.get(0);
      final Collection<GemInfo> remoteGemsWithSameName = remoteGemsByName.get(localGem.getName());

      if (remoteGemsWithSameName == null) { // skip if no remoteGems with same name
        continue;
      }

      for (GemInfo remoteGem : remoteGemsWithSameName) {
           // Several remote versions can be kept for one local gem, e.g. remote 1.1 and 1.2
           // against local 1.0 both rank higher and are both added.
           if (remoteGem != null && comparator.compare(remoteGem, localGem) > 0) {
             updateGems.add(remoteGem);
           }
      }
    }

    return updateGems;
  }

  @Override
  public List<List<GemInfo>> getPackedGems() {
    return GemUtil.getPackedGems(updatableGems);
  }

  public Collection<GemInfo> getAllRemoteGems() {
    return allRemoteGems;
  }

}
