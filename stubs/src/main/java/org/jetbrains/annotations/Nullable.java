// Stand-in of the host platform's annotation: plain, it marks code only.
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {

}
