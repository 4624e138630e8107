// Stand-in of the host platform: refuses to let a plug-in start without the edition's verifier component.
package com.intellij.ultimate;

public class PluginVerifier {
    public static void verifyUltimatePlugin(UltimateVerifier verifier) {
        if (verifier == null) throw new IllegalStateException("This plug-in needs the edition's verifier component");
    }
}
