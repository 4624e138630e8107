/*
 * Saves every open document to disk when run; the outer Runnable calls it inside a write action.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.fileEditor.FileDocumentManager;

class BundlerGemInfrastructure$2$1 implements Runnable {
    final BundlerGemInfrastructure$2 this$1;

    BundlerGemInfrastructure$2$1(BundlerGemInfrastructure$2 outer) {
        this.this$1 = outer;
    }

    public void run() {
        FileDocumentManager.getInstance().saveAllDocuments();
    }
}
