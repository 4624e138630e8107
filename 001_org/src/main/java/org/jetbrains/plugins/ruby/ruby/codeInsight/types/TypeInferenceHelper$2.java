package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.codeInsight.dataflow.map.DFAMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types.RScopeType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types.RTypeDfaInstance;

/**
 * Uses the given map as the initial map instead of the one returned by super.
 *
 */

final class TypeInferenceHelper$2 extends RTypeDfaInstance {
    final /* synthetic */ DFAMap val$initialMap;

    /**
     * Holds the map that initial() will hand back.
     */
    TypeInferenceHelper$2(DFAMap initialMap) {
        super();
        this.val$initialMap = initialMap;
    }

    @Override
    @NotNull
    public DFAMap<RScopeType> initial() {
        // Returns the stored map itself on every call; no fresh map is built here.
        return this.val$initialMap;
    }
}
