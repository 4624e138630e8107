/*
 * When run, executes the lock-file refresh Runnable inside a write action on the captured
 * Application; that nested Runnable reads the module through this object's val$module field.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.module.Module;

class BundlerGemInfrastructure$3 implements Runnable {
    final BundlerGemInfrastructure this$0;
    final Application val$app;
    final Module val$module;

    BundlerGemInfrastructure$3(BundlerGemInfrastructure this$0, Application application, Module module) {
        this.this$0 = this$0;
        this.val$app = application;
        this.val$module = module;
    }

    public void run() {
        this.val$app.runWriteAction(new BundlerGemInfrastructure$3$1(this));
    }
}
