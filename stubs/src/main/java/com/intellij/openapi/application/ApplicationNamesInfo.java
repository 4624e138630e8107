// Stand-in of the host platform: the product's names, from the idea.product.name property.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
    private static final ApplicationNamesInfo ourInstance = new ApplicationNamesInfo();

    public static ApplicationNamesInfo getInstance() {
        return ourInstance;
    }

    public String getProductName() {
        return System.getProperty("idea.product.name", "IDE");
    }
}
