/*
 * When run, stores whether the captured Gemfile has missing gems as a Boolean under the
 * GEMFILE_HAS_MISSING_GEMS user-data key; the value is fixed when this Runnable is built.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

class BundlerGemInfrastructure$4 implements Runnable {
    final BundlerGemInfrastructure this$0;
    final RFile val$gemFile;
    final boolean val$hasMissingGems;

    BundlerGemInfrastructure$4(BundlerGemInfrastructure this$0, RFile rFile, boolean z) {
        this.this$0 = this$0;
        this.val$gemFile = rFile;
        this.val$hasMissingGems = z;
    }

    public void run() {
        this.val$gemFile.putUserData(BundlerGemInfrastructure.GEMFILE_HAS_MISSING_GEMS, Boolean.valueOf(this.val$hasMissingGems));
    }
}
