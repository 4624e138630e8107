/*
 * Refreshes the module's Bundler lock file from disk, doing nothing once the module is disposed or
 * when no lock file is found; refresh(false, false) runs synchronously and non-recursively.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

class BundlerGemInfrastructure$3$1 implements Runnable {
    final BundlerGemInfrastructure$3 this$1;

    BundlerGemInfrastructure$3$1(BundlerGemInfrastructure$3 outer) {
        this.this$1 = outer;
    }

    public void run() {
        if (!this.this$1.val$module.isDisposed()) {
            VirtualFile lockFile = BundlerUtil.refreshAndGetBundlerLockFile(this.this$1.val$module);
            if (lockFile != null) {
                lockFile.refresh(false, false);
            }
        }
    }
}
