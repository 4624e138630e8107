/*
 * Base for resolvers that work out which gems satisfy a set of requirements. The constructor
 * copies the SDK gems and the extra requirements, and adds gems built from path requirements to
 * the SDK pool. resolveDependencies first gathers the requirements, which are the dependencies of
 * every gem in myGems plus the extra ones, into myRequirements. It then lets the subclass's
 * doResolve fill myResolveResult, returning a null result as an empty set and any other result as
 * a read-only view.
 */
package org.jetbrains.plugins.ruby.gem.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

public abstract class GemDependencyResolver {
    @NotNull
    protected final Set<GemInfo> myGems;

    @NotNull
    protected final Set<GemInfo> mySdkGems;

    @NotNull
    private final Set<GemDependency> additionalRequirements;

    protected final Set<GemDependency> myRequirements;

    /**
     * Stays null until doResolve sets it; resolveDependencies turns null into an empty set.
     */
    protected Set<GemInfo> myResolveResult;
    protected boolean isResolved;

    public GemDependencyResolver(@NotNull final Collection<GemInfo> sdkGems, @NotNull Set<GemDependency> additionalRequirements) {
        myGems = new HashSet<GemInfo>();
        mySdkGems = new HashSet<GemInfo>();
        this.additionalRequirements = new HashSet<GemDependency>();
        myRequirements = new HashSet<GemDependency>();

        this.additionalRequirements.addAll(additionalRequirements);

        mySdkGems.addAll(sdkGems);

        // Gems built from path requirements join the SDK pool so resolution can pick them like
        // installed gems.
        final Collection<GemInfo> gemsFromPath = GemManager.buildGemsFromPathRequirements(additionalRequirements);
        mySdkGems.addAll(gemsFromPath);
    }

    @NotNull
    public Set<GemInfo> resolveDependencies() {
        ensureResolved();

        return myResolveResult == null ? Collections.<GemInfo>emptySet()
                                       : Collections.unmodifiableSet(myResolveResult);
    }

    /**
     * Requirements are collected before doResolve so the subclass sees the full set; both steps
     * run only while isResolved is false.
     */
    private void ensureResolved() {
        if (!isResolved) {
            collectRequirements();
            doResolve();
        }
    }

    protected abstract void doResolve();

    protected static List<GemDependency> asRequirements(final GemInfo gemInfo) {
        return Arrays.asList(gemInfo.getDependencies());
    }

    private void collectRequirements() {
        // Cleared first so a repeated collection rebuilds the set instead of adding to a stale
        // one.
        myRequirements.clear();

        for (GemInfo myGem: myGems) {
            myRequirements.addAll(asRequirements(myGem));
        }

        // Being a set, myRequirements drops a requirement that appears both as a gem dependency
        // and as an extra one.
        myRequirements.addAll(additionalRequirements);
    }
}
