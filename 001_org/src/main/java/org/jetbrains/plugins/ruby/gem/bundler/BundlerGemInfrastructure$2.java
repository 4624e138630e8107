/*
 * When run, wraps the document-saving Runnable in a write action on the captured Application, so
 * all open documents are saved while write access is held.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.Application;

class BundlerGemInfrastructure$2 implements Runnable {
    final BundlerGemInfrastructure this$0;
    final Application val$app;

    BundlerGemInfrastructure$2(BundlerGemInfrastructure this$0, Application application) {
        this.this$0 = this$0;
        this.val$app = application;
    }

    public void run() {
        this.val$app.runWriteAction(new BundlerGemInfrastructure$2$1(this));
    }
}
