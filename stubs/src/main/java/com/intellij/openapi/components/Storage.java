// Stand-in of the host platform: one file a persistent component's state is stored in. The file may start with
// $APP_CONFIG$ (the options folder), $PROJECT_CONFIG_DIR$ (the project's .idea folder) or $PROJECT_FILE$.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
    String file();

    StorageScheme scheme() default StorageScheme.DEFAULT;

    String id() default "";}
