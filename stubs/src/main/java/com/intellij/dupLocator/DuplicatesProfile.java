// Stand-in of the host platform: what a language plug-in registers (as duplicates.profile) so that the duplicates
// finder hashes its files: the languages it takes and the node hasher that reports their fragments.
package com.intellij.dupLocator;

import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.lang.Language;

public abstract class DuplicatesProfile {
    public abstract boolean isMyLanguage(Language language);

    /** A node hasher that hands each fragment worth comparing, with its hash and cost, to the collector. */
    public abstract NodeSpecificHasher createNodeSpecificHasher(FragmentsCollector collector);
}
