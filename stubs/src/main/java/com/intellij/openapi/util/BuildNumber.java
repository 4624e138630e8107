// Stand-in of the host platform: a build number such as PH-1.0: a product code and numbers.
package com.intellij.openapi.util;

public class BuildNumber {
    private final String myProductCode;
    private final String myNumbers;

    public BuildNumber(String productCode, String numbers) {
        myProductCode = productCode;
        myNumbers = numbers;
    }

    public static BuildNumber fromString(String text) {
        int dash = text.indexOf('-');
        return dash < 0 ? new BuildNumber("", text) : new BuildNumber(text.substring(0, dash), text.substring(dash + 1));
    }

    public String getProductCode() {
        return myProductCode;
    }

    public String asString() {
        return myProductCode.isEmpty() ? myNumbers : myProductCode + "-" + myNumbers;
    }

    @Override
    public String toString() {
        return asString();
    }
}
