// Stand-in of the host platform: a YAML mapping or sequence below a key (its key-value pairs, items or scalars are its YAML elements).
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl;

public class YAMLCompoundValue extends YAMLPsiElementImpl {
    public YAMLCompoundValue(ASTNode node) {
        super(node);
    }
}
