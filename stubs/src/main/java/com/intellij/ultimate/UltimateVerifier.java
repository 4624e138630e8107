// Stand-in of the host platform: the application component that is present only in the edition of the
// program that may run this plug-in. The start creates it; plug-ins get it through their constructor.
package com.intellij.ultimate;

public class UltimateVerifier {
}
