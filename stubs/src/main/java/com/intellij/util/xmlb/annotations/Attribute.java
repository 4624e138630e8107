// Stand-in of the host platform: a field written as an XML attribute of its bean's tag.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Attribute {
    String value() default "";
}
