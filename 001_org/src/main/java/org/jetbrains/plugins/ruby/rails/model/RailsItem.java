/*
 * Root of the Rails model items; it keeps the owning module, and getApp resolves the RailsApp from
 * that module on each call.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a Rails model item
 */
public abstract class RailsItem {
    protected Module myModule;

    protected RailsItem(@NotNull final Module module) {
        this.myModule = module;
    }

    @NotNull
    public RailsApp getApp() {
        final RailsApp app = RailsApp.fromModule(myModule);
        assert app != null;
        return app;
    }

    public Module getModule() {
        return myModule;
    }
}
