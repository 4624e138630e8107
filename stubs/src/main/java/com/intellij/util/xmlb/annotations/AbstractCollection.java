// Stand-in of the host platform: how a collection field is written; without a surrounding tag its elements
// are written straight into the bean's tag.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbstractCollection {
    boolean surroundWithTag() default true;
}
