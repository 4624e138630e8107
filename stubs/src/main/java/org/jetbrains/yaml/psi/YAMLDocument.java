// Stand-in of the host platform: a YAML document (its key-value pairs, items or scalars are its YAML elements).
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl;

public class YAMLDocument extends YAMLPsiElementImpl {
    public YAMLDocument(ASTNode node) {
        super(node);
    }
}
